/*
 * Runs a two-stage login: an account check against the server (or a stored user record for
 * auto-login), then a uLink connection whose result comes back as a broadcast. One static instance
 * holds the credentials, the uLink IDs and the callback. CreateInstance must run before login,
 * because updateLoginStatus and the receiver both read the static Instance. Results reach the
 * caller through updateLoginStatus in one of two ways: as a broadcast on the login-util action,
 * which the same receiver turns into a callback, or as a direct callback. Status codes 1 to 4 pass
 * through unchanged; any other value becomes 2.
 */
package com.calleren.myapp.appNetwork;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.platform.codes.events.EventArges;
import com.platform.codes.events.SimpleCallBack;
import com.allebex.ulss.api.YLYService;
import com.calleren.myapp.appBase.AppData;
import com.calleren.myapp.appBase.AppSetting;
import com.calleren.myapp.appBase.AppUserData;
import com.calleren.myapp.appBase.LoginUserSession;
import com.calleren.myapp.appDb.DB_MyUsers;
import com.calleren.myapp.appNetwork.server.ActionServerHelper;
import com.calleren.myapp.platform.BRExt;
import com.calleren.myapp.tools.lib.AppLogs;

/**
 * 登录帮助类
 */
public class UserLoginUtil {
    /** 是否正在登录 */
    public static boolean isLogining = false;

    /**
     * These are filled by login from the user record; ulinkLogin hands the device, app and client
     * IDs to the uLink service.
     */
    private String ulinkDevId, ulinkAppId, ulinkClientId, ulinkClientPwd;
    /** 是否从广播接收登录返回数据 */
    boolean doReceiver = false;
    /**
     * Registered in CreateInstance. It is unregistered and cleared by Destroy, or after the first
     * login-status broadcast is delivered to a non-null callback.
     */
    LoginReceiver loginReceiver = null;
    /**
     * Either supplied through setUserInfo for auto-login, or replaced by the record parsed from
     * the server after a successful account login.
     */
    DB_MyUsers.MyUsersInfo userInfo = null;
    /** 登录回调 */
    public SimpleCallBack loginCallback = null;
    /** 当前正在使用的用户,可能并非登录成功的用户 */
    public String loginUserName = null;
    public String loginUserPass = null;
    /**
     * User ID of the current login; it also keys the per-user "checkOpenServer" timestamp in
     * allLoginSuccess.
     */
    private Long uid = 0L;

    /** 是否为后台登录 */
    private Boolean loginBackground = false;
    /** 是否退出登录 */
    public static boolean isLogout = false;

    /**
     * The single live instance; CreateInstance replaces it and Destroy sets it to null.
     */
    static UserLoginUtil Instance = null;

    UserLoginUtil() {}

    public static UserLoginUtil CreateInstance(boolean isReceiver) { return CreateInstance(isReceiver, null); }

