/*
 * Runs the login screen: onCreate reads the "error" extra, loads the last stored account from
 * DB_MyUsers and fills the username and password fields before showing the form. The login button
 * checks the input, the channel's consent rules and the network, then calls Login, which runs
 * UserLoginUtil on a background thread and reports through LoginCallBack. On success LoginSuccess
 * saves the account and, on a second thread, may restore or upload a remote data backup. It then
 * posts to LoginHandler, which opens the main tab. m_thisLoginUser, m_thisLoginPass and
 * m_db_dBUserInfo are shared between the UI code and these worker threads.
 */
package com.calleren.myapp.appUi.activity;

import android.app.AlertDialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drake.statusbar.StatusBarKt;
import com.hzy.libp7zip.P7ZipApi;
import com.platform.codes.PlatformManager;
import com.platform.codes.events.SimpleCallBack;
import com.platform.codes.libs.DateTimerUtil;
import com.platform.codes.libs.StringUtil;
import com.platform.codes.network.FileDownloader;
import com.platform.codes.network.NetState;
import com.calleren.myapp.R;
import com.calleren.myapp.appBase.AppData;
import com.calleren.myapp.appBase.AppSetting;
import com.calleren.myapp.appBase.LoginUserSession;
import com.calleren.myapp.appBase.ScreenManager;
import com.calleren.myapp.appDb.DB_BlackList;
import com.calleren.myapp.appDb.DB_CallDetailRecord;
import com.calleren.myapp.appDb.DB_FollowedList;
import com.calleren.myapp.appDb.DB_InvitationRecord;
import com.calleren.myapp.appDb.DB_MarkList;
import com.calleren.myapp.appDb.DB_MyUsers;
import com.calleren.myapp.appDb.DB_RemoteDataBackup;
import com.calleren.myapp.appNetwork.HttpInterfaceUri;
import com.calleren.myapp.appNetwork.RequestCallBackInfo;
import com.calleren.myapp.appNetwork.UserLoginUtil;
import com.calleren.myapp.appUi.view.ApiBaseView;
import com.calleren.myapp.appUi.view.ViewInstance;
import com.calleren.myapp.appUi.view.ViewIntent;
import com.calleren.myapp.appUi.view.ViewType;
import com.calleren.myapp.platform.GloadReceiver;
import com.calleren.myapp.tools.AppTool;
import com.calleren.myapp.tools.Function;
import com.calleren.myapp.tools.MediaManager;
import com.calleren.myapp.tools.MenuInfoManager;
import com.calleren.myapp.tools.SystemEnum;
import com.calleren.myapp.tools.lib.AppLogs;
import com.calleren.myapp.tools.lib.MyThread;
import com.calleren.myapp.tools.lib.OperateJson;
import com.calleren.myapp.widget.dialogs.DialogSelectDialogs;

import java.io.File;

public class UiLogin extends ApiBaseView
{
	public UiLogin(BaseActivity context)
	{
		super(context);
	}
	/**
	 * Set in onCreate and cleared in both onDestroy and onFinish, so it holds this screen only
	 * while it is alive.
	 */
	public static UiLogin g_userLoginIns=null;
	private Button m_btn_ok;
	private EditText m_et_passView;
	private EditText m_et_usernameView;
	private ImageButton m_ibtn_deletePassword;
	private ImageButton m_ibtn_deleteUsername;
	/**
	 * Guards LoginCallBack tag 1 so LoginSuccess runs at most once per instance; the worker in
	 * LoginSuccess also sets it.
	 */
	private boolean m_isLoaded = false;
	private LinearLayout m_tv_textLoading;
	private RelativeLayout m_lly_loginMaim;
	private TextView m_tv_labelForget;
	CheckBox m_agree_protocol;
	ImageView m_iv_forgetPassword;
	TextView mTvAgreement;
	/**
	 * Set only when message 10 starts a login with an account passed in; it makes the LoginSuccess
	 * worker post message 4 instead of 5.
	 */
	private boolean m_regSuccessComOn = false;
	DB_MyUsers m_db_User;
	/**
	 * The stored account row, or null when none is known; null makes LoginSuccess insert a new row
	 * rather than update one.
	 */
	DB_MyUsers.MyUsersInfo m_db_dBUserInfo = null;
	/**
	 * Minimum input lengths for the login button: a five-character name such as "user1" is
	 * rejected before any network call.
	 */
	public final static int g_userPwdLength = 6;
	public final static int g_userNameLength = 6;
	private String m_thisLoginUser;
	private String m_thisLoginPass;

