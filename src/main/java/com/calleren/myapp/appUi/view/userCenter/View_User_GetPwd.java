/*
 * Runs the password-recovery screen: it takes a phone number, checks it on the device, and sends
 * it to the server on a background thread. The submit handler rejects an empty number or one
 * shorter than six characters. Otherwise it shows a progress dialog and runs UpdateUsePwd through
 * a DelegateAgent. UpdateUsePwd serves both phases: the worker phase calls the server and hands
 * the result to the UI phase, which closes the dialog and shows the outcome. A clear button beside
 * the input is shown only while the field has focus and text.
 */
package com.calleren.myapp.appUi.view.userCenter;

import android.app.UiModeManager;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.drake.statusbar.StatusBarKt;
import com.platform.codes.events.CallBackListener;
import com.platform.codes.events.DelegateAgent;
import com.platform.codes.events.EventArges;
import com.platform.codes.libs.StringUtil;
import com.calleren.myapp.R;
import com.calleren.myapp.appNetwork.HttpInterfaceUri;
import com.calleren.myapp.appNetwork.RequestCallBackInfo;
import com.calleren.myapp.appUi.activity.EntityActivity;
import com.calleren.myapp.appUi.view.ApiBaseView;
import com.calleren.myapp.tools.AppTool;
import com.calleren.myapp.tools.Function;

/**
 * 找回我的登录密码
 */
public class View_User_GetPwd extends ApiBaseView {
	EditText m_et_usernumber;

	private ImageButton ivb_deleteNumber;

	public View_User_GetPwd(Context paramContext, EntityActivity currentActivity) {
		super(currentActivity);
		setContentView(R.layout.ui_view_user_getpwd);
		// The status bar is made immersive with a white background only when the night mode reads
		// MODE_NIGHT_NO; any other mode leaves the status bar untouched.
		if (((UiModeManager) getSystemService(Context.UI_MODE_SERVICE)).getNightMode() == UiModeManager.MODE_NIGHT_NO) {
			StatusBarKt.immersive(this.getActivity(), Color.WHITE, true);
		}
	}

	@Override
	public void onCreate(Object objInfo) {
		initConView();
	}

