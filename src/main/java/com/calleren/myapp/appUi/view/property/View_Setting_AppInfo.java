/*
 * Settings screen that shows stored user preferences as check boxes and writes each change back
 * through AppUserData. The constructor binds the boxes, loads the stored values, and only then
 * attaches listeners, so the initial setChecked calls do not write values back, restart push or
 * send a broadcast. Tapping a row layout toggles its box, and the checked-change handler saves the
 * new state. The outgoing GIF row instead opens a picker, and the chosen path is saved. The exit
 * and unregister rows confirm with a dialog, then clear the login session, notifications and open
 * activities; unregistering first needs the server's approval, which is requested on a background
 * thread.
 */
package com.calleren.myapp.appUi.view.property;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.platform.codes.events.CallBackListener;
import com.platform.codes.events.DelegateAgent;
import com.platform.codes.events.EventArges;
import com.platform.codes.ui.SuperView;
import com.allebex.ulss.api.YLYService;
import com.calleren.myapp.R;
import com.calleren.myapp.appBase.AppSetting;
import com.calleren.myapp.appBase.AppUserData;
import com.calleren.myapp.appBase.LoginUserSession;
import com.calleren.myapp.appBase.ScreenManager;
import com.calleren.myapp.appDb.DB_MyUsers;
import com.calleren.myapp.appNetwork.HttpInterfaceUri;
import com.calleren.myapp.appNetwork.RequestCallBackInfo;
import com.calleren.myapp.appNetwork.UserLoginUtil;
import com.calleren.myapp.appUi.activity.UiProperty;
import com.calleren.myapp.platform.BRExt;
import com.calleren.myapp.platform.push.VoipPushManager;
import com.calleren.myapp.tools.NotificationHelper;
import com.calleren.myapp.tools.SystemEnum;
import com.calleren.myapp.tools.lib.DB_Base;
import com.calleren.myapp.widget.dialogs.DialogGif;
import com.calleren.myapp.widget.dialogs.DialogSelectDialogs;

public class View_Setting_AppInfo extends SuperView {
	/**
	 * m_cb_imm_gif gets no checked-change listener; its state is set only by whether a GIF path is
	 * stored or chosen.
	 */
	private CheckBox m_rb_imm_ring,m_rb_imm_val,m_rb_notDisturb,m_cb_noStranger,    m_cb_imm_gif, m_rb_noPush;
	private CheckBox	m_cb_noRecommendation;
	/**
	 * Created on the first tap of the outgoing GIF row and reused after that, so its callback is
	 * registered only once.
	 */
	DialogGif m_dialogGif;
	private final UiProperty m_bindEntityActivity;
	/**
	 * Path of the chosen outgoing-call GIF; an empty string means none is set.
	 */
	private String mCallOutGif = "";

	public View_Setting_AppInfo(UiProperty entityActivity) {
		super((Context) entityActivity);
		this.m_bindEntityActivity = entityActivity;
		this.setContentView(R.layout.ui_view_app_set);
		// getConfig must run before initListener. Otherwise loading the stored values would fire
		// the checked-change handler, which would save every setting again, stop or bind the push
		// server and send the recommendation broadcast.
		initConView();
		getConfig();
		initListener();
	}

	/**
	 * Nothing to do here; all setup happens in the constructor.
	 */
	@Override
	public void onCreate(Object arges) {

	}

	private void initConView() {
		m_rb_imm_ring = (CheckBox) findViewById(R.id.ui_view_incoming_ring_check);
		m_rb_imm_val = (CheckBox) findViewById(R.id.ui_view_incoming_val_check);
		m_rb_notDisturb = (CheckBox) findViewById(R.id.ui_view_not_disturb_check);
		m_cb_noStranger = (CheckBox) findViewById(R.id.ui_view_no_stranger_check);
		m_cb_imm_gif = (CheckBox) findViewById(R.id.ui_view_outgoing_gif_check);
		m_rb_noPush = (CheckBox) findViewById(R.id.ui_view_push_ability_check);
		m_cb_noRecommendation = (CheckBox) findViewById(R.id.ui_view_close_recommendation_list_check);
	}

