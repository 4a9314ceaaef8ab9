/*
 * Feedback form whose submit listener is given to the host through getSaveListener. A tap checks
 * the fields and copies their text. It then runs submitListener on the logic thread to post the
 * feedback, and again on the UI thread to show the result. m_postServerState blocks a second
 * submission until the UI phase resets it.
 */
package com.calleren.myapp.appUi.view.property;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;

import com.platform.codes.events.CallBackListener;
import com.platform.codes.events.DelegateAgent;
import com.platform.codes.events.EventArges;
import com.platform.codes.libs.StringUtil;
import com.platform.codes.ui.SuperView;
import com.calleren.myapp.R;
import com.calleren.myapp.appNetwork.HttpInterfaceUri;
import com.calleren.myapp.appNetwork.RequestCallBackInfo;
import com.calleren.myapp.appUi.activity.UiProperty;

public class View_User_Feedback extends SuperView {
	private EditText m_et_contact, m_et_qq, m_et_description;
	GridLayout gridLayout;
	/**
	 * Feedback category sent to the server; it starts at 4, and the value 0 is rejected as no
	 * category chosen.
	 */
	int m_selectType = 4;

	UiProperty m_bindEntityActivity;
	/**
	 * Boolean flag that is true while a submission is in progress; it also serves as the lock
	 * object.
	 */
	Object m_postServerState = false;
	/**
	 * Copies of the inputs, taken on the UI thread and read by the logic thread.
	 */
	private volatile String m_postQq, m_postContact, m_postDescription;

	public View_User_Feedback(UiProperty entityActivity) {
		super((Context) entityActivity);
		this.m_bindEntityActivity = entityActivity;
		this.setContentView(R.layout.ui_view_user_feedback);
		initConView();
	}

	@Override
	public void onCreate(Object arges) {

	}

	private void initConView() {
		m_et_contact = (EditText) findViewById(R.id.user_feedback_contact);
		m_et_qq = (EditText) findViewById(R.id.user_feedback_qq);
		m_et_description = (EditText) findViewById(R.id.user_feedback_body);
	}

	void resetBg() {
	}


	@Override
	public void onDestroy() {

	}

	/**
	 * 设置输入框的提示内容
	 *
	 * @param id
	 */
	void setInputText(int id) {
		m_et_description.setHint(id);
	}

	/**
	 * 提交事件
	 */
	public View.OnClickListener getSaveListener() {
		return m_clickListener;
	}

	private View.OnClickListener m_clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (m_selectType == 0) {
				m_bindEntityActivity.showTips(R.string.user_feedback_category_error);
				return;
			}

			if (StringUtil.StringEmpty(m_et_description.getText().toString())) {
				m_bindEntityActivity.showTips(R.string.user_feedback_body_error);
				m_et_description.requestFocus();
				return;
			}
			// At least one of the two contact fields must hold non-whitespace text; if both are
			// blank, focus moves to the QQ field.
			if (!(m_et_qq.getText().toString().trim().length() > 0 || m_et_contact.getText().toString().trim().length() > 0)) {
				m_bindEntityActivity.showTips(R.string.user_feedback_contact_empty);
				m_et_qq.requestFocus();
				return;
			}
			// Returns early while a post is running, so repeated taps before the reply send only
			// one request.
			synchronized (m_postServerState) {
				if ((Boolean) m_postServerState) return;
				m_postServerState = true;
			}
			m_postQq = m_et_qq.getText().toString();
			m_postContact = m_et_contact.getText().toString();
			m_postDescription = m_et_description.getText().toString();
			DelegateAgent agent = new DelegateAgent();
			// The same listener handles both phases; EventActivated tells them apart by
			// IsUiDelegateCallBack.
			agent.SetThreadListener(submitListener, submitListener);
			agent.executeEvent_Logic_Thread();

		}
	};

	private CallBackListener submitListener = new CallBackListener() {

		@Override
		public void EventActivated(EventArges args) {
			if (args.IsUiDelegateCallBack) {
				// Success needs the sender to be true and a message to be present. The contact and
				// description fields are then cleared, but QQ is kept, and the view closes 2000 ms
				// after the message is shown.
				if (args.getSender().equals(true) && args.getEventAges() != null) {
					m_et_contact.setText("");
					m_et_description.setText("");
					m_bindEntityActivity.showTips((String) args.getEventAges());
					// 延时关闭
					getView().postDelayed(new Runnable() {

						@Override
						public void run() {
							m_bindEntityActivity.childCompleteNotify();
						}
					}, 2000);
				} else if (args.getSender() != null && args.getEventAges() != null) {
					m_bindEntityActivity.showTips((String) args.getEventAges());
				}
				// Reset after every UI result, success or not, so the form can be submitted again.
				m_postServerState = false;
				return;
			}
			// The sender is set to true only when the server accepts the feedback. Otherwise only
			// the message is passed: getServerContent on a rejection, ServerCallBackInfo when the
			// request fails.
			boolean result = false;
			EventArges _arges = new EventArges(result);
			RequestCallBackInfo callBackInfo = HttpInterfaceUri.UserFeedBack(m_selectType, m_postQq,
					m_postContact, m_postDescription);
			if (callBackInfo.RequestStatus) {
				if (callBackInfo.checkServerCmdStatus()) {
					_arges.setSender(true);
					_arges.setEventAges(callBackInfo.getServerContent());
				} else {
					_arges.setEventAges(callBackInfo.getServerContent());
				}
			} else {
				_arges.setEventAges(callBackInfo.ServerCallBackInfo);
			}
			args.getUI_DelegateAgent().SetUI_EventArges(_arges);
			args.getUI_DelegateAgent().executeEvent_UI_Thread();
		}
	};
}
