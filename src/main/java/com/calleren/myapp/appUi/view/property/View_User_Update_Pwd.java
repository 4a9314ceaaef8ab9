/*
 * Shows a form for changing the account password, with an old-password field, a new-password
 * field, a show-password checkbox and one clear icon per field. initConView wires the widgets when
 * the view is built. The save listener, which callers fetch through getSaveListener, validates the
 * input and hands both strings to a DelegateAgent. updatePwdListener serves both ends of that
 * agent. On the non-UI branch it calls the update-password HTTP interface, stores the returned
 * token and the new password in LoginUserSession and DB_MyUsers, and posts result codes back; on
 * the UI branch it turns those codes into tips or a completion notice on the host UiProperty.
 */
package com.calleren.myapp.appUi.view.property;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import com.platform.codes.events.CallBackListener;
import com.platform.codes.events.DelegateAgent;
import com.platform.codes.events.EventArges;
import com.platform.codes.libs.StringUtil;
import com.platform.codes.ui.SuperView;
import com.calleren.myapp.R;
import com.calleren.myapp.appBase.LoginUserSession;
import com.calleren.myapp.appDb.DB_MyUsers;
import com.calleren.myapp.appNetwork.HttpInterfaceUri;
import com.calleren.myapp.appNetwork.RequestCallBackInfo;
import com.calleren.myapp.appUi.activity.UiProperty;
import com.calleren.myapp.tools.Function;
import com.calleren.myapp.tools.lib.OperateJson;
import com.calleren.myapp.tools.lib.SystemRegex;
import com.calleren.myapp.widget.dialogs.DialogToast;

public class View_User_Update_Pwd extends SuperView{
	// UI callback codes of the password update
	private static final Integer RESULT_ERROR = 0;
	private static final Integer RESULT_MESSAGE = 1;
	private static final Integer RESULT_COMPLETE = 2;

	View m_v_main;
	UiProperty m_bindEntityActivity;
	
	/**
	 * Created without a Looper, so it posts to the Looper of the thread that constructs this view;
	 * initConView uses it for the delayed input-type reset.
	 */
	Handler m_handler = new Handler();
	InputMethodManager m_imm;
	//Editext对象
	EditText m_et_oldPassword;
	EditText m_et_newPassword;
	CheckBox m_cb_showPassword;
	DialogToast m_infoTipdialog ;
	private ImageView m_iv_clear1,m_iv_clear2;
	
	public View_User_Update_Pwd(UiProperty makeNetworkContact) {
		super((Context) makeNetworkContact);
		m_bindEntityActivity = makeNetworkContact;
		setContentView(R.layout.ui_view_user_update_pwd);
		initConView();
		// m_imm is assigned only after initConView, which works because it is read solely inside
		// the touch listener, after construction.
		m_imm = (InputMethodManager)m_bindEntityActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	public void onCreate(Object bundle) {
		
	}

	@Override
	public void onDestroy() {
		
	}
	 
	
	private void initConView(){
		m_v_main = getView();
		m_et_oldPassword = (EditText)findViewById(R.id.user_update_pwd_1);
		m_et_newPassword = (EditText)findViewById(R.id.user_update_pwd_2);
		m_cb_showPassword = (CheckBox)findViewById(R.id.user_update_pwd_show);
		m_iv_clear1 = (ImageView)findViewById(R.id.user_update_pwd_clear1);
		m_iv_clear2 = (ImageView)findViewById(R.id.user_update_pwd_clear2);

		// Checked by default, so both fields start with HideReturnsTransformationMethod and show
		// their text in plain form.
		m_cb_showPassword.setChecked(true);
		m_et_oldPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		m_et_newPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

		m_iv_clear1.setOnClickListener(clearListener);
		m_iv_clear2.setOnClickListener(clearListener);
		// TYPE_NULL leaves the fields with no text input type while the view first appears; the
		// post below restores text input 200 ms later.
		m_et_oldPassword.setInputType(InputType.TYPE_NULL);
		m_et_newPassword.setInputType(InputType.TYPE_NULL);
		m_handler.postDelayed(new Runnable(){
		    @Override
		    public void run() {
				// Setting a password input variation also installs PasswordTransformationMethod,
				// so the check below reapplies the plain-text transformation when the checkbox is
				// still checked; without it the fields would turn masked despite the ticked box.
				m_et_oldPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				m_et_newPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				if (m_cb_showPassword.isChecked()) {
					m_et_oldPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					m_et_newPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}
		    }
		 }, 200);

		m_cb_showPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (arg1) {
					m_et_oldPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					m_et_newPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					m_et_oldPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
					m_et_newPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				// Moves the cursor to the end of each field after the transformation method is
				// swapped, so typing continues after the existing text.
				m_et_oldPassword.setSelection(m_et_oldPassword.length());
				m_et_newPassword.setSelection(m_et_newPassword.length());
			}
		});