	@Override
	public void onCreate(Object savedInstanceState)
	{
		// 加载登录界面布局
		g_userLoginIns = this;
		setContentView(R.layout.ui_view_login);
		// The status bar is made white and immersive only in day mode (MODE_NIGHT_NO); in any
		// other mode it is left as it is.
		UiModeManager uiManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
		if (uiManager.getNightMode() == UiModeManager.MODE_NIGHT_NO)
			StatusBarKt.immersive(getActivity(), Color.WHITE, true);

		m_tv_textLoading = ((LinearLayout) findViewById(R.id.view_user_login_load));
		getActivity().SetActivityBackBound(null);
		// The "error" extra selects the mode: 2 shows the kick-off notice and keeps the default
		// view, 1 only keeps the default view, and 0 or missing is the normal path, which loads
		// the stored account into the session.
		int kickflag = getIntent().getIntExtra("error", 0);
		if(kickflag == 2)
		{
			m_keepViewToDefault  = true;
			showKickOff();
		}
		else
		{
			m_keepViewToDefault = kickflag == 1;
		}
		StartCheckPage();
	}

	/**
	 * Decodes the "error" extra the same way as onCreate but does not call StartCheckPage, so the
	 * fields are not filled again.
	 */
	@Override
	public void onNewIntent(Intent intent)
	{
		Intent nIntent = getIntent();
		int kickflag = nIntent.getIntExtra("error", 0);
		if(kickflag == 2)
		{
			m_keepViewToDefault = true;
			showKickOff();
		}
		else
		{
			m_keepViewToDefault = kickflag == 1;
		}
		super.onNewIntent(intent);
	}

	/**
	 * Uses the shared dialog from GetDialogs with a single OK button and no callback, so closing
	 * it does nothing else.
	 */
	void showKickOff()
	{
		GetDialogs().setMessage(R.string.user_login_kill_tip);
		GetDialogs().setButtonProperty(SystemEnum.DialogType.ok, null);
		GetDialogs().show();
	}

	/**
	 * Creates the DB_MyUsers helper on first use and reads the stored account. Only the normal
	 * path copies it into LoginUserSession. Both paths end in AutoStartLogin, which binds the
	 * views, so they must not be touched before this call.
	 */
	private void StartCheckPage()
	{
		if(m_db_User == null)
		{
			m_db_User = new DB_MyUsers();
		}
		// May return null when no account is stored; AutoStartLogin and LoginSuccess both handle
		// that case.
		m_db_dBUserInfo = m_db_User.getUserInfo(null, false);
		if(m_keepViewToDefault)
		{
			AutoStartLogin(m_db_dBUserInfo);
		}
		else
		{
			if(m_db_dBUserInfo != null)
			{
				LoginUserSession.SetLoginInfo(m_db_dBUserInfo);
			}
			// 自动登录
			AutoStartLogin(m_db_dBUserInfo);
		}
	}
	/**
	 * When the session has no usable credentials (name under 6 characters or empty password), the
	 * last view mode is applied again. The button is re-enabled so it does not stay disabled after
	 * the screen was left during a login.
	 */
	@Override
	public void onRestart()
	{
		if(m_et_usernameView != null)
		{
			if(LoginUserSession.userName == null ||LoginUserSession.userName.length() < g_userNameLength ||  LoginUserSession.password == null ||
			   LoginUserSession.password.length() <= 0)
			{
				// 如果用户主动退出程序，则现实登录界面
				setViewVisible(m_viewIndexModel);
			}
		}
		if(m_btn_ok != null)
		{
			m_btn_ok.setEnabled(true);
		}
		super.onRestart();
	}

