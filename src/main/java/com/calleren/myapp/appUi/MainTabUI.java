/*
 * Hosts the app's main screen. On create it finishes any previous instance and may show a privacy
 * dialog; then it posts message 7 to MainHandler, which registers the broadcast receiver and
 * either continues with a login or loads the login page or registration. After login, setTabIntent
 * builds four content tabs in SuperViewHost, and switchModeActivity selects one. The selected tab
 * is tracked in the static mLastIndex and saved in the instance state bundle. Broadcasts on
 * gMainTabAction (handled by MTR) and delayed handler messages drive tab switches, the return to
 * login, exit prompts and the system-tip dialog, which is gated by mActivityIsRunning.
 */
package com.calleren.myapp.appUi;

import android.app.AlertDialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.drake.statusbar.StatusBarKt;
import com.platform.codes.enums.ActivityStatus;
import com.platform.codes.events.SimpleCallBack;
import com.platform.codes.libs.StringUtil;
import com.platform.codes.ui.SuperViewHost;
import com.calleren.myapp.R;
import com.calleren.myapp.appBase.AppData;
import com.calleren.myapp.appBase.AppSetting;
import com.calleren.myapp.appBase.AppUserData;
import com.calleren.myapp.appBase.LoginUserSession;
import com.calleren.myapp.appBase.ScreenManager;
import com.calleren.myapp.appNetwork.HttpInterfaceUri;
import com.calleren.myapp.appNetwork.server.ActionServerHelper;
import com.calleren.myapp.appUi.activity.BaseActivity;
import com.calleren.myapp.appUi.activity.MainCircle;
import com.calleren.myapp.appUi.activity.MainDiscovery;
import com.calleren.myapp.appUi.activity.MainOnline;
import com.calleren.myapp.appUi.activity.MainSetting;
import com.calleren.myapp.appUi.activity.UiLogin;
import com.calleren.myapp.appUi.activity.UiRegister;
import com.calleren.myapp.appUi.activity.util.AppPreview;
import com.calleren.myapp.model.overt.SystemTipInfo;
import com.calleren.myapp.platform.BRExt;
import com.calleren.myapp.platform.push.VoipPushManager;
import com.calleren.myapp.tools.AppNewSetting;
import com.calleren.myapp.tools.AppTool;
import com.calleren.myapp.tools.MyRingAudio;
import com.calleren.myapp.tools.PackageUtil;
import com.calleren.myapp.tools.SystemEnum;
import com.calleren.myapp.tools.TextTagContextListener;
import com.calleren.myapp.tools.lib.AppLogs;
import com.calleren.myapp.widget.MainBarMenu;
import com.calleren.myapp.widget.dialogs.DialogSelectDialogs;
import com.calleren.myapp.widget.dialogs.DialogSystemTip;

public class MainTabUI extends BaseActivity {
	/**
	 * Used both as the saved-state key for the tab index and as the prefix of the tab tags "i_0"
	 * to "i_3" built in setTabIntent.
	 */
	public static final String TabHostTabName = "i_";

	/**
	 * Registered once by setReceiver from message 7, then unregistered and nulled by finish or
	 * onDestroy, whichever runs first, so the later one skips it.
	 */
	private MTR m_tabHostReceiver = null;
	private SuperViewHost mTabHost = null;
	/**
	 * Updated by each lifecycle callback; handler message 5 shows a system tip only while this is
	 * Runing.
	 */
	public ActivityStatus mActivityIsRunning = ActivityStatus.Create;

	MainBarMenu mTabBar = null;
	/**
	 * True while a system-tip dialog is open, so a repeated message 5 does not stack a second
	 * dialog; the dialog listener clears it.
	 */
	boolean mShowSystemTips = false;
	/**
	 * Cleared when a tip is shown; after a restart (m_createUiIndex 4), onResume checks tips only
	 * if this is true.
	 */
	public boolean m_showAppPreviewCallBack = false;
	// 1 正常创建 2 加载登录界面 3 onNewIntent 4 重启 5 恢复保存状态
	int m_createUiIndex = 0;
	/**
	 * Value of the "preview_goto" extra: 0 forces the privacy dialog even if it was already
	 * answered, and 2 makes userRegister load the login page instead of opening registration.
	 */
	int m_preview_goto = -1;
	/**
	 * Loaded from AppData in onCreate; -1 means not yet answered and opens the dialog, and 1 means
	 * agreed, which loginGoMainViewShow requires before binding push.
	 */
	int mAgreeToPrivacy = 0;