		// Shows the clear icon only while the old-password field holds text, and the visibility
		// checks skip redundant setVisibility calls; setting the text to "" through clearListener
		// lands here and hides the icon again.
		m_et_oldPassword.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count){
				String str = s != null ? s.toString() : "";
				if (str.equals("")) {
					if (m_iv_clear1.getVisibility() == View.VISIBLE) {
						m_iv_clear1.setVisibility(View.GONE);
					}
				} else {
					if (m_iv_clear1.getVisibility() != View.VISIBLE) {
						m_iv_clear1.setVisibility(View.VISIBLE);
					}
				}
			}
		
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after){
			}
		
			@Override
			public void afterTextChanged(Editable s){
			}
		});

		// Same rule for the new-password field and its clear icon.
		m_et_newPassword.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count){
				String str = s != null ? s.toString() : "";
				if (str.equals("")) {
					if (m_iv_clear2.getVisibility() == View.VISIBLE) {
						m_iv_clear2.setVisibility(View.GONE);
					}
				} else {
					if (m_iv_clear2.getVisibility() != View.VISIBLE) {
						m_iv_clear2.setVisibility(View.VISIBLE);
					}
				}
			}
		
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after){
			}
		
			@Override
			public void afterTextChanged(Editable s){
			}
		});
		
		//隐藏虚拟键盘
		m_v_main.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent m) {
				if(m.getAction()==MotionEvent.ACTION_DOWN){
					// The listener is set only on m_v_main, so view is the root view here and the
					// two field ids act only as exclusions; a press hides the soft keyboard unless
					// the window's soft input mode is already SOFT_INPUT_STATE_HIDDEN.
					switch (view.getId()) {
					case R.id.user_update_pwd_1:
					case R.id.user_update_pwd_2:
						break;

					default:
						if(m_bindEntityActivity.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN){
							m_imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
						}
						break;
					}
				}
				// Returning true consumes every touch on the root view, including actions other
				// than ACTION_DOWN.
				return true;
			}
		});
			
	}
	
	
	private View.OnClickListener saveClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Checks run in this order, and the first failure shows a tip, focuses the field and
			// opens the keyboard: empty old password, new password rejected by
			// SystemRegex.checkUserNameVer, empty new password, new equal to old, then a length
			// outside 6 to 12.
			String pwd1 = m_et_oldPassword.getText().toString();
            String pwd2 = m_et_newPassword.getText().toString();
            
            if(StringUtil.StringEmpty(pwd1)){
            	m_bindEntityActivity.showTips(R.string.update_pwd_input_old_tip);
                m_et_oldPassword.requestFocus();
                Function.ShowInputKeyWord(getActivity(), m_et_oldPassword);
                return;
            }else if(!SystemRegex.checkUserNameVer(pwd2)){
            	m_bindEntityActivity.showTips(R.string.userpassword_var_username_error);
                m_et_newPassword.requestFocus();
                Function.ShowInputKeyWord(getActivity(), m_et_newPassword);
                return;
			}else if(StringUtil.StringEmpty(pwd2)){
				m_bindEntityActivity.showTips(R.string.update_pwd_input_new_tip);
                m_et_newPassword.requestFocus();
                Function.ShowInputKeyWord(getActivity(), m_et_newPassword);
                return;
            }
            else if(pwd1.equals(pwd2)){
				m_bindEntityActivity.showTips(R.string.update_pwd_input_compert_tip);
                m_et_newPassword.requestFocus();
                Function.ShowInputKeyWord(getActivity(), m_et_newPassword);
                return;
            }
            else if(pwd2.length() > 12 || pwd2.length() < 6){
            	if(pwd2.length() > 12){
            		m_bindEntityActivity.showTips(Function.GetResourcesString(R.string.pwd_input_max,Function.GetResourcesString(R.string.update_pwd_input_pwd_new_char)));
            	}else if(pwd2.length() < 6){
            		m_bindEntityActivity.showTips(Function.GetResourcesString(R.string.pwd_input_min_count,Function.GetResourcesString(R.string.update_pwd_input_pwd_new_char)));
            	}
                m_et_newPassword.requestFocus();
                Function.ShowInputKeyWord(getActivity(), m_et_newPassword);
                return;
            }
            
            // The same listener is given as the event target and as both thread listeners. The
            // passwords travel as event arguments and are read back as getEventAges and
            // getOtherEventAges in the non-UI branch.
            DelegateAgent updatePwdEvent = new DelegateAgent();
            updatePwdEvent.SetLogic_EventArges(new EventArges(updatePwdListener, pwd1, pwd2));
            updatePwdEvent.SetThreadListener(updatePwdListener, updatePwdListener);
            updatePwdEvent.executeEvent_Logic_Thread();
		}
	};
	
	/**
	 * Not attached to any widget in this class; the host fetches it to hook up its own save
	 * control.
	 */
	public View.OnClickListener getSaveListener(){
		return saveClickListener;
	}

	private View.OnClickListener clearListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// One listener serves both clear icons by switching on the clicked view id.
			switch (v.getId()) {
			case R.id.user_update_pwd_clear1:
				m_et_oldPassword.setText("");
				break;
			case R.id.user_update_pwd_clear2:
				m_et_newPassword.setText("");
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 异步更新密码
	 */
	private CallBackListener updatePwdListener = new CallBackListener(){

		@Override
		public void EventActivated(EventArges event) {
			// In the UI branch the sender is one of the RESULT_ codes, compared with equals on the
			// Integer value. Error and message both show the text argument, and complete notifies
			// the host.
			if(event.IsUiDelegateCallBack){			
				m_bindEntityActivity.showProgressToast(null,true);
				if(event.getSender() != null){
					if(event.getSender().equals(RESULT_ERROR)){//异常
						m_bindEntityActivity.showTips(event.getEventAges().toString());
					}
					else if(event.getSender().equals(RESULT_MESSAGE)){
						m_bindEntityActivity.showTips(event.getEventAges().toString());
					} 
					else if(event.getSender().equals(RESULT_COMPLETE)){
						m_bindEntityActivity.childCompleteNotify();
					}
				}
			}
			else{
				String pwd1 = (String)event.getEventAges();
				String pwd2 = (String)event.getOtherEventAges();
				// This call returns only when the request ends, and the branch later sleeps 500
				// ms, so it blocks the thread running it.
				RequestCallBackInfo responseInfo=HttpInterfaceUri.updatePassword(pwd1,pwd2);
				//将返回信息以消息方式给界面
				if(responseInfo.RequestStatus)
				{
					// The token and password are saved only when the request was sent and the
					// server status check passes, first to LoginUserSession and then to
					// DB_MyUsers; a missing "token" key yields "".
					if(responseInfo.checkServerCmdStatus()){
						LoginUserSession.userToken = OperateJson.getString(responseInfo.getServerJsonInfo(), "token", "");
						DB_MyUsers.setUserToken(LoginUserSession.userToken);
						
						LoginUserSession.password = pwd2;
						DB_MyUsers.updatePassword(LoginUserSession.password);
						event.getUI_DelegateAgent().SetUI_EventArges(new EventArges(RESULT_MESSAGE,responseInfo.getServerContent()));
						event.getUI_DelegateAgent().executeEvent_UI_Thread();
						// The pause leaves the message tip on screen for 500 ms before the
						// completion notice is posted.
						SystemClock.sleep(500);
						event.getUI_DelegateAgent().SetUI_EventArges(new EventArges(RESULT_COMPLETE));
						event.getUI_DelegateAgent().executeEvent_UI_Thread();
					}
					else{
						// A server-side rejection and a failed send both post RESULT_ERROR, with
						// the server content or ServerCallBackInfo as the tip text.
						event.getUI_DelegateAgent().SetUI_EventArges(new EventArges(RESULT_ERROR,responseInfo.getServerContent()));
						event.getUI_DelegateAgent().executeEvent_UI_Thread();
					}
				}//发送失败
				else{
					event.getUI_DelegateAgent().SetUI_EventArges(new EventArges(RESULT_ERROR,responseInfo.ServerCallBackInfo));
					event.getUI_DelegateAgent().executeEvent_UI_Thread();
				}
			}
		}
	};
}