	/**
	 * 0 hides both panels, 1 shows the loading panel and 2 shows the login form; setViewVisible
	 * treats any value other than 0 and 1 as 2.
	 */
	int m_viewIndexModel = 0;
	private void setViewVisible(int viewModel)
	{
		setViewVisible(viewModel, 0);
	}
	private boolean m_keepViewToDefault = false;
	/**
	 * With muteUp 0 the form focuses the username and toggles the soft keyboard; any other value
	 * shows the form without touching the keyboard. Calling this before initConView leaves
	 * m_lly_loginMaim null; the exception is caught and logged instead of crashing.
	 */
	private void setViewVisible(int viewModel, int muteUp)
	{
		try
		{
			if(viewModel == 0)
			{
				m_viewIndexModel = 0;
				m_tv_textLoading.setVisibility(View.GONE);
				m_lly_loginMaim.setVisibility(View.GONE);
			}
			else if(viewModel == 1)
			{
				m_viewIndexModel = 1;
				m_lly_loginMaim.setVisibility(View.GONE);
				m_tv_textLoading.setVisibility(View.VISIBLE);
			}
			else
			{
				// 登录框
				m_viewIndexModel = 2;
				m_tv_textLoading.setVisibility(View.GONE);
				m_lly_loginMaim.setVisibility(View.VISIBLE);
				if(muteUp == 0)
				{
					m_et_usernameView.requestFocus(); // 获取焦点
					InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					mgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
		catch (Exception e)
		{
			AppLogs.PrintException(e);
		}
	}
	/**
	 * Binds the views and must run before SetViewListener and setViewVisible, which use these
	 * fields. Both delete icons start hidden.
	 */
	private void initConView()
	{
		// 创建菜单
		MenuInfoManager.createPubilicMenu(getMenuManager(), false);
		// ---------------------绑定控件事件----------------------------------//
		m_lly_loginMaim = (RelativeLayout) findViewById(R.id.view_user_login_main_layout);// 用户登录界面
		m_ibtn_deleteUsername = (ImageButton) findViewById(R.id.view_user_login_username_delete);
		m_ibtn_deleteUsername.setVisibility(View.GONE);
		m_ibtn_deletePassword = (ImageButton) findViewById(R.id.view_user_login_pwd_delete);
		m_ibtn_deletePassword.setVisibility(View.GONE);
		m_et_passView = (EditText) findViewById(R.id.view_user_login_pwd);
		m_et_usernameView = (EditText) findViewById(R.id.view_user_login_username);
		mTvAgreement = (TextView) findViewById(R.id.reg_read_link);
		m_agree_protocol = (CheckBox) findViewById(R.id.reg_agree_protocol);
		// The agreement box is pre-checked only outside channel 201805 and only when the stored
		// privacy flag is 1; on channel 201805 the user must always tick it.
		m_agree_protocol.setChecked(LoginUserSession.getAppChannelId() != 201805 && AppData.getAgreeToPrivacy() == 1);
		m_iv_forgetPassword = (ImageView) findViewById(R.id.view_user_login_lock_image);
		m_tv_labelForget = (TextView) findViewById(R.id.view_user_login_lock_text);
		m_btn_ok = (Button) findViewById(R.id.view_user_login_goto_login);
		// Prefills from the session; AutoStartLogin may overwrite this with the stored account.
		if (LoginUserSession.userName != null && !LoginUserSession.userName.isEmpty())
		{
			m_et_usernameView.setText(LoginUserSession.userName);
		}
	}
	/**
	 * All clickable views share onclickListener, which switches on the view id. The text and focus
	 * listeners keep each delete icon in step with its field.
	 */
	private void SetViewListener()
	{
		// 设置事件
		m_ibtn_deleteUsername.setOnClickListener(onclickListener);
		m_ibtn_deletePassword.setOnClickListener(onclickListener);
		m_iv_forgetPassword.setOnClickListener(onclickListener);
		m_tv_labelForget.setOnClickListener(onclickListener);
		findViewById(R.id.view_user_login_help).setOnClickListener(onclickListener);
		findViewById(R.id.ui_login_go_reg1).setOnClickListener(onclickListener);
		findViewById(R.id.ui_login_go_reg2).setOnClickListener(onclickListener);
		mTvAgreement.setOnClickListener(onclickListener);
		m_btn_ok.setOnClickListener(onclickListener);
		// The icon shows while the field holds any text, spaces included, and hides when it is
		// cleared.
		m_et_passView.addTextChangedListener(new TextWatcher()
			{
				@Override
				public void afterTextChanged(Editable s)
				{
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{
				}
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
					if(s != null && !"".contentEquals(s))
					{
						m_ibtn_deletePassword.setVisibility(View.VISIBLE);
					}
					else
					{
						m_ibtn_deletePassword.setVisibility(View.GONE);
					}
				}
			});
		// On focus the icon depends on the trimmed text, so a field holding only spaces shows no
		// icon; losing focus always hides it.
		m_et_passView.setOnFocusChangeListener(new View.OnFocusChangeListener()
			{
				@Override
				public void onFocusChange(View v, boolean hasFocus)
				{
					if(hasFocus)
					{
						String str = m_et_passView.getText().toString().trim();
						if(!str.isEmpty())
						{
							m_ibtn_deletePassword.setVisibility(View.VISIBLE);
						}
						else
						{
							m_ibtn_deletePassword.setVisibility(View.GONE);
						}
					}
					else
					{
						m_ibtn_deletePassword.setVisibility(View.GONE);
					}
				}
			});
		m_et_usernameView.addTextChangedListener(new TextWatcher()
			{
				@Override
				public void afterTextChanged(Editable s)
				{
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{
				}
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
					if(s != null && !"".contentEquals(s))
					{
						m_ibtn_deleteUsername.setVisibility(View.VISIBLE);
					}
					else
					{
						m_ibtn_deleteUsername.setVisibility(View.GONE);
					}
				}
			});
		m_et_usernameView.setOnFocusChangeListener(new View.OnFocusChangeListener()
			{
				@Override
				public void onFocusChange(View v, boolean hasFocus)
				{
					if(hasFocus)
					{
						String str = m_et_usernameView.getText().toString().trim();
						if(!str.isEmpty())
						{
							m_ibtn_deleteUsername.setVisibility(View.VISIBLE);
						}
						else
						{
							m_ibtn_deleteUsername.setVisibility(View.GONE);
						}
					}
					else
					{
						m_ibtn_deleteUsername.setVisibility(View.GONE);
					}
				}
			});
	}
	// 事件监听
	private View.OnClickListener onclickListener = new View.OnClickListener()
	{
		// 事件触发
		@Override
		public void onClick(View v)
		{
			// Dispatches by view id; ids without a case are ignored.
			switch (v.getId())
			{
				// Shows the terms in a WebView inside a dialog. Agree and disagree post messages 7
				// and 8 to LoginHandler, which change the checkbox only outside channel 201805.
				case R.id.reg_read_link:
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.alert_dialog);
						final View layout = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.widget_dialog_privacy, null);
						TextView v1 = (TextView) layout.findViewById(R.id.textView11);
						v1.setText(R.string.reg_read_server_info);
						WebView wv = (WebView) layout.findViewById(R.id.web_privacy);
						wv.setWebViewClient(new WebViewClient());
						wv.loadUrl(HttpInterfaceUri.UserServerInfo());
						builder.setView(layout);
						builder.setPositiveButton(R.string.privacy_agree, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									LoginHandler.sendEmptyMessage(7);
								}
							});
						builder.setNegativeButton(R.string.privacy_notagree, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									LoginHandler.sendEmptyMessage(8);
								}
							});
						builder.show();
						break;
					}
				case R.id.ui_login_go_reg1:
				case R.id.ui_login_go_reg2:
					AppTool.forwardTarget(getContext(), UiRegister.class);
					break;
				case R.id.view_user_login_username_delete:
					// 点击事件,清空文本框
					m_et_usernameView.setText("");
					m_ibtn_deleteUsername.setVisibility(View.GONE);
					break;
				case R.id.view_user_login_pwd_delete:
					m_et_passView.setText("");
					m_ibtn_deletePassword.setVisibility(View.GONE);
					break;
				case R.id.view_user_login_lock_image:
				case R.id.view_user_login_lock_text:
					// 默认发送到修改密码验证界面
					ViewInstance.StartActivity(ViewType.VGetPwd, getContext(), null);
					break;
				// Manual login: hide the keyboard, read and check the input, apply channel
				// 201805's consent rules, then log in or ask for a network.
				case R.id.view_user_login_goto_login:
					{
						/**验证用户名 ------- 开始*/
						// 实例化输入法控件
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						View view = getActivity().getCurrentFocus();
						if (view != null)
						{
							imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);// 隐藏输入法
						}

						// The name is checked first, then the password, and each failure shows a
						// tip and stops. For example, name "user01" with password "12345" passes
						// the name check but fails the 6-character password check.
						m_thisLoginUser = m_et_usernameView.getText().toString();
						m_thisLoginPass = m_et_passView.getText().toString();
						// 判断用户名是否符合业务需求
						if (m_thisLoginUser == null || m_thisLoginUser.isEmpty() || m_thisLoginUser.length() < g_userNameLength)
						{
							AppTool.showTip(getContext(), Function.GetResourcesString(R.string.user_login_username_error));
							return;
						}
						else if (m_thisLoginPass.length() < g_userPwdLength)
						{
							AppTool.showTip(getContext(), Function.GetResourcesString(R.string.user_login_pwd_error));
							return;
						}
						// On channel 201805 the agreement box must be ticked, or a toast stops the
						// login.
						if(LoginUserSession.getAppChannelId() == 201805 && !m_agree_protocol.isChecked())
						{
							GetToast(false).SetShowText(R.string.reg_read_server_check).Show();
							return;
						}
						// 华为渠道
						if(LoginUserSession.getAppChannelId() == 201805 && AppData.getAgreeToBackend() == -1)
						{
							// Shown while the background permission has never been answered (-1).
							// OK stores 1 and calls addAiveAlarmForHuawei, cancel stores 0, and
							// the login then goes on after either answer.
							DialogSelectDialogs de = new DialogSelectDialogs(getContext());
							de.setMessage(R.string.right_request_backend);
							de.setButtonText(R.string.right_button_ok, R.string.right_button_no);
							de.setButtonProperty(SystemEnum.DialogType.ok_cancel, new com.calleren.myapp.widget.dialogs.DialogSelectDialogs.IDialogsCallBack()
									{
										@Override
										public void EventActivated(com.calleren.myapp.tools.SystemEnum.DialogPick pick, com.calleren.myapp.widget.dialogs.DialogSelectDialogs dialogs, Object obj, Object recall_data)
										{
											if(pick.equals(SystemEnum.DialogPick.ok))
											{
												AppData.setAgreeToBackend(1);
												AppSetting.ThisApplication.addAiveAlarmForHuawei();
											}
											else if(pick.equals(SystemEnum.DialogPick.cancel))
											{
												AppData.setAgreeToBackend(0);
											}
											if(NetState.CheckNetConnection())
											{
												// The button is disabled and the loading panel shown
												// before Login so a second tap cannot start a second
												// login; LoginCallBack failures or LoginHandler 4/5
												// enable it again.
												m_btn_ok.setEnabled(false);
												setViewVisible(1);
												Login(false);
											}
											else
											{
												setNet();
											}
										}
									});
							de.show();
						}
						else
						{
							// 正常登录
							if(NetState.CheckNetConnection())
							{
								// Same sequence as the consent callback, for when no consent
								// question is needed.
								m_btn_ok.setEnabled(false);
								setViewVisible(1);
								Login(false);
							}
							else
							{
								setNet();
							}
						}
						break;
					}
				case R.id.view_user_login_help:
					{
						// Help needs a network; without one the settings prompt is shown and the
						// click stops here.
						if(!NetState.CheckNetConnection())
						{
							AppTool.ShowNetMissToSetting(getContext());
							return;
						}
						Intent intent = ViewIntent.View_ReadView(1);
						ViewInstance.StartActivity(ViewType.VReadData, getContext(), intent);
						break;
					}
				default:
					break;
			}
		}
	};

	/**
	 * Binds the views and listeners, fills the fields and shows the form without the keyboard; it
	 * does not start a login itself.
	 */
	private void AutoStartLogin(DB_MyUsers.MyUsersInfo uInfo)
	{
		initConView();
		SetViewListener();
		// The normal path fills from the m_db_dBUserInfo field, not from uInfo. The default-view
		// path prefers the session credentials and falls back to uInfo.
		if(!m_keepViewToDefault)
		{
			// 如果之前登录过
			if(m_db_dBUserInfo != null)
			{
				if(m_et_usernameView != null && m_db_dBUserInfo.loginUserName != null)
				{
					m_et_usernameView.setText(m_db_dBUserInfo.loginUserName);
				}
				if(m_et_passView != null && m_db_dBUserInfo.userPassword != null)
				{
					m_et_passView.setText(m_db_dBUserInfo.userPassword);
				}
			}
			// 直接进入登录界面
			setViewVisible(2, 1);
		}
		else
		{
			if(LoginUserSession.userName != null && !LoginUserSession.userName.isEmpty())
			{
				if(m_et_usernameView != null)
				{
					m_et_usernameView.setText(LoginUserSession.userName);
				}
				if(m_et_passView != null)
				{
					m_et_passView.setText(LoginUserSession.password);
				}
			}
			else if(uInfo != null)
			{
				// 如果之前登录过
				if(m_et_usernameView != null)
				{
					m_et_usernameView.setText(uInfo.loginUserName);
				}
				if(m_et_passView != null)
				{
					m_et_passView.setText(uInfo.userPassword);
				}
			}
			setViewVisible(2, 1);
		}
		// Setting text above fires the TextWatchers, which show the delete icons, so they are
		// hidden again here.
		m_ibtn_deletePassword.setVisibility(View.GONE);
		m_ibtn_deleteUsername.setVisibility(View.GONE);
	}
	/**
	 * Network-settings prompt used when a login finds no connection.
	 */
	private void setNet()
	{
		// 设置网络返回事件
		AppTool.ShowNetMissToSetting(getActivity(), new SimpleCallBack()
			{
				@Override
				public void callback(int tag, Object obj)
				{
					// If the user picks OK the view is left unchanged; any other result brings
					// back the form without the keyboard.
					if(SystemEnum.DialogPick.ok.equals(obj))
					{
						return;
					}
					setViewVisible(2, 1);
				}
			}, 1);
	}
	/**
	 * 登录控制， 点击登录按钮和自动登陆
	 */
	SimpleCallBack LoginCallBack = new SimpleCallBack()
	{
		// Result of UserLoginUtil.login: tag 1 is success, 2 and 4 are failures carrying a server
		// message, and 3 is a timeout. Every failure path destroys the UserLoginUtil instance,
		// returns to the form, re-enables the button and shows the shared dialog.
		@Override
		public void callback(int tag, Object obj)
		{
			// 服务器响应
			switch (tag)
			{
				// m_isLoaded keeps a repeated success report from running LoginSuccess twice. The
				// account from UserLoginUtil replaces the stored one only when it is non-null.
				case 1:
					// 登录成功
					if(!m_isLoaded)
					{
						if(UserLoginUtil.getInstance().getUserInfo() != null)
						{
							m_db_dBUserInfo = UserLoginUtil.getInstance().getUserInfo();
						}
						// 成功之后的跳转
						m_isLoaded = true;
						LoginSuccess();
					}
					break;
				// Destroying the instance here lets the next Login create a fresh one with
				// CreateInstance.
				case 2:
				case 4:
					// 登录失败
					UserLoginUtil.Destroy();
					setViewVisible(2, 1);
					m_btn_ok.setEnabled(true);
					GetDialogs().cancel();
					DialogSelectDialogs dialog = GetDialogs();
					dialog.setTitle(R.string.diao_title_string);
					dialog.setDialogIco(SystemEnum.DialogsIco.Logo);
					dialog.setCancelable(true);
					dialog.setButtonProperty(SystemEnum.DialogType.ok, null);
					// A null obj shows the timeout text, an empty string shows the generic
					// response text, and anything else shows the server's own text.
					if(obj == null)
					{
						dialog.setMessage(R.string.http_network_timeout);
					}
					else
					{
						dialog.setMessage(StringUtil.StringEmpty(obj.toString()) ? Function.GetResourcesString(R.string.http_network_response) : obj.toString());
					}
					dialog.show();
					break;
				// Same recovery as the failure case, but always with the timeout message.
				case 3:
					// 登陆超时
					UserLoginUtil.Destroy();
					setViewVisible(2, 1);
					m_btn_ok.setEnabled(true);
					GetDialogs().cancel();
					DialogSelectDialogs dialog_1 = GetDialogs();
					dialog_1.setTitle(R.string.diao_title_string);
					dialog_1.setDialogIco(SystemEnum.DialogsIco.Logo);
					dialog_1.setCancelable(true);
					dialog_1.setButtonProperty(SystemEnum.DialogType.ok, null);
					dialog_1.setMessage(R.string.http_network_timeout);
					dialog_1.show();
					break;
			}
		}
	};

	/**
	 * Messages: 2 toggles the keyboard, 4 and 5 open the main page, 6 rebuilds the form, 7 and 8
	 * set the agreement box, and 10 logs in with an account passed in msg.obj.
	 */
	public Handler LoginHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 2:
					// 激活输入法
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					break;
				case 4:
				case 5:
					m_btn_ok.setEnabled(true);
					toMainPage();
					break;
				case 6:
					// 开始自动登录
					AutoStartLogin(null);
					break;
					case 7:
						if(LoginUserSession.getAppChannelId() != 201805) {
							m_agree_protocol.setChecked(true);
						}
						break;
						case 8:
							if(LoginUserSession.getAppChannelId() != 201805) {
								m_agree_protocol.setChecked(false);
							}
							break;
				// Fills both the fields and m_thisLoginUser/m_thisLoginPass, because the Login
				// worker reads those fields and not the views.
				case 10:
					if (msg.obj != null)
					{
						m_db_dBUserInfo = (DB_MyUsers.MyUsersInfo) msg.obj;
						if (m_db_dBUserInfo != null)
						{
							m_et_usernameView.setText(m_db_dBUserInfo.loginUserName);
							m_et_passView.setText(m_db_dBUserInfo.userPassword);
							m_thisLoginUser = m_db_dBUserInfo.loginUserName;
							m_thisLoginPass = m_db_dBUserInfo.userPassword;

							// 执行登陆
							if (NetState.CheckNetConnection())
							{
								// Runs only with a network; without one the form is shown again,
								// leaving the button enabled.
								m_regSuccessComOn = true;
								m_btn_ok.setEnabled(false);
								setViewVisible(1);
								if(LoginUserSession.getAppChannelId() == 201805 && AppData.getAgreeToBackend() == -1)
								{
									DialogSelectDialogs de = new DialogSelectDialogs(getContext());
									de.setMessage(R.string.right_request_backend);
									de.setButtonText(R.string.right_button_ok, R.string.right_button_no);
									de.setButtonProperty(SystemEnum.DialogType.ok_cancel, new com.calleren.myapp.widget.dialogs.DialogSelectDialogs.IDialogsCallBack()
											{
												@Override
												public void EventActivated(com.calleren.myapp.tools.SystemEnum.DialogPick pick, com.calleren.myapp.widget.dialogs.DialogSelectDialogs dialogs, Object obj, Object recall_data)
												{
													if(pick.equals(SystemEnum.DialogPick.ok))
													{
														AppData.setAgreeToBackend(1);
														AppSetting.ThisApplication.addAiveAlarmForHuawei();
													}
													else if(pick.equals(SystemEnum.DialogPick.cancel))
													{
														AppData.setAgreeToBackend(0);
													}
													// Logs in as an automatic login whichever button was
													// picked, using m_db_dBUserInfo loaded above.
													Login(true);
												}
											});
									de.show();
								}
								else
								{
									Login(true);
								}
							}
							else
							{
								setViewVisible(2, 1);
							}
						}
					}

					break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back sends the app to the home screen instead of closing the login screen; Menu opens
		// the app menu.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			MenuInfoManager.GoToDesk();
			return true;
		}
		else if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			// 弹出菜单
			getMenuManager().show(true);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 登陆系统
	 */
	public void Login(boolean isAutoLogin)
	{
		// In the default-view modes (error 1 or 2) the other activities are cleared through
		// ScreenManager before logging in.
		if(m_keepViewToDefault)
		{
			ScreenManager.getScreenManager().clearActivity(true, false);
		}
		// Registers LoginCallBack as the receiver of the result; it must run before the thread
		// calls getInstance.
		UserLoginUtil.CreateInstance(true, LoginCallBack);
		// An automatic login loads the stored account into UserLoginUtil first. A manual login
		// with no stored account waits 2500 ms before the request. The worker uses whatever
		// m_thisLoginUser and m_thisLoginPass hold when it runs.
		new Thread(() -> {

				if (isAutoLogin)
				{
					// 装载信息
					UserLoginUtil.getInstance().setUserInfo(m_db_dBUserInfo);
				}
				else if (m_db_dBUserInfo == null)
				{
					/**
					 * 让页面跳转不是那么的跳 防止手机反应过激，如手机体验不好，请去除此代码
					 */
					SystemClock.sleep(2500);
				}
				// 进行登录
				UserLoginUtil.getInstance().login(isAutoLogin, m_thisLoginUser, m_thisLoginPass, false);

		}).start();
	}

	/**
	 * 登陆成功后进行的一系列处理
	 */
	void LoginSuccess()
	{
		// 设置 登录按钮可操作
		if(m_btn_ok != null)
		{
			// Called from LoginCallBack tag 1. The button is enabled again before the slow
			// database and backup work starts on another thread.
			m_btn_ok.setEnabled(true);
		}
		// 是否换了用户登录
		boolean isEditUser = true;
		// isEditUser becomes false only when the session already has a non-empty name equal to the
		// typed one. For example, session "user01" with "user01" typed gives false, while "user02"
		// typed gives true.
		if (!StringUtil.StringEmpty(LoginUserSession.userName) && (StringUtil.StringEmpty(LoginUserSession.userName) || LoginUserSession.userName.equals(m_thisLoginUser)))
		{
			isEditUser = false;
		}
		if (m_db_dBUserInfo != null)
		{
			// A stored row whose name is empty or differs from the logged-in name is dropped, so
			// the worker inserts a new row.
			if (StringUtil.StringEmpty(m_db_dBUserInfo.loginUserName) || !UserLoginUtil.getInstance().loginUserName.equals(m_db_dBUserInfo.loginUserName))
			{
				// 更改了用户名
				m_db_dBUserInfo = null;
			}
		}
		// The session takes its credentials from UserLoginUtil; the worker then writes them to the
		// database.
		LoginUserSession.userName = UserLoginUtil.getInstance().loginUserName;
		LoginUserSession.password = UserLoginUtil.getInstance().loginUserPass;
		// ------------------------------
		MyThread thread = new MyThread()
		{
			// Tag1 carries isEditUser into the thread, which saves the account, syncs the backup
			// and then hands control back through LoginHandler.
			@Override
			public void run()
			{
				m_isLoaded = true;
				GloadReceiver.IsBootRunAppModel = 3;
				boolean editUser = (boolean) Tag1;
				try
				{
					DB_MyUsers.MyUsersInfo user = null;
					if (m_db_User == null)
					{
						m_db_User = new DB_MyUsers();
					}
					// 0 means a new row, written by logUser with the current time; 1 means the
					// existing row, written by InsertUser and followed by updateLastLoginTime.
					int logStatus = 0;// 未找到
					if (m_db_dBUserInfo == null)
					{
						m_db_dBUserInfo = new DB_MyUsers.MyUsersInfo();
						logStatus = 0;// 插入
					}
					else
					{
						logStatus = 1;// 更新
					}
					// The row always gets the session's credentials, id and token, with automatic
					// login and saved password turned on.
					m_db_dBUserInfo.loginUserName = LoginUserSession.userName;
					m_db_dBUserInfo.userPassword = LoginUserSession.password;
					m_db_dBUserInfo.userID = LoginUserSession.userId;
					m_db_dBUserInfo.userToken = LoginUserSession.userToken;
					m_db_dBUserInfo.isAutoLogin = true;
					m_db_dBUserInfo.isSavePassword = true;
					if (logStatus == 0)
					{
						// 插入数据
						m_db_dBUserInfo.lastLoginTime = DateTimerUtil.GetFormatDateTime();
						m_db_User.logUser(m_db_dBUserInfo);
					}
					else
					{
						m_db_User.InsertUser(m_db_dBUserInfo);
						DB_MyUsers.updateLastLoginTime();// 更新登陆时间
						if (!LoginUserSession.password.equals(m_db_dBUserInfo.userPassword))
						{
							DB_MyUsers.updatePassword(LoginUserSession.password);
						}
					}
					user = m_db_dBUserInfo;// 获取登陆用户信息
					if(user != null)
					{
						LoginUserSession.SetLoginInfo(user);
					}
					// Clears the stored exit status after every successful login.
					DB_MyUsers.updateExitStatus(0);
					// Backup sync runs only when the session reports more than zero active days.
					if(LoginUserSession.getCsActiveDays() > 0)
					{
						DB_RemoteDataBackup.RDBItem rdb = DB_RemoteDataBackup.getLastRdb();
						// A server backup newer than the local pack time is downloaded and
						// restored. For example, a local packTime of 1000 with a server timestamp
						// of 1200 triggers the download.
						if(rdb.packTime < LoginUserSession.getCsTimestamp())
						{
							// 下载数据
							FileDownloader fd = new FileDownloader(PlatformManager.ServerUrl("http://files.example:8078/uploads/") + LoginUserSession.getCsUrl(), null);
							File dir = AppSetting.ThisApplication.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
							long time = DateTimerUtil.GetDateTimeStamp();
							String fileName = "rdb" + time + ".zip";
							fd.setSavePath(dir.getPath() + "/" + fileName);
							fd.downFile_NoThread();// 下载
							// The zip is saved in the documents directory as "rdb" plus the
							// current timestamp, then extracted into a folder named by the same
							// timestamp, which the five restoreData calls read.
							P7ZipApi.executeCommand("7z x " + dir.getPath() + "/" + fileName + " -o" + dir.getPath() + "/" + time + "/");
							// 调用方法比对数据
							DB_InvitationRecord.restoreData(dir.getPath() + "/" + time + "/");
							DB_BlackList.restoreData(dir.getPath() + "/" + time + "/");
							DB_CallDetailRecord.restoreData(dir.getPath() + "/" + time + "/");
							DB_FollowedList.restoreData(dir.getPath() + "/" + time + "/");
							DB_MarkList.restoreData(dir.getPath() + "/" + time + "/");
							// The extracted folder and the zip are deleted, and the server
							// timestamp is recorded as both packTime and lastUpdate, so the same
							// backup is not downloaded again.
							MediaManager.DeleteFolder(dir.getPath() + "/" + time, true);
							MediaManager.DeleteFile(dir.getPath() + "/" + fileName);
							rdb = new DB_RemoteDataBackup.RDBItem();
							rdb.lastUpdate = rdb.packTime = (long) LoginUserSession.getCsTimestamp();
							DB_RemoteDataBackup.InsertRdb(rdb);
						}
						else
						{
							// The eight add and delete counters are summed; 5 or more triggers an
							// upload. For example, invAdd 3 plus cdrDel 2 gives 5, so the tables
							// are exported.
							int num = rdb.invAdd + rdb.invDel + rdb.cdrAdd + rdb.cdrDel + rdb.flrAdd + rdb.flrDel + rdb.bltAdd + rdb.bltDel;
							if(num >= 5)
							{
								// 说明需要更新
								DB_CallDetailRecord.packData(getContext());
								DB_BlackList.packData(getContext());
								DB_FollowedList.packData(getContext());
								DB_InvitationRecord.packData(getContext());
								DB_MarkList.packData(getContext());
								String dir = getContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getPath();
								// 压缩导出的 csv 数据
								P7ZipApi.executeCommand("7z a " + dir + "/rdb.zip " + dir + "/*.csv -r");
								for(DB_InvitationRecord.IRInfo info : DB_InvitationRecord.GetAllIRWithAudio())
								{
									String s = info.audio;
									// Recording names without a "/" are treated as file names in
									// the music directory.
									if(!s.contains("/"))
									{
										s = getContext().getExternalFilesDir(Environment.DIRECTORY_MUSIC).getPath() + "/" + s;
									}
									// 把录音文件加入压缩包
									P7ZipApi.executeCommand("7z a " + dir + "/rdb.zip " + s);
								}
								// 上传压缩包，并更新登录数据
								RequestCallBackInfo requestCallBackInfo = HttpInterfaceUri.uploadRDB(dir + "/rdb.zip");
								// The new server URL and timestamp are stored only when both the
								// request and the server command succeeded; a failed upload leaves
								// the counters' record unchanged.
								if(requestCallBackInfo.RequestStatus && requestCallBackInfo.checkServerCmdStatus())
								{
									LoginUserSession.setCSUrl(OperateJson.getString(requestCallBackInfo.getServerJsonInfo(), "rdbfile", ""));
									LoginUserSession.setCSTimestamp(OperateJson.getInt(requestCallBackInfo.getServerJsonInfo(), "timestamp", 0));
									// 插入数据
									rdb = new DB_RemoteDataBackup.RDBItem();
									rdb.lastUpdate = rdb.packTime = (long) LoginUserSession.getCsTimestamp();
									DB_RemoteDataBackup.InsertRdb(rdb);
								}
								// The local rdb.zip is deleted whether or not the upload
								// succeeded.
								MediaManager.DeleteFile(dir + "/rdb.zip");
							}
						}
					}
				}
				catch (Exception e)
				{
					// Any database, download or upload error is logged and swallowed, so the login
					// still goes on to the main page.
					AppLogs.PrintException(e);
				}
				// The UserLoginUtil instance is released before control returns to the UI.
				UserLoginUtil.Destroy();
				// Posts 5 for the same user with no message-10 login, otherwise 4; LoginHandler
				// handles both the same way.
				if (!editUser && !m_regSuccessComOn)
				{
					LoginHandler.sendEmptyMessage(5);
				}
				else
				{
					LoginHandler.sendEmptyMessage(4);
				}
			}
		};
		thread.Tag1 = isEditUser;
		thread.start();
	}

	/**
	 * 跳转至首页
	 */
	private void toMainPage()
	{
		// 通知主页更新消息
		AppSetting.ThisMainTab.getMainMainBar().SetMsgNumber();
		// Needs AppSetting.ThisMainTab to be set; it refreshes the message count on the main bar
		// before switching to the main tab.
		AppSetting.ThisMainTab.loginGoToMainTab(true);
	}

	@Override
	public void onDestroy(){
		// Cleared here and in onFinish so the static field never holds a destroyed screen.
		g_userLoginIns = null;
		super.onDestroy();
	}
	@Override
	public void onFinish()
	{
		g_userLoginIns = null;
		super.onFinish();
	}
}