	private void initListener() {

		// 点击
		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
				// One handler serves every row. Clicks on the plain setting rows only flip their
				// check box and leave saving to the checked-change handler registered below.
				switch (v.getId()) {
					case R.id.ui_view_not_disturb_layout:
						// 免打扰
						m_rb_notDisturb.setChecked(!m_rb_notDisturb.isChecked());
						break;
					case R.id.ui_view_no_stranger_layout:
						m_cb_noStranger.setChecked(!m_cb_noStranger.isChecked());
						break;
					case R.id.ui_view_incoming_ring_layout:
						// 来电铃声

						m_rb_imm_ring.setChecked(!m_rb_imm_ring.isChecked());
						break;
					case R.id.ui_view_incoming_val_layout:
						// 来电震动

						m_rb_imm_val.setChecked(!m_rb_imm_val.isChecked());
						break;
					case R.id.ui_view_outgoing_gif_layout:

						if(m_dialogGif==null){
							m_dialogGif = new DialogGif(getContext());
							m_dialogGif.SetListener(new DialogGif.IDialogGifCallBack() {

								@Override
								public void CallBack(DialogGif sender,long model_id, String path) {
									mCallOutGif = path;
									// A non-empty path checks the box and an empty path from the
									// picker clears it; the path is saved in either case.
									m_cb_imm_gif.setChecked(!path.isEmpty());
									AppUserData.setCallGif(mCallOutGif);
								}
							});}
						// Passes the current path so the picker can show the present selection.
						m_dialogGif.setSelectable(true, mCallOutGif);
						m_dialogGif.show();
						break;
					case R.id.ui_view_close_recommendation_list:
						// Flipping the box also runs the checked-change handler for
						// ui_view_close_recommendation_list_check, which stores the new flag.
						m_cb_noRecommendation.setChecked(!m_cb_noRecommendation.isChecked());
						Intent intent = new Intent();
						intent.setAction(BRExt.gMainOnlineAction);
						intent.putExtra("nofince", 507);
						BRExt.SendBroadcast(AppSetting.ThisApplication, intent);
						break;
					case R.id.ui_tab_more_exit_app:
						DialogSelectDialogs dialog = new DialogSelectDialogs(m_bindEntityActivity);
						dialog.setTitle(R.string.diao_title_string);
						dialog.setMessage(R.string.app_switchuser_string);
						dialog.setCancelable(true);
						dialog.setButtonProperty(SystemEnum.DialogType.ok_cancel, new DialogSelectDialogs.IDialogsCallBack() {
							@Override
							public void EventActivated(SystemEnum.DialogPick type, DialogSelectDialogs obj, Object ext1, Object ext2) {

								// Only the ok pick acts; cancelling leaves the session as it is.
								if(type.equals(SystemEnum.DialogPick.ok))
								{
									// Teardown for switching user. The logout message is sent,
									// then exit status 2 is recorded before the database helper is
									// closed. The session and notifications are then cleared, the
									// main tab receives code 511, the host activity is told the
									// child is done, and the activity stack is cleared.
									UserLoginUtil.isLogining = true;
									YLYService.Companion.getInstance().sendLogOut();
									DB_MyUsers.updateExitStatus(2);
									DB_Base.closeDbHelper();
									LoginUserSession.ResetLoginInfo(true);
									NotificationHelper.cancelAll();
									Intent intent = new Intent(BRExt.gMainTabAction);
									intent.putExtra("nofince", 511);
									AppSetting.ThisApplication.sendBroadcast(intent);
									m_bindEntityActivity.childCompleteNotify();
									ScreenManager.getScreenManager().clearActivity(false);
								}


							}
						});
						dialog.show();
						break;
					case R.id.ui_tab_more_unreg_app:
						DialogSelectDialogs unreg = new DialogSelectDialogs(m_bindEntityActivity);
						unreg.setTitle(R.string.diao_title_string);
						unreg.setMessage(R.string.app_unregister_string);
						unreg.setCancelable(true);
						unreg.setButtonProperty(SystemEnum.DialogType.ok_cancel, new DialogSelectDialogs.IDialogsCallBack() {

							@Override
							public void EventActivated(SystemEnum.DialogPick type, DialogSelectDialogs obj, Object ext1, Object ext2) {
								if(type.equals(SystemEnum.DialogPick.ok))
								{
									// Unregistering needs a network request, so mUnRegListener
									// runs on the logic thread instead of inside this UI callback.
									DelegateAgent agent = new DelegateAgent();
									agent.SetListener_Logic_Thread(mUnRegListener, null);
									agent.executeEvent_Logic_Thread();
								}
							}
						});
						unreg.show();
						break;
					default:
						break;
				}

			}
		};
		findViewById(R.id.ui_view_not_disturb_layout).setOnClickListener(listener);
		findViewById(R.id.ui_view_no_stranger_layout).setOnClickListener(listener);
		findViewById(R.id.ui_view_incoming_ring_layout).setOnClickListener(listener);
		findViewById(R.id.ui_view_incoming_val_layout).setOnClickListener(listener);
		findViewById(R.id.ui_tab_more_exit_app).setOnClickListener(listener);
		findViewById(R.id.ui_tab_more_unreg_app).setOnClickListener(listener);
		findViewById(R.id.ui_view_outgoing_gif_layout).setOnClickListener(listener);
		findViewById(R.id.ui_view_close_recommendation_list).setOnClickListener(listener);
		// 选中
		CompoundButton.OnCheckedChangeListener c_listener = new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				// Reached both from user taps and from the setChecked calls in the click handler;
				// each case writes the box's new state to AppUserData.
				switch (buttonView.getId()) {
					case R.id.ui_view_not_disturb_check:
						// 免打扰
						AppUserData.setDoNotDisturb(buttonView.isChecked());
						break;
					case R.id.ui_view_no_stranger_check:
						AppUserData.setNoStranger(buttonView.isChecked());
						break;
					case R.id.ui_view_incoming_ring_check:
						// 来电铃声
						AppUserData.setRingTone(buttonView.isChecked());
						break;
					case R.id.ui_view_incoming_val_check:
						// 来电震动
						AppUserData.setRingVibrate(buttonView.isChecked());
						break;
					case R.id.ui_view_push_ability_check:
						// 推送控制
						AppUserData.setNoPush(buttonView.isChecked());
						// A checked box means push is turned off, so the push server is stopped;
						// unchecking binds it again.
						if (buttonView.isChecked()) VoipPushManager.stopPushServer(getContext());
						else VoipPushManager.bindPushServer(getContext(), false);
						break;
					case R.id.ui_view_close_recommendation_list_check:
						AppUserData.setNoRecommendation(buttonView.isChecked());
						Intent intent = new Intent();
						intent.setAction(BRExt.gMainOnlineAction);
						intent.putExtra("nofince", 507);
						// After the recommendation flag changes, notifies receivers of the main
						// online action with code 507.
						BRExt.SendBroadcast(AppSetting.ThisApplication, intent);
						break;
					default:
						break;
				}
			}
		};
		m_rb_imm_ring.setOnCheckedChangeListener(c_listener);
		m_rb_imm_val.setOnCheckedChangeListener(c_listener);
		m_rb_notDisturb.setOnCheckedChangeListener(c_listener);
		m_cb_noStranger.setOnCheckedChangeListener(c_listener);
		m_rb_noPush.setOnCheckedChangeListener(c_listener);
		m_cb_noRecommendation.setOnCheckedChangeListener(c_listener);
	}

	/**
	 * 获取配置
	 */
	private void getConfig() {
		m_rb_imm_ring.setChecked(AppUserData.getRingTone());
		m_rb_imm_val.setChecked(AppUserData.getRingVibrate());
		m_rb_notDisturb.setChecked(AppUserData.getDoNotDisturb());
		m_cb_noStranger.setChecked(AppUserData.getNoStranger());
		mCallOutGif = AppUserData.getCallGif();
		// Checks the box only when a path is stored; with an empty path the box keeps the state
		// the layout gives it.
		if (!mCallOutGif.isEmpty()) m_cb_imm_gif.setChecked(true);
		m_rb_noPush.setChecked(AppUserData.getNoPush());
		m_cb_noRecommendation.setChecked(AppUserData.getNoRecommendation());
	}

	@Override
	public void onDestroy() {

	}

	/**
	 * Runs on the logic thread started from the unregister dialog. If both the HTTP call and the
	 * server status succeed, it performs the same teardown as switching user. If the server
	 * rejects the request, its content is sent to the main setting action with code 507; if the
	 * request itself fails, ServerCallBackInfo is sent there instead.
	 */
	CallBackListener mUnRegListener = new CallBackListener() {

		@Override
		public void EventActivated(EventArges arges) {
			RequestCallBackInfo _callBackInfo = HttpInterfaceUri.unRegUser(LoginUserSession.userName);
			if (_callBackInfo.RequestStatus) {// 如果http请求成功
				if (_callBackInfo.checkServerCmdStatus()) // 判断返回状态
				{
					UserLoginUtil.isLogining = true;

					YLYService.Companion.getInstance().sendLogOut();
					DB_MyUsers.updateExitStatus(2);
					DB_Base.closeDbHelper();
					LoginUserSession.ResetLoginInfo(true);
					NotificationHelper.cancelAll();
					Intent intent = new Intent(BRExt.gMainTabAction);
					intent.putExtra("nofince", 511);
					AppSetting.ThisApplication.sendBroadcast(intent);
					m_bindEntityActivity.childCompleteNotify();
					ScreenManager.getScreenManager().clearActivity(false);
				} else {
					Intent intent = new Intent(BRExt.gMainSettingAction);
					intent.putExtra("content", _callBackInfo.getServerContent());
					intent.putExtra("nofince", 507);
					BRExt.SendBroadcast(AppSetting.ThisApplication, intent);
				}
			} else {
				Intent intent = new Intent(BRExt.gMainSettingAction);
				intent.putExtra("content", _callBackInfo.ServerCallBackInfo);
				intent.putExtra("nofince", 507);
				BRExt.SendBroadcast(AppSetting.ThisApplication, intent);
			}
		}
	};
}
