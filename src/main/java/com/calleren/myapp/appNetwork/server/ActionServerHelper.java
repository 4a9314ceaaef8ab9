/*
 * Wraps the register, login, profile and upgrade HTTP calls and turns their JSON replies into
 * user, tip and upgrade records, saving pieces locally as side effects. Register and login retry
 * up to four times and report through an EventArges: the sender is a success flag, and the event
 * value is either the parsed user record or a message. When the server refuses a login, the
 * command code goes in the other slot. Parsing writes header pictures, signatures, the login
 * token, session flags, the last system tip and the last upgrade result to local storage, so
 * callers see those changes even if they only use the returned object.
 */
package com.calleren.myapp.appNetwork.server;

import android.content.Intent;

import com.platform.codes.events.EventArges;
import com.platform.codes.libs.DateTimerUtil;
import com.platform.codes.libs.StringUtil;
import com.calleren.myapp.R;
import com.calleren.myapp.appBase.AppData;
import com.calleren.myapp.appBase.AppSetting;
import com.calleren.myapp.appBase.LoginUserSession;
import com.calleren.myapp.appDb.DB_MyUsers;
import com.calleren.myapp.appDb.DB_UserHeader;
import com.calleren.myapp.appDb.DB_UserSign;
import com.calleren.myapp.appNetwork.HttpInterfaceUri;
import com.calleren.myapp.appNetwork.RequestCallBackInfo;
import com.calleren.myapp.model.UserAlbumInfo;
import com.calleren.myapp.model.overt.ClientUpgradeInfo;
import com.calleren.myapp.model.overt.SystemTipInfo;
import com.calleren.myapp.platform.BRExt;
import com.calleren.myapp.tools.AppNewSetting;
import com.calleren.myapp.tools.Function;
import com.calleren.myapp.tools.lib.OperateJson;

import java.util.Date;

import org.json.JSONObject;

public class ActionServerHelper {

    /**
     * Prefix for the AppData keys that hold the last system tip ("systemtip") and the last upgrade
     * result ("cup").
     */
    public final static String Tag = "u_api_";

    /**
     * 注册
     */
    public static EventArges userRegister(String loginUserName, String userPassword, String pushToken, String phoneNum) {
        // Starts as a failure; each failed attempt overwrites the message, so the caller sees the
        // message from the last attempt.
        EventArges ev = new EventArges(false);
        // The loop breaks only on a parsed success, so a server refusal is also retried, up to
        // four attempts in total.
        for (int i = 0; i < 4; i++) {
            RequestCallBackInfo jContent = HttpInterfaceUri.UserRegister(loginUserName, userPassword, pushToken, phoneNum);
            if (jContent.RequestStatus) {
                if (jContent.checkServerCmdStatus()) {
                    JSONObject jb = OperateJson.getJSONObject(jContent.getServerJsonInfo(), "outinfo");
                    if (jb != null) {
                        DB_MyUsers.MyUsersInfo userInfo = new DB_MyUsers.MyUsersInfo();
                        userInfo.loginUserName = loginUserName;
                        userInfo.userPassword = userPassword;
                        // The ID and token are read from the top level; parseLoginInfo below can
                        // still replace userID with "userId" from "info". The token is not saved
                        // to the session here; UserLoginUtil.login saves it when this record is
                        // used for auto-login.
                        userInfo.userID = OperateJson.getLong(jContent.getServerJsonInfo(), "userid", 0);
                        userInfo.userToken = OperateJson.getString(jContent.getServerJsonInfo(), "token", "");
                        // The record is marked for auto-login with a saved password.
                        userInfo.isAutoLogin = true;
                        userInfo.isSavePassword = true;
                        parseLoginOutInfo(userInfo, jb);
                        // 登录结果
                        JSONObject jb2 = OperateJson.getJSONObject(jContent.getServerJsonInfo(), "info");
                        // jb2 may be null; parseLoginInfo then leaves the record unchanged and
                        // returns false, and that result is not checked.
                        parseLoginInfo(userInfo, jb2);
                        ev.setSender(true);
                        ev.setEventAges(userInfo);
                        break;
                    }
                    // Reached when the status check passed but "outinfo" was missing, so the loop
                    // tries again.
                    ev.setEventAges("注册异常,请重试");
                } else {
                    ev.setEventAges(jContent.getServerContent());
                }
            } else {
                ev.setEventAges(jContent.ServerCallBackInfo);
            }
        }
        return ev;
    }

    /**
     * 检测用户名和密码是否正确
     */
    public static EventArges checkUserAuthenticate(String userName, String psw) {
        // This is a full login, with the same token, session-flag and tip side effects as
        // userLogin.
        return userLogin(userName, psw);
    }