    /**
     * 创建实例
     * @param loginCallback         登录回调
     */
    public static UserLoginUtil CreateInstance(boolean isReceiver, SimpleCallBack loginCallback) {
        // Destroy unregisters any previous receiver first, so only one LoginReceiver from this
        // class is registered at a time.
        Destroy();
        Instance = new UserLoginUtil();
        Instance.doReceiver = isReceiver;
        Instance.loginCallback = loginCallback;
        // A fresh instance never has a receiver yet, so in practice one is always registered.
        if (Instance.loginReceiver == null) {
            Instance.loginReceiver = new LoginReceiver();
            // One receiver handles the uLink connection result action, and also login status
            // broadcasts when isReceiver is set.
            IntentFilter filter = new IntentFilter("com.calleren.connect.action");
            if (isReceiver) {
                filter.addAction(BRExt.gLoginUtilAction);
            }
            filter.setPriority(100);
            // From API 33 the platform call takes the export flag directly; on older releases
            // ContextCompat applies the not-exported flag.
            if (Build.VERSION.SDK_INT >= 33) {
                AppSetting.ThisApplication.registerReceiver(Instance.loginReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                ContextCompat.registerReceiver(AppSetting.ThisApplication, Instance.loginReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
            }
        }
        return getInstance();
    }

    /**
     * 设置登录用户信息
     */
    public void setUserInfo(DB_MyUsers.MyUsersInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * 获取用户信息
     */
    public DB_MyUsers.MyUsersInfo getUserInfo() {
        return this.userInfo;
    }

    /**
     * 登录
     * @param isAutoLogin    是否为自动登录
     */
    public boolean login(Boolean isAutoLogin, String userName, String userPassword, boolean background) {
        // isLogining stays true until updateLoginStatus runs, either synchronously below or later,
        // when the uLink broadcast arrives.
        isLogining = true;
        isLogout = false;
        loginBackground = background;
        loginUserName = userName;
        loginUserPass = userPassword;
        removeLoginPacket();
		// Auto-login skips the server request and relies on the record set beforehand through
		// setUserInfo; with userInfo null, the server path runs even when isAutoLogin is true.
		if (isAutoLogin && userInfo != null) {
			uid = userInfo.userID;
			// 与服务器登录一样保存 token（注册后自动登录只有这份用户信息）
			LoginUserSession.setLoginToken(userInfo.userID, userInfo.userToken);
            ulinkDevId = userInfo.ulinkDevId;
            ulinkAppId = userInfo.ulinkAppId;
            ulinkClientId = String.valueOf(userInfo.userID);
            ulinkClientPwd = loginUserPass;
            // For channel 201805 without backend agreement, status 1 is reported directly through
            // updateLoginStatus and uLink is never started.
            if (LoginUserSession.getAppChannelId() == 201805
                    && AppData.getAgreeToBackend() != 1) {
                updateLoginStatus(1);
            } else {
                // Returning true here only means the uLink attempt has started; the final status
                // arrives later through LoginReceiver.
                ulinkLogin();
            }
			return true;
		}
		// userLogin issues the login request up to four times within this call and returns only
		// when those attempts are done.
		EventArges res = ActionServerHelper.userLogin(loginUserName, loginUserPass);
        // The sender holds the success flag; on success the event value is the parsed user record,
        // otherwise it is a message string.
        if ((Boolean)res.getSender()) {
			userInfo = (DB_MyUsers.MyUsersInfo)res.getEventAges();
            uid = userInfo.userID;
            ulinkDevId = userInfo.ulinkDevId;
            ulinkAppId = userInfo.ulinkAppId;
            ulinkClientId = String.valueOf(userInfo.userID);
            ulinkClientPwd = loginUserPass;
            if (LoginUserSession.getAppChannelId() == 201805
                    && AppData.getAgreeToBackend() != 1) {
                updateLoginStatus(1);
            } else {
                ulinkLogin();
            }
			return true;
		} else {
            // Server code 104 becomes status 4 only for background logins; foreground logins and
            // every other failure report status 2 with the server message.
            if (loginBackground && res.getOtherEventAges() != null
                    && res.getOtherEventAges().equals(104)) {
                updateLoginStatus(4, res.getEventAges().toString());
                return false;
            }
            updateLoginStatus(2, res.getEventAges().toString());
			return false;
		}
    }

    /**
     * uLink 登录
     */
    private void ulinkLogin() {
        // setDevID must come before startLink so the connection uses the IDs from this login.
        YLYService.Companion.getInstance().setDevID(ulinkDevId, ulinkAppId, ulinkClientId);
        YLYService.Companion.getInstance().startLink();
    }

    /**
     * uLink 登录错误
     */
    private void ulinkLoginError(int errCode) {
        // A uLink failure reports the same status 2 as an account failure, with the error code
        // placed in the message.
        updateLoginStatus(2, "错误码:" + errCode);
    }

    /**
     * 账号登录 和 Ulink登录 都成功才算成功
     */
    private void allLoginSuccess() {
        // Success is reported before the hourly timestamp is updated.
        updateLoginStatus(1);
        // 后台登录成功
        if (loginBackground) {
            // 间隔一个小时
            final long checkTime = 1000 * 60 * 60;
            // Example: a stored stamp of 0 gives now minus one hour, which is positive, so the
            // stamp is written; a stamp set 30 minutes ago gives a negative value and nothing
            // changes.
            if ((System.currentTimeMillis() - (AppUserData.getLongData(AppUserData.getAppDataTag(uid), "checkOpenServer", 0L) + checkTime)) > 0) {
                AppUserData.setLongData(AppUserData.getAppDataTag(uid), "checkOpenServer", System.currentTimeMillis());
            }
        }
    }

    /**
     * 更新登录状态
     * @param status 登录状态
     */
    public void updateLoginStatus(int status) { updateLoginStatus(status, null); }

    public void updateLoginStatus(int status, String remark) {
        // Example: 0, -1 or 5 all become 2, so listeners only ever see 1 to 4.
        if (status <= 0 || status > 4) {
            status = 2;
        }
        isLogining = false;
        if (status == 1) {
            // 登录成功移除登录包
            removeLoginPacket();
        }
        // This reads the static Instance rather than this object, so it requires CreateInstance to
        // have run and follows the settings of the newest instance.
        if (Instance.doReceiver) {
            // The status goes out under "nofince", and remark goes under "msg" only when present;
            // this instance's LoginReceiver picks it up and calls loginCallback.
            Intent intent = new Intent(BRExt.gLoginUtilAction);
            intent.putExtra("nofince", status);
            if (remark != null) {
                intent.putExtra("msg", remark);
            }
            BRExt.SendBroadcast(AppSetting.ThisApplication, intent);
        } else {
            if (Instance.loginCallback != null) {
                Instance.loginCallback.callback(status, remark);
            }
        }
    }

    /**
     * 获取实例
     */
    public static UserLoginUtil getInstance() { return Instance; }

    /**
     * 登录广播
     */
    static class LoginReceiver extends BRExt {
        public LoginReceiver() { }

        @Override
        public void onReceive(Context context, Intent intent) {
            // This action reaches the receiver only when CreateInstance was called with isReceiver
            // true.
            if (BRExt.gLoginUtilAction.equals(intent.getAction())) {
                int status = intent.getIntExtra("nofince", -1);
                // -1 marks a broadcast without the "nofince" extra, and such a broadcast is
                // ignored.
                if (status != -1) {
                    if (Instance != null && Instance.loginCallback != null) {
                        Instance.loginCallback.callback(status, intent.getStringExtra("msg"));
                        // After delivering one status, the receiver unregisters itself, so later
                        // uLink results are not received until CreateInstance runs again.
                        try {
                            if (Instance.loginReceiver != null) {
                                AppSetting.ThisApplication.unregisterReceiver(Instance.loginReceiver);
                                Instance.loginReceiver = null;
                            }
                        } catch (Exception e) { AppLogs.PrintException(e); }
                    }
                }
            } else if ("com.calleren.connect.action".equals(intent.getAction())) { // uLink 连接返回
                // A missing "state" counts as failure, and a missing "code" is reported as 0.
                final boolean state = intent.getBooleanExtra("state", false);
                if (state) { // 登录成功
                    if (Instance != null) { Instance.allLoginSuccess(); }
                } else { // 登录失败
                    if (Instance != null) { Instance.ulinkLoginError(intent.getIntExtra("code", 0)); }
                }
            }
        }
    }

    /**
     * 销毁
     */
    public static void Destroy() {
        // The stored password and callback are cleared first; an exception from unregistering is
        // logged, and Instance is set to null anyway.
        if (Instance != null) {
            try {
                Instance.loginUserName = null;
                Instance.loginUserPass = null;
                Instance.loginCallback = null;
                if (Instance.loginReceiver != null) {
                    AppSetting.ThisApplication.unregisterReceiver(Instance.loginReceiver);
                    Instance.loginReceiver = null;
                }
            } catch (Exception e) { AppLogs.PrintException(e); }
            Instance = null;
        }
    }

    public void removeLoginPacket() {
    }
}