	private void initConView() {
		m_et_usernumber = (EditText) findViewById(R.id.ui_view_getpwd_input);
		findViewById(R.id.view_title_back_button).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View paramView) {
				getActivity().finish();
			}
		});
		Button localButton = (Button) findViewById(R.id.ui_view_getpwd_submit);
		localButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View paramView) {
				String phoneNumber = m_et_usernumber.getText().toString().trim();
				// The empty check runs before the length check, and both use the trimmed text. For
				// example, " 12345 " trims to five characters and falls to the number-error
				// branch, while "123456" is submitted.
				if (StringUtil.StringEmpty(phoneNumber)) {
					GetToast(false).SetShowText(R.string.view_user_getpwd_input_tip).Show();
					m_et_usernumber.requestFocus();
					Function.ShowInputKeyWord(getActivity(), m_et_usernumber);
					return;
				} else if (phoneNumber.length() >= 6) {

					GetProgreeDialogs().setTitle(R.string.view_user_getpwd_sumit_tip);
					// Because the dialog cannot be cancelled, it stays up until the UI phase of
					// UpdateUsePwd cancels it.
					GetProgreeDialogs().setCancelable(false);
					GetProgreeDialogs().show();

					DelegateAgent deleteAgent = new DelegateAgent();
					// The trimmed number travels as the sender of the EventArges, and the worker
					// phase reads it back with getSender().toString(). The same listener is
					// registered for both thread roles, so EventActivated must branch on
					// IsUiDelegateCallBack.
					deleteAgent.SetLogic_EventArges(new EventArges(phoneNumber));
					deleteAgent.SetThreadListener(UpdateUsePwd, UpdateUsePwd);
					deleteAgent.executeEvent_Logic_Thread();

				}else {
					GetToast(false).SetShowText(R.string.view_user_getpwd_sumit_num_error).Show();
					m_et_usernumber.requestFocus();
					Function.ShowInputKeyWord(getActivity(), m_et_usernumber);
					return;
				}

				return;
			}
		});
		ivb_deleteNumber = (ImageButton)findViewById(R.id.ui_view_getpwd_input_clear);
		ivb_deleteNumber.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {
				// Setting empty text also fires onTextChanged below, which hides the button too,
				// so the hide on the next line only repeats that outcome.
				m_et_usernumber.setText("");
				ivb_deleteNumber.setVisibility(View.GONE);
			}
		});

		// The button starts hidden so that it appears only after the user focuses the field or
		// types into it.
		ivb_deleteNumber.setVisibility(View.GONE);
		m_et_usernumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View paramAnonymousView, boolean paramAnonymousBoolean) {

				// Gaining focus shows the button only if the trimmed text is non-empty, and losing
				// focus always hides it. The text watcher below checks the untrimmed length
				// instead, so a field holding only spaces shows the button while typing but hides
				// it on refocus.
				if (paramAnonymousBoolean) {

					if (!"".equals(m_et_usernumber.getText().toString().trim())) {
						ivb_deleteNumber.setVisibility(View.VISIBLE);
					} else {
						ivb_deleteNumber.setVisibility(View.GONE);
					}
				}else {
					ivb_deleteNumber.setVisibility(View.GONE);
				}
			}
		});

		m_et_usernumber.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable paramAnonymousEditable) {
			}

			public void beforeTextChanged(CharSequence paramAnonymousCharSequence, int paramAnonymousInt1, int paramAnonymousInt2, int paramAnonymousInt3) {
			}

			public void onTextChanged(CharSequence paramAnonymousCharSequence, int paramAnonymousInt1, int paramAnonymousInt2, int paramAnonymousInt3) {
				if ((paramAnonymousCharSequence == null) || (paramAnonymousCharSequence.length() == 0)) {
					ivb_deleteNumber.setVisibility(View.GONE);
				}else {
					ivb_deleteNumber.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	CallBackListener UpdateUsePwd = new CallBackListener()
	{
		public void EventActivated(EventArges paramAnonymousEventArges) {
			// This is the UI phase. Its sender is the RequestCallBackInfo packed by the worker
			// phase further down.
			if (paramAnonymousEventArges.IsUiDelegateCallBack) {
				GetProgreeDialogs().cancel();

				RequestCallBackInfo localRequestCallBackInfo = (RequestCallBackInfo) paramAnonymousEventArges.getSender();
				if (localRequestCallBackInfo.RequestStatus) {
					// On success the server's own message text is shown, using the Show(2)
					// variant. On failure the server callback info goes to AppTool.showErrorMsg.
					GetToast(false).SetShowText(localRequestCallBackInfo.getServerContent()).Show(2);
				} else {
					AppTool.showErrorMsg(View_User_GetPwd.this.getActivity(), localRequestCallBackInfo.ServerCallBackInfo);
				}
			}else{

				// This is the worker phase: a blocking network call made off the UI thread with
				// the number passed in at submit.
				RequestCallBackInfo localRequestCallBackInfo = null;
				localRequestCallBackInfo = HttpInterfaceUri.getBackPassword(paramAnonymousEventArges.getSender()
						.toString());

				// The result and the number are wrapped in new EventArges for the UI agent, and
				// the UI phase is then dispatched, which re-enters this listener with
				// IsUiDelegateCallBack set.
				paramAnonymousEventArges.getUI_DelegateAgent().SetUI_EventArges(new EventArges(localRequestCallBackInfo, paramAnonymousEventArges.getSender().toString()));
				paramAnonymousEventArges.getUI_DelegateAgent().executeEvent_UI_Thread();
			}
		}
	};

	public void onDestroy() {
	}
}