    /**
     * 登录服务器
     */
    public static EventArges userLogin(String userName, String psw) {
        EventArges ev = new EventArges(false);
        for (int i = 0; i < 4; i++) {
            RequestCallBackInfo jContent = HttpInterfaceUri.Login(userName, psw);
            if (jContent.RequestStatus) {
                if (jContent.checkServerCmdStatus()) {
                    DB_MyUsers.MyUsersInfo userInfo;
                    // A null result, from a missing "outinfo" or a parse exception, is reported
                    // with the network-error text.
                    userInfo = parseLoginInfo(jContent.getServerJsonInfo());
                    if (userInfo != null) {
                        userInfo.userPassword = psw;
                        userInfo.loginUserName = userName;
                        ev.setSender(true);
                        ev.setEventAges(userInfo);
                        break;
                    }
                    ev.setEventAges(Function.GetResourcesString(R.string.http_network_error));
                } else {
                    // Only this branch sets the command code, which UserLoginUtil.login checks for
                    // 104. A code set by an earlier attempt stays even if a later attempt fails at
                    // the network level.
                    ev.setOtherEventAges(jContent.getServerCmdCode());
                    ev.setEventAges(jContent.getServerContent());
                }
            } else {
                ev.setEventAges(jContent.ServerCallBackInfo);
            }
        }
        return ev;
    }

    /**
     * 检测客户端是否需要升级
     * @return 返回升级包信息
     */
    public static ClientUpgradeInfo CheckClientUpgrade() {
        // A single request with no retry.
        RequestCallBackInfo info = HttpInterfaceUri.CheckClientUpgrade();
        ClientUpgradeInfo upgradeInfo;
        // Both failure paths return a record with state -1 and a message rather than null.
        if (info.RequestStatus) {
            if (info.checkServerCmdStatus()) {
                upgradeInfo = parseClientUpgrade(info.getServerJsonInfo(), false);
            } else {
                upgradeInfo = new ClientUpgradeInfo();
                upgradeInfo.m_updateState = -1;
                upgradeInfo.m_desc = info.getServerContent();
            }
        } else {
            upgradeInfo = new ClientUpgradeInfo();
            upgradeInfo.m_updateState = -1;
            upgradeInfo.m_desc = info.ServerCallBackInfo;
        }
        return upgradeInfo;
    }

    /**
     * 获取个人信息
     */
    public static DB_MyUsers.MyUsersInfo getUserInfo() {
        // Fetches the profile for the session's current user ID. parseUserInfo returns true in
        // every shown path, so null comes only from a failed request or status check.
        RequestCallBackInfo info = HttpInterfaceUri.getUserInfo(LoginUserSession.userId);
        if (info.RequestStatus && info.checkServerCmdStatus()) {
            DB_MyUsers.MyUsersInfo userInfo = new DB_MyUsers.MyUsersInfo();
            // 信息
            JSONObject jb = OperateJson.getJSONObject(info.getServerJsonInfo(), "info");
            if (parseUserInfo(jb, userInfo)) {
                // 服务器图库
                UserAlbumHelper.parseUserAlbumListByListMap(OperateJson.getJSONArray(info.getServerJsonInfo(), "photolist"), UserAlbumInfo.class, LoginUserSession.userId);
                return userInfo;
            }
        }
        return null;
    }

    //---------------------------------------------------------------------------------------------

    /**
     * 解析用户信息和登录信息
     */
    static DB_MyUsers.MyUsersInfo parseLoginInfo(JSONObject jInfo) {
        // Returns null for a null reply, a missing "outinfo", or any exception. Storage writes
        // made before an exception, such as header rows or the session token, are kept.
        DB_MyUsers.MyUsersInfo userInfo = null;
        if (jInfo != null) {
            try {
                userInfo =  new DB_MyUsers.MyUsersInfo();
                JSONObject jb = OperateJson.getJSONObject(jInfo, "outinfo");
                if (jb != null) {
                    parseLoginOutInfo(userInfo, jb);
                    // 登录结果
                    JSONObject jb2 = OperateJson.getJSONObject(jInfo, "info");
                    // The top-level "userid" is read before "info" is parsed and again after it,
                    // so the top-level value wins. Header and sign records, however, are written
                    // with the ID known at that moment.
                    userInfo.userID = OperateJson.getLong(jInfo, "userid", 0);
                    parseLoginInfo(userInfo, jb2);
                    // 用户ID
                    userInfo.userID = OperateJson.getLong(jInfo, "userid", 0);
                    // 用户token
                    userInfo.userToken = OperateJson.getString(jInfo, "token");
                    // 保存token
                    LoginUserSession.setLoginToken(userInfo.userID, userInfo.userToken);
                    // The session flags come from "outinfo", not "info"; a missing "addMint" gives
                    // 0.
                    LoginUserSession.showAd = OperateJson.getInt(jb, "addMint", 0);
                    LoginUserSession.inAppGame = OperateJson.getString(jb, "iag");
                    LoginUserSession.iagId = OperateJson.getString(jb, "iagId");
                    // 保存到数据库
                    DB_MyUsers.setUserToken(userInfo.userToken);
                    // false is passed so any tip in the reply is stored and announced; the null
                    // result is ignored.
                    parseSystemTips(jInfo, false);
                } else {
                    userInfo = null;
                }
            } catch (Exception e) {
                userInfo = null;
            }
        }
        return userInfo;
    }