	/**
	 * Static, so the last selected tab carries over to the next instance of this activity; values
	 * outside 0..3 are reset to 0 by switchModeActivity, and -1 or lower becomes 0 in
	 * loginGoMainViewShow.
	 */
	static int mLastIndex = -1;
	/**
	 * Tab index restored from the saved bundle, or -1; FastLoginSuccess uses it as the fallback
	 * tab when the intent has no "index" extra.
	 */
	int saveStateModel = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, true, false);
		m_createUiIndex = 1;

		Intent i = getIntent();
		m_preview_goto = i.getIntExtra("preview_goto", -1);
		if (savedInstanceState != null) {
			saveStateModel = savedInstanceState.getInt(TabHostTabName, -1);
			m_createUiIndex = 5;
		}

		// Only one main tab instance is kept: the one referenced by AppSetting.ThisMainTab is
		// finished before this one replaces it, and any failure is ignored.
		if (AppSetting.ThisMainTab != null) {
			try {
				AppSetting.ThisMainTab.finish();
			} catch (Exception e) {
			}
		}

		AppSetting.ThisMainTab = this;

		setContentView(R.layout.ui_main_tabhost);

		// 如果不是夜间模式, 更改状态栏颜色
		UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
		if (uiModeManager.getNightMode() == UiModeManager.MODE_NIGHT_NO) {
			StatusBarKt.immersive(this, Color.WHITE, true);
		}

		// 菜单栏
		mTabBar = (MainBarMenu) findViewById(R.id.ui_main_buttombar);
		mTabBar.bindLinearLayout(this);
		mTabBar.MenuBarIsMainBar = true;
		// 指定菜单columnIndex点击事件
		mTabBar.BarOnClickListener = MainTabBottomBarCallback;
		// 菜单栏 标记点
		mTabBar.SetMsgNumber();
		// 是否显示主菜单栏
		mTabBar.setVisibility(View.GONE);

		mTabHost = new SuperViewHost(this);
		/* Setup the TabHost */
		mTabHost.setTabContent((FrameLayout) findViewById(R.id.main_tabhost_body));

		mAgreeToPrivacy = AppData.getAgreeToPrivacy();

		// Both branches build the same non-cancelable dialog; either button stores the answer and
		// posts message 7, so the login flow continues only after a choice is made.
		if (m_preview_goto == 0) {
			AlertDialog.Builder dialog_privacy = new AlertDialog.Builder(this, R.style.alert_dialog);
			LayoutInflater inflater = getLayoutInflater();
			View layoutDialog = inflater.inflate(R.layout.widget_dialog_privacy, null);
			WebView web = (WebView) layoutDialog.findViewById(R.id.web_privacy);
			web.setWebViewClient(new WebViewClient());
			web.loadUrl(HttpInterfaceUri.UserPrivacy());

			dialog_privacy.setView(layoutDialog);
			dialog_privacy.setPositiveButton(R.string.privacy_agree, (dialog, which) -> {
				mAgreeToPrivacy = 1;
				AppData.setAgreeToPrivacy(1);
				MainHandler.sendEmptyMessage(7);
			});
			dialog_privacy.setNegativeButton(R.string.privacy_notagree, (dialog, which) -> {
				mAgreeToPrivacy = 0;
				AppData.setAgreeToPrivacy(0);
				MainHandler.sendEmptyMessage(7);
			});
			dialog_privacy.setCancelable(false);
			dialog_privacy.show();

		} else if (mAgreeToPrivacy == -1) {
			AlertDialog.Builder dialog_privacy = new AlertDialog.Builder(this, R.style.alert_dialog);
			LayoutInflater inflater = getLayoutInflater();
			View layoutDialog = inflater.inflate(R.layout.widget_dialog_privacy, null);
			WebView web = (WebView) layoutDialog.findViewById(R.id.web_privacy);
			web.setWebViewClient(new WebViewClient());
			web.loadUrl(HttpInterfaceUri.UserPrivacy());

			dialog_privacy.setView(layoutDialog);
			dialog_privacy.setPositiveButton(R.string.privacy_agree, (dialog, which) -> {
				mAgreeToPrivacy = 1;
				AppData.setAgreeToPrivacy(1);
				MainHandler.sendEmptyMessage(7);
			});
			dialog_privacy.setNegativeButton(R.string.privacy_notagree, (dialog, which) -> {
				mAgreeToPrivacy = 0;
				AppData.setAgreeToPrivacy(0);
				MainHandler.sendEmptyMessage(7);
			});
			dialog_privacy.setCancelable(false);
			dialog_privacy.show();

		} else {
			// Privacy was already answered, so the login flow continues directly; posting the
			// message defers it until after onCreate returns.
			MainHandler.sendEmptyMessage(7);
		}
	}

	/**
	 * With preview_goto 2 the login page is shown instead of registration. Otherwise the
	 * registration screen opens, and message 6 is posted 500 ms later to load the login page
	 * behind it and set m_createUiIndex to 2.
	 */
	private void userRegister() {
		if (m_preview_goto == 2) {
			defaultLoadActivity(0);
			m_createUiIndex = 2;
			return;
		}

		AppTool.forwardTarget(this, UiRegister.class);

		// 注册界面销毁后赶紧处理
		MainHandler.sendEmptyMessageDelayed(6, 500);
	}

	/**
	 * Resolves the tab from the push tag, then the "index" extra, then lastTab, without switching
	 * yet; it then opens any "uiTag" target and builds and shows the tabs. Tips are not checked
	 * here; onResume schedules that.
	 */
	private void FastLoginSuccess(int lastTab) {
		checkOpenUiTagAction(getIntent(), null, lastTab, false);
		checkChildUiIndex(getIntent());
		loginGoToMainTab(false);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Tabs are switched only for a logged-in user. The action and data are then cleared before
		// the intent is stored, so later getIntent calls do not replay them; a null intent throws
		// inside the try and is ignored.
		m_createUiIndex = 3;
		String Action = null;

		if (LoginUserSession.CheckUserLogin()) {
			Action = intent != null ? intent.getAction() : null;
			checkOpenUiTagAction(intent, Action, -1, true);
			checkChildUiIndex(intent);
		}

		try {
			intent.setAction(null);
			intent.setData(null);
		} catch (Exception e) {

		}
		try {
			this.setIntent(intent);
		} catch (Exception e) {

		}
	}

	/**
	 * Picks the tab index in priority order: a pending push tag from VoipPushManager, then the
	 * intent's "index" extra, then lastMainIndex. Any index found is stored in mLastIndex, and the
	 * tab is switched at once only when valu is true. Example: with no push tag, no extra and
	 * lastMainIndex 2, both uiIndex and mLastIndex become 2.
	 */
	void checkOpenUiTagAction(Intent intent, String Action, int lastMainIndex, boolean valu) {
		int uiIndex = VoipPushManager.checkMainPushTag();
		if (uiIndex > -1)
			mLastIndex = uiIndex;
		else {
			uiIndex = intent == null ? -1 : intent.getIntExtra("index", -1);
			if (uiIndex > -1)
				mLastIndex = uiIndex;
			else if (uiIndex == -1 && lastMainIndex != -1)
				uiIndex = lastMainIndex;
			if (uiIndex != -1)
				mLastIndex = uiIndex;
		}

		if (valu && uiIndex > -1)
			switchModeActivity(uiIndex, true);
	}

	/**
	 * A non-empty "uiTag" extra that maps to a known server tag opens that target and takes
	 * priority over a pending push tag. Otherwise a pending push tag opens its target only when
	 * checkMainPushTag returns -1, because a non-negative value is handled as a tab index by
	 * checkOpenUiTagAction. Whether the method returns normally, returns early or catches an
	 * exception, the pending tag is set to NONE.
	 */
	private void checkChildUiIndex(Intent intent) {
		try {
			if (intent != null) {
				String tag = intent.getStringExtra("uiTag");
				if (!StringUtil.StringEmpty(tag)) {
					TextTagContextListener.ServerTag MtopTag = TextTagContextListener.ServerTagConvertAppTag(tag);
					if (MtopTag == null || MtopTag.equals(TextTagContextListener.ServerTag.NONE)) {

					} else {
						TextTagContextListener.UIConvertToTarget(AppSetting.ThisMainTab, MtopTag, null);
						VoipPushManager.m_pushTagLastTag = TextTagContextListener.ServerTag.NONE;
						return;
					}
				}
			}

			if (VoipPushManager.m_pushTagLastTag == TextTagContextListener.ServerTag.NONE) {

			} else {
				int uiIndex = VoipPushManager.checkMainPushTag();
				if (uiIndex == -1)
					TextTagContextListener.UIConvertToTarget(AppSetting.ThisMainTab,
							VoipPushManager.m_pushTagLastTag, null);
			}

		} catch (Exception e) {
			AppLogs.PrintException(e);
		}

		VoipPushManager.m_pushTagLastTag = TextTagContextListener.ServerTag.NONE;
	}

	@Override
	protected void onResume() {
		super.onResume();

		mActivityIsRunning = ActivityStatus.Runing;

		try {
			// After a restart, tips are skipped unless a preview callback set
			// m_showAppPreviewCallBack; every other resume schedules the tip check.
			if (m_createUiIndex == 4 && !m_showAppPreviewCallBack) {

			} else
				checkShowSystemTipInfo();
		} catch (Exception e) {
			AppLogs.PrintException(e);
		}
	}

	@Override
	protected void onRestart() {
		// Set before super so that onResume, which follows onRestart, sees the restart state.
		m_createUiIndex = 4;
		super.onRestart();
	}

	public void loginGoToMainTab(boolean showSystemTips) {
		loginGoMainViewShow();
		if (showSystemTips)
			checkShowSystemTipInfo();
	}

	private void checkShowSystemTipInfo() {
		// Delayed 1.5 s through message 5, which checks the running state and the current tab
		// again when it is delivered.
		if (LoginUserSession.CheckUserLogin())
			MainHandler.sendEmptyMessageDelayed(5, 1500);
	}

	/**
	 * When running in a process other than the package's main process, all activities are cleared
	 * and the app exits instead of showing the tabs.
	 */
	private void loginGoMainViewShow() {
		String processName = PackageUtil.getProcessName(this, Process.myPid());

		if (processName != null && !getPackageName().equals(processName)) {
			ScreenManager.getScreenManager().clearActivity(true);
			AppSetting.ThisApplication.ExitApp();
			return;
		}
		setTabIntent();

		// A push tag that arrived after startup updates mLastIndex here without switching; the
		// switch below then shows that tab.
		if (VoipPushManager.m_pushTagLastTag != TextTagContextListener.ServerTag.NONE) {
			checkOpenUiTagAction(null, null, -1, false);
			checkChildUiIndex(null);
		}

		if (mLastIndex <= -1)
			mLastIndex = 0;
		switchModeActivity(mLastIndex, true);
		mTabBar.setVisibility(View.VISIBLE);
		// Push binding requires both privacy agreement and the user's push setting not being
		// turned off.
		if (mAgreeToPrivacy == 1 && !AppUserData.getNoPush())
			VoipPushManager.bindPushServer(this, false);
	}

	public MainBarMenu getMainMainBar() {
		return mTabBar;
	}

	/**
	 * Bottom bar clicks switch tabs with FocusToIndex false, so the bar's focus is not set again.
	 */
	SimpleCallBack MainTabBottomBarCallback = new SimpleCallBack() {
		@Override
		public void callback(int columnIndex, Object sender) {
			switchModeActivity(columnIndex);
		}
	};

	/**
	 * An early return makes repeated calls harmless. On API 33 and above the receiver is
	 * registered as not exported, so only broadcasts from this app reach it.
	 */
	public void setReceiver() {
		if (m_tabHostReceiver != null)
			return;
		m_tabHostReceiver = new MTR();
		IntentFilter intentFilter = new IntentFilter(BRExt.gMainTabAction);

		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(m_tabHostReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(m_tabHostReceiver, intentFilter);
		}
	}

	/**
	 * Replaces all tabs with a single UiLogin page whose intent carries erroCode as "error", and
	 * hides the bottom bar. Code 1 (broadcast 511) also resets mLastIndex to 0; code 0 also resets
	 * the bar's new-item markers when AppNewSetting.initSharedPreference returns true.
	 */
	public void defaultLoadActivity(int erroCode) {
		mTabBar.setVisibility(View.GONE);
		mTabHost.clearAllTabs();
		Intent intent = new Intent();
		intent.putExtra("error", erroCode);

		SuperViewHost.TabSpec usrAc = mTabHost.newTabSpec(UiLogin.class.getName());
		usrAc.setContent(UiLogin.class, intent);
		mTabHost.addTab(usrAc);
		if (erroCode == 1)
			mLastIndex = 0;

		if (erroCode == 0 && AppNewSetting.initSharedPreference())
			if (mTabBar != null)
				mTabBar.initTabNew();

		mTabHost.setCurrentTab(0);
	}

	/**
	 * Tab positions are fixed: 0 MainCircle, 1 MainOnline, 2 MainDiscovery, 3 MainSetting, tagged
	 * "i_0" to "i_3"; switchModeActivity's 0..3 range depends on these four.
	 */
	private void setTabIntent() {
		mTabHost.clearAllTabs();
		SuperViewHost.TabSpec usrAc = null;
		for (int i = 0; i < 4; i++) {
			switch (i) {
			case 0:
				usrAc = mTabHost.newTabSpec(TabHostTabName + i);
				usrAc.setContent(MainCircle.class);
				break;

			case 1:
				usrAc = mTabHost.newTabSpec(TabHostTabName + i);
				usrAc.setContent(MainOnline.class);
				break;

			case 2:
				usrAc = mTabHost.newTabSpec(TabHostTabName + i);
				usrAc.setContent(MainDiscovery.class);
				break;

			case 3:
				usrAc = mTabHost.newTabSpec(TabHostTabName + i);
				usrAc.setContent(MainSetting.class);
				break;
			}

			mTabHost.addTab(usrAc);
		}
	}

	/**
	 * Out-of-range ids fall back to the first tab, so -1 or 7 both select tab 0. mLastIndex is
	 * updated even when the tab is already current. Returns true only when the tab changed and the
	 * bar focus was moved.
	 */
	boolean switchModeActivity(int id, boolean FocusToIndex) {
		if (id < 0 || id > 3)
			id = 0;
		try {

			mLastIndex = id;

			if (mTabHost.getCurrentTab() != id) {
				mTabHost.setCurrentTab(id);

				if (FocusToIndex) {
					mTabBar.SetFocusToIndex(id);
					return true;
				}
			}
		} catch (Exception e) {
			AppLogs.PrintException(e);
		}

		return false;
	}

	public void switchModeActivity(int id) {
		switchModeActivity(id, false);
	}

	/**
	 * Static so that any screen can prompt; confirming clears all tracked activities and exits the
	 * application.
	 */
	public static void quitApp(Context context) {
		DialogSelectDialogs dialogs = new DialogSelectDialogs(context);
		dialogs.setTitle(R.string.diao_title_string);
		dialogs.setMessage(R.string.app_exit_string);
		dialogs.setCancelable(true);
		dialogs.setButtonProperty(SystemEnum.DialogType.ok_cancel, new DialogSelectDialogs.IDialogsCallBack() {
			@Override
			public void EventActivated(SystemEnum.DialogPick which, DialogSelectDialogs cmd, Object arg1, Object arg2) {
				if (which.equals(SystemEnum.DialogPick.ok)) {
					ScreenManager.getScreenManager().clearActivity(true);
					AppSetting.ThisApplication.ExitApp();
				}
			}
		});

		dialogs.show();
	}

	@Override
	protected void onPause() {
		mActivityIsRunning = ActivityStatus.Paused;
		super.onPause();
	}

	@Override
	protected void onStop() {
		mActivityIsRunning = ActivityStatus.Stoped;
		super.onStop();
	}

	@Override
	public void finish() {
		mActivityIsRunning = ActivityStatus.Killed;

		// Unregistered here as well as in onDestroy; nulling the field stops the second path from
		// unregistering again.
		if (m_tabHostReceiver != null) {
			unregisterReceiver(m_tabHostReceiver);
			m_tabHostReceiver = null;
		}

		super.finish();
	}

	@Override
	protected void onDestroy() {
		if (m_tabHostReceiver != null) {
			unregisterReceiver(m_tabHostReceiver);
			m_tabHostReceiver = null;
		}

		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the static mLastIndex, which onCreate reads back into saveStateModel.
		outState.putInt(TabHostTabName, mLastIndex);

		super.onSaveInstanceState(outState);
	}

	/**
	 * Dispatches on the "nofince" extra: -1000 shows the "msg" text, 509 switches to the "type"
	 * tab (an invalid value gives tab 0), 506 prompts to exit when "ui_tag" is 1, 511 and 508
	 * return to login with error 1 or 2, and 513 schedules a tip check. Other codes are ignored.
	 */
	class MTR extends BRExt {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (BRExt.gMainTabAction.equals(intent.getAction())) {

				int errorCode = intent.getIntExtra("nofince", -1);
				switch (errorCode) {
				case -1000:
					String unLoadMsg = intent.getStringExtra("msg");
					AppTool.showTip(MainTabUI.this, unLoadMsg);
					break;
				case 509:
					int builder_index = intent.getIntExtra("type", -1);
					switchModeActivity(builder_index, true);
					break;
				case 506:
					int ui_tag_index = intent.getIntExtra("ui_tag", -1);
					if (ui_tag_index == 1)
						quitApp(AppSetting.ThisMainTab);
					break;
				case 511:
					defaultLoadActivity(1);
					break;
				case 513:
					MainHandler.sendEmptyMessageDelayed(5, 1500);
					break;
				case 508:
					defaultLoadActivity(2);
					break;
				}
			}

		}

	}

	/**
	 * Message codes: 1 shows msg.obj in an OK dialog over the current activity, 2 opens
	 * AppPreview, 4 shows the main tabs, 5 checks system tips, 6 loads login after registration, 7
	 * runs the login decision, and 200 shows msg.obj as a toast. Messages 1 and 200 need a
	 * non-null obj. Built without a Looper argument, the handler runs on the thread that creates
	 * the activity.
	 */
	public Handler MainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Object current = ScreenManager.getScreenManager().currentActivity();
				DialogSelectDialogs dialog = new DialogSelectDialogs(
						current != null ? (Context) current : AppSetting.ThisMainTab);
				String msgs = msg.obj.toString();
				dialog.setMessage(msgs);
				dialog.setButtonProperty(SystemEnum.DialogType.ok);
				dialog.show();

				break;
			case 2:
				Intent intent = new Intent();
				intent.setClass(MainTabUI.this, AppPreview.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case 4:
				// 显示主界面
				loginGoMainViewShow();

				break;
			case 5:
				// 接受消息 检测系统公告
				if (mActivityIsRunning != ActivityStatus.Runing)
					break;
				if (mShowSystemTips)
					break;

				// No tip is shown over the login page; returning here also skips
				// super.handleMessage.
				if (UiLogin.class.getName().equals(mTabHost.getCurrentTabTag()))
					return;

				if (AppData.checkShowSystemTip()) {
					SystemTipInfo info = ActionServerHelper.parseSystemTips(null, true);
					// Only a tip with a positive id is shown; that id is stored through
					// AppData.setShowSystemTipDay before the dialog opens.
					if (info != null && info.m_id > 0) {
						mShowSystemTips = true;
						m_showAppPreviewCallBack = false;
						AppData.setShowSystemTipDay(info.m_id);
						DialogSystemTip dias = new DialogSystemTip(MainTabUI.this);
						dias.setInfo(info);
						dias.SetListener(new DialogSystemTip.ISystemTipShowDialogs() {

							@Override
							public void EventActivated(SystemEnum.DialogPick pick, DialogSystemTip obj) {
								// OK opens the tip's link if it has one; any choice clears
								// mShowSystemTips so later tips can appear.
								if (pick == SystemEnum.DialogPick.ok) {
									SystemTipInfo info = obj.getInfo();
									if (info != null && info.m_links != null) {
										TextTagContextListener.ServerTagConvertUrlTag(MainTabUI.this,
												info.m_links, true, null);
									}
								}

								mShowSystemTips = false;
							}

						});
						dias.show();
						MyRingAudio.instance().vibration();
						return;
					}
				}

				break;
			case 6:
				// 注册界面返回后 加载登录界面
				defaultLoadActivity(0);
				m_createUiIndex = 2;

				break;
			case 7:
				// Registered before the login branch so that broadcasts are handled whichever
				// branch follows.
				MainTabUI.this.setReceiver();
				if (LoginUserSession.CheckUserLogin( )) {
					// 自动登录
					FastLoginSuccess(saveStateModel);

				} else {

					// Result 1 continues as logged in, 0 and 2 load the login page, and -1 opens
					// registration; any other value leaves the screen unchanged.
					int rest = LoginUserSession.FastLogin(false, true, true);
					switch (rest) {
					case 1:
						// 自动登录
						FastLoginSuccess(saveStateModel);
						return;

					case 0:
						defaultLoadActivity(0);
						m_createUiIndex = 2;
						break;

					case -1:
						// 注册
						userRegister();
						break;

					case 2:
						defaultLoadActivity(0);
						m_createUiIndex = 2;
						break;
					}

				}
				break;

			case 200:
				Toast.makeText(MainTabUI.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;

			}

			super.handleMessage(msg);
		};

	};

}