    /**
     * 解析用户信息和登录信息
     */
    public static boolean parseLoginInfo(DB_MyUsers.MyUsersInfo userInfo, JSONObject jInfo) {
        if (jInfo != null) {
            // The current userID is the default, so it keeps its value when "userId" is absent.
            userInfo.userID                = OperateJson.getLong(jInfo, "userId", userInfo.userID);
            userInfo.nickName              = OperateJson.getString(jInfo, "nickName", "");
            // A missing "sex" gives 3, the same default parseUserInfo uses.
            userInfo.sex                   = OperateJson.getInt(jInfo, "sex",  3);
            userInfo.city                  = OperateJson.getString(jInfo, "city", "");
            userInfo.birthday              = OperateJson.getString(jInfo, "birthday", "");
            userInfo.mCharge               = OperateJson.getString(jInfo, "charge", "0");
            // 续签档期为0时，不开放
            userInfo.mCsActiveDays  = OperateJson.getInt(jInfo, "csActiveDays", 0);
            // The timestamp and URL are read only when csActiveDays is positive; otherwise they
            // keep their earlier values.
            if (userInfo.mCsActiveDays > 0) {
                userInfo.mCsTimestamp = OperateJson.getInt(jInfo, "csTimestamp", 0);
                userInfo.mCsUrl = OperateJson.getString(jInfo, "csUrl", "");
            }
            // 登录服务器时间
            long loginUnix = OperateJson.getLong(jInfo, "onlineTime", 0L);
            // "onlineTime" is taken as Unix seconds and multiplied by 1000 for the date
            // conversion; for example, 1700 becomes 1,700,000 ms.
            if (loginUnix > 0L) {
                Date loginTime = DateTimerUtil.getUnixToDate(loginUnix * 1000L);
                if (loginTime != null) {
                    userInfo.lastLoginTime = DateTimerUtil.GetDataBaseDateTime(loginTime);
                }
            }
            // 头像
            DB_UserHeader.editUserHeaderPic(userInfo.userID,
                    OperateJson.getString(jInfo, "avatar", ""),
                    OperateJson.getString(jInfo, "bigAvatar", ""));
            // 个性签名
            DB_UserSign.EditUserSign(userInfo.userID, OperateJson.getString(jInfo, "sign", ""));
            // The header and sign rows are written on every non-null call, using empty strings
            // when "avatar", "bigAvatar" or "sign" are missing.
            return true;
        }
        return false;
    }

    /**
     * 解析用户信息
     */
    static boolean parseUserInfo(JSONObject jb, DB_MyUsers.MyUsersInfo userInfo) {
        // Unlike parseLoginInfo, a missing field here resets to its default (userId becomes 0),
        // and the method returns true whatever the input holds.
        userInfo.userID = OperateJson.getLong(jb, "userId", 0L);
        userInfo.loginUserName = OperateJson.getString(jb, "name", "");
        userInfo.nickName = OperateJson.getString(jb, "nickName");
        userInfo.birthday = OperateJson.getString(jb, "birthday", "");
        userInfo.city = OperateJson.getString(jb, "city", "");
        String temp = OperateJson.getString(jb, "sign");
        // The signature goes into Tag1 only when it is non-empty; nothing is written to
        // DB_UserSign here.
        if (!StringUtil.StringEmpty(temp)) {
            userInfo.Tag1 = temp;
        }
        temp = OperateJson.getString(jb, "avatar");
        if (!StringUtil.StringEmpty(temp)) {
            // headerInfo is created at the first non-empty avatar URL, so the header row is
            // written only when at least one URL is present.
            userInfo.headerInfo = new DB_UserHeader.UserHeaderInfo();
            userInfo.headerInfo.mSmallHeaderPicUrl = temp;
        }
        temp = OperateJson.getString(jb, "bigAvatar");
        if (!StringUtil.StringEmpty(temp)) {
            if (userInfo.headerInfo == null) {
                userInfo.headerInfo = new DB_UserHeader.UserHeaderInfo();
            }
            userInfo.headerInfo.mBigHeaderPicUrl = temp;
        }
        if (userInfo.headerInfo != null) {
            // 头像
            DB_UserHeader.editUserHeaderPic(userInfo.userID,
                    userInfo.headerInfo.mSmallHeaderPicUrl,
                    userInfo.headerInfo.mBigHeaderPicUrl);
        }
        userInfo.sex = OperateJson.getInt(jb, "sex",  3);
        return true;
    }

    /**
     * 解析登录 uLink 地址
     */
    public static boolean parseLoginOutInfo(DB_MyUsers.MyUsersInfo userInfo, JSONObject jInfo) {
        boolean res = false;
        if (jInfo != null) {
            // Only the device and app IDs are taken; when "outinfo" is null the record is left
            // untouched and false is returned.
            userInfo.ulinkDevId = OperateJson.getString(jInfo, "devId");
            userInfo.ulinkAppId = OperateJson.getString(jInfo, "appId");
            res = true;
        }
        return res;
    }

    /**
     * 解析系统提示消息
     */
    public static SystemTipInfo parseSystemTips(JSONObject jInfo, boolean isGetLast) {
        try {
            // With isGetLast true, jInfo is ignored and the stored tip is read back; this is the
            // only path that can return a record.
            if (isGetLast) { // 获取最近一条消息
                return OperateJson.getClassFromString(AppData.getStringData(Tag + "systemtip", null), SystemTipInfo.class);
            }
            JSONObject tJson = OperateJson.getJSONObject(jInfo, "infotips");
            if (tJson != null) {
                long tipId = OperateJson.getLong(tJson, "id", 0L);
                if (tipId > 0) {
                    // A tip ID is saved once. A repeated positive ID skips the save, but the
                    // main-tab broadcast below is still sent.
                    if (tipId != AppData.getSystemTipLastId()) {
                        // 不相等后，再保存消息并标记
                        AppData.setSystemTipLastId(tipId);
                        SystemTipInfo tipInfo = new SystemTipInfo();
                        tipInfo.m_id = tipId;
                        tipInfo.m_links = OperateJson.getString(tJson, "target");
                        tipInfo.m_describe = OperateJson.getString(tJson, "message");
                        tipInfo.m_title = OperateJson.getString(tJson, "title");
                        tipInfo.m_actionName = OperateJson.getString(tJson, "btntitle");
                        AppData.setStringData(Tag + "systemtip", OperateJson.getJsonToClass(tipInfo));
                    }
                    // 通知更新消息箱
                    Intent intent = new Intent(BRExt.gMainTabAction);
                    intent.putExtra("nofince", 513);
                    AppSetting.ThisApplication.sendBroadcast(intent);
                }
            }
        } catch (Exception e) {}
        // Any parse exception is swallowed, and the non-cached path always returns null.
        return null;
    }

    /**
     * 解析客户端更新信息
     */
    public static ClientUpgradeInfo parseClientUpgrade(JSONObject jInfo, boolean isLastResult) {
        // With false, jInfo is parsed and the result stored; with true, jInfo is ignored and the
        // last stored result is read back.
        if (!isLastResult) {
            ClientUpgradeInfo upgradeInfo = new ClientUpgradeInfo();
            // A missing reply or a missing "upgrade" object gives state -1 with the network-error
            // text, and nothing is stored.
            if (jInfo == null) {
                upgradeInfo.m_updateState = -1;
                upgradeInfo.m_desc = Function.GetResourcesString(R.string.http_network_error);
            } else {
                JSONObject jb = OperateJson.getJSONObject(jInfo, "upgrade");
                if (jb == null) {
                    upgradeInfo.m_updateState = -1;
                    upgradeInfo.m_desc = Function.GetResourcesString(R.string.http_network_error);
                } else {
                    upgradeInfo.m_downUrl = OperateJson.getString(jb, "downloadurl", "");
                    upgradeInfo.m_updateState = OperateJson.getInt(jb, "state", 0);
                    upgradeInfo.m_desc = OperateJson.getString(jb, "content", "");
                    // A nonzero state also sets the update tip with the new version; state 0
                    // leaves the version and size unset.
                    if (upgradeInfo.m_updateState != 0) {
                        upgradeInfo.m_newVersion = OperateJson.getString(jb, "version", "");
                        upgradeInfo.m_packetSize = OperateJson.getLong(jb, "length", 0L);
                        AppNewSetting.setState(AppNewSetting.AppNewTipType.Set_More_Update, true, upgradeInfo.m_newVersion);
                    }
                    // Saved under "u_api_cup" so that later calls with isLastResult true can read
                    // it back.
                    AppData.setStringData(Tag + "cup", OperateJson.getJsonToClass(upgradeInfo));
                }
            }
            return upgradeInfo;
        }
        return OperateJson.getClassFromString(AppData.getStringData(Tag + "cup", null), ClientUpgradeInfo.class);
    }
}
