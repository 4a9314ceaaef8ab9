package com.calleren.myapp.appNetwork;

import android.util.Base64;

import com.platform.codes.libs.MyBase64;
import com.platform.codes.network.NetState;
import com.platform.codes.network.PostParameterArray;
import com.calleren.myapp.appBase.AppData;
import com.calleren.myapp.appBase.AppSetting;
import com.calleren.myapp.appBase.LoginUserSession;
import com.calleren.myapp.appDb.DB_InvitationRecord;
import com.calleren.myapp.model.InvitationInfo;
import com.calleren.myapp.model.QuoraInfo;
import com.calleren.myapp.platform.Phone;
import com.calleren.myapp.platform.push.VoipPushManager;
import com.calleren.myapp.tools.AppTool;
import com.calleren.myapp.tools.lib.YlCrypt;

/**
 * Builds every endpoint URL and web page link of the app: each one is the shared host plus a fixed
 * path, with request fields gathered in a PostParameterArray or, for pages, a sid query value.
 */
public class HttpInterfaceUri {
    /**
     * Every caller in this class passes true, so the plain-http branch is never taken from here.
     */
    private static String getHttpHost(boolean isHttps) {
        if (isHttps) {
            return PlatformManager.ServerUrl("https://api.example");
        } else {
            return PlatformManager.ServerUrl("http://api.example");
        }
    }

    /**
     * Packs the logged-in session into one token: eight fields joined by '#' in a fixed order
     * (user id, token, "android", version name, language, channel, packet type, platform tag),
     * then Base64 with NO_WRAP so the result has no line breaks. The fields are positional, so a
     * reader that splits on '#' maps them by index; keep the order. For example, user 12 with
     * token "ab" starts as "12#ab#android#..." before encoding.
     */
    static String getWebViewParmes(boolean encode, boolean hasParam) {
        StringBuilder p = new StringBuilder();
        StringBuilder pb = p.append(LoginUserSession.userId)
                .append("#").append(LoginUserSession.userToken)
                .append("#").append("android")
                .append("#").append(AppTool.getVersionName())
                .append("#").append(AppSetting.getAppLanguage())
                .append("#").append(LoginUserSession.getAppChannelId())
                .append("#").append(LoginUserSession.getAppPacketType())
                .append("#").append(AppSetting.getAppPlatformTag());
        // hasParam adds a "&qran=" millisecond timestamp after the token, so each generated link
        // differs from the previous one.
        if (hasParam) {
            if (encode) {
                // The Base64 text is URL-encoded because its '+', '/' and '=' would otherwise be
                // misread in a query string. "&qran=" is appended after encoding, so its '&' stays
                // raw and starts a separate query field.
                return YlCrypt.URLEncoder(MyBase64.encodeToString(pb.toString(), Base64.NO_WRAP)) + "&qran=" + System.currentTimeMillis();
            } else {
                // Unencoded form, for the POST "sid" field.
                return MyBase64.encodeToString(pb.toString(), Base64.NO_WRAP) + "&qran=" + System.currentTimeMillis();
            }
        } else {
            if (encode) {
                return YlCrypt.URLEncoder(MyBase64.encodeToString(pb.toString(), Base64.NO_WRAP));
            } else {
                return MyBase64.encodeToString(pb.toString(), Base64.NO_WRAP);
            }
        }
    }

    /**
     * Adds "pf" and "sid" only when NetState.PhoneCurrentNetType is 4; on any other value the
     * array is left untouched. Null is accepted and ignored, so callers can pass an array they did
     * not build.
     */
    static void setWapParams(PostParameterArray postParameterArray) {
        if (NetState.PhoneCurrentNetType == 4) {
            if (postParameterArray != null) {
                postParameterArray.add_PostDate("pf", "android");
                // The POST field carries the raw Base64 token, not the URL-encoded one.
                postParameterArray.add_PostDate("sid", getWebViewParmes(false, false));
            }
        }
    }

    /**
     * Returns null unless the network type is 4. Both callers pass that null straight on to
     * RunPostHttp.
     */
    static PostParameterArray getWapParmes() {
        if (NetState.PhoneCurrentNetType == 4) {
            PostParameterArray parameters = new PostParameterArray();
            setWapParams(parameters);
            return parameters;
        }
        return null;
    }

    // 发送用户注册验证码
    public static RequestCallBackInfo getUserRegisterValCode(String mobile) {
        String uri = getHttpHost(true) + "/Account/Code/Verify/";
        HttpNet client = new HttpNet();
        PostParameterArray parameterlist = new PostParameterArray();
        setWapParams(parameterlist);

        // One clock reading feeds both the authorization value and the "pws" hash, so they always
        // agree. Taking a second reading could give the two different timestamps.
        long timestamp = System.currentTimeMillis();
        // Format is "<mobile>:<millis>", for example "138:1000" for mobile "138" at timestamp
        // 1000.
        client.m_authorization = mobile + ":" + timestamp;
        parameterlist.add_PostDate("user", mobile);
        parameterlist.add_PostDate("udid", Phone.DeviceId());
        // The hash input is mobile, then the fixed salt literal, then the same timestamp as the
        // authorization. With mobile "138" and timestamp 1000 that is MD5("138" + salt + "1000").
        // The salt literal here differs from the one in UserRegister; each has to match what its
        // endpoint checks.
        parameterlist.add_PostDate("pws", YlCrypt.MD5(mobile + "@#$%QW" + timestamp));
        return client.RunPostHttp(uri, parameterlist);
    }

    // 注册用户
    public static RequestCallBackInfo UserRegister(String mobile, String pswd, String valcode, String recmd) {
        String uri = getHttpHost(true) + "/Account/Register/";
        HttpNet client = new HttpNet();
        PostParameterArray parameterlist = new PostParameterArray();
        setWapParams(parameterlist);

        long timestamp = System.currentTimeMillis();
        client.m_authorization = mobile + ":" + timestamp;
        parameterlist.add_PostDate("udid", Phone.DeviceId());
        parameterlist.add_PostDate("imei", Phone.getIMEI());
        parameterlist.add_PostDate("imsi", Phone.getIMSI());
        // The Wi-Fi MAC is sent only when the stored privacy agreement equals exactly 1; any other
        // value leaves the "mac" field out entirely.
        if (AppData.getAgreeToPrivacy() == 1)
            parameterlist.add_PostDate("mac", NetState.GetWifiMac());
        parameterlist.add_PostDate("code", valcode);
        parameterlist.add_PostDate("user", mobile);
        // The password goes over Base64 with the DEFAULT flag here, while Login uses NO_WRAP.
        parameterlist.add_PostDate("upass", MyBase64.encodeToString(pswd, Base64.DEFAULT));
        parameterlist.add_PostDate("reccode", recmd);
        // Same scheme as the verification-code request, but with a different salt literal; it must
        // use this method's timestamp.
        parameterlist.add_PostDate("pws", YlCrypt.MD5(mobile + "QW@#S" + timestamp));
        // The push token is requested with the flag true, as in Login and unRegUser.
        parameterlist.add_PostDate("token", VoipPushManager.getPushToken(AppSetting.ThisApplication, true));

        return client.RunPostHttp(uri, parameterlist);
    }

    // 注销用户
    public static RequestCallBackInfo unRegUser(String mobile) {
        String uri = getHttpHost(true) + "/Account/UnRegister/Info";
        HttpNet client = new HttpNet();
        PostParameterArray parameterlist = new PostParameterArray();
        setWapParams(parameterlist);

        long timestamp = System.currentTimeMillis();
        client.m_authorization = mobile + ":" + timestamp;
        parameterlist.add_PostDate("udid", Phone.DeviceId());
        parameterlist.add_PostDate("imei", Phone.getIMEI());
        parameterlist.add_PostDate("imsi", Phone.getIMSI());
        if (AppData.getAgreeToPrivacy() == 1)
            parameterlist.add_PostDate("mac", NetState.GetWifiMac());
        parameterlist.add_PostDate("user", mobile);
        parameterlist.add_PostDate("token", VoipPushManager.getPushToken(AppSetting.ThisApplication, true));
        return client.RunPostHttp(uri, parameterlist);
    }

    // 用户登录
    public static RequestCallBackInfo Login(String mobile, String pswd) {
        String uri = getHttpHost(true) + "/Account/Login/Info/";
        HttpNet client = new HttpNet();
        PostParameterArray parameterlist = new PostParameterArray();
        setWapParams(parameterlist);

        // Login sends no "pws" hash, so this timestamp is read inline rather than kept in a
        // variable.
        client.m_authorization = mobile + ":" + System.currentTimeMillis();
        parameterlist.add_PostDate("user", mobile);
        parameterlist.add_PostDate("upass", MyBase64.encodeToString(pswd, Base64.NO_WRAP));
        parameterlist.add_PostDate("token", VoipPushManager.getPushToken(AppSetting.ThisApplication, true));
        parameterlist.add_PostDate("udid", Phone.DeviceId());
        parameterlist.add_PostDate("imei", Phone.getIMEI());
        parameterlist.add_PostDate("imsi", Phone.getIMSI());
        if (AppData.getAgreeToPrivacy() == 1)
            parameterlist.add_PostDate("mac", NetState.GetWifiMac());

        return client.RunPostHttp(uri, parameterlist);
    }

    public static RequestCallBackInfo uploadUserHeader(String jpgPath) {
        String uri = getHttpHost(true) + "/Account/Upload/Info/";
        HttpNet client = new HttpNet();
        PostParameterArray parameterlist = new PostParameterArray();
        setWapParams(parameterlist);

        // File uploads set the per-field file flag and the list-wide IsFile together. Every upload
        // in this class sets both, and the value passed to add_PostDate is a local path, not file
        // content.
        Boolean IsFile = true;
        parameterlist.add_PostDate("pic", jpgPath, IsFile);
        parameterlist.IsFile = IsFile;
        return client.RunPostHttp(uri, parameterlist);
    }

    // 设置用户属性信息
    public static RequestCallBackInfo updateUserInfo(PostParameterArray parentParameter) {
        String uri = getHttpHost(true) + "/Account/Set/Info/";
        HttpNet client = new HttpNet();
        setWapParams(parentParameter);
        return client.RunPostHttp(uri, parentParameter);
    }

    public static RequestCallBackInfo getUserInfo(long userid) {
        String uri = getHttpHost(true) + "/Account/Get/Info/";
        HttpNet client = new HttpNet();
        PostParameterArray parameterlist = new PostParameterArray();
        setWapParams(parameterlist);

        // A userid of 0 or less leaves the "userid" field out rather than sending it.
        if (userid > 0)
            parameterlist.add_PostDate("userid", userid);
        return client.RunPostHttp(uri, parameterlist);
    }

    public static RequestCallBackInfo updatePassword(String oldpswd, String newpswd) {
        String uri = getHttpHost(true) + "/Account/Change/Password/";
        HttpNet client = new HttpNet();
        // This flag is turned off for password, gift, payment, income and invitation calls, and
        // left at its default everywhere else.
        client.m_resultReplayEntry = false;
        PostParameterArray parameterlist = new PostParameterArray();
        setWapParams(parameterlist);

        // Each password is encrypted with ServerCrptyEncrypt and then Base64-encoded without line
        // wrapping. Both fields use the same pipeline.
        parameterlist.add_PostDate("oldpwd", MyBase64.encodeToString(YlCrypt.ServerCrptyEncrypt(oldpswd),Base64.NO_WRAP));
        parameterlist.add_PostDate("newpwd", MyBase64.encodeToString(YlCrypt.ServerCrptyEncrypt(newpswd),Base64.NO_WRAP));
        return client.RunPostHttp(uri, parameterlist);
    }

    // 找回密码
    public static RequestCallBackInfo getBackPassword(String mobile) {
        String uri = getHttpHost(true) + "/Account/Find/Password/";
        HttpNet client = new HttpNet();
        PostParameterArray parameterlist = new PostParameterArray();
        setWapParams(parameterlist);

        parameterlist.add_PostDate("udid", Phone.DeviceId());
        parameterlist.add_PostDate("user", mobile);
        return client.RunPostHttp(uri, parameterlist);
    }

    // 在线用户
    public static RequestCallBackInfo getOnlineUser(int sex, int offset, int limit) {
        String uri = getHttpHost(true) + "/Account/List/";
        HttpNet client = new HttpNet();
        PostParameterArray parameterlist = new PostParameterArray();
        setWapParams(parameterlist);

        parameterlist.add_PostDate("sex", sex);
        parameterlist.add_PostDate("offset", offset);
        parameterlist.add_PostDate("limit", limit);
        return client.RunPostHttp(uri, parameterlist);
    }

    // 在线推荐用户
    public static RequestCallBackInfo getRecommendationUser(int offset, int limit) {
        String uri = getHttpHost(true) + "/Account/Recommendation/";
        HttpNet client = new HttpNet();
        PostParameterArray parameterlist = new PostParameterArray();
        setWapParams(parameterlist);

        parameterlist.add_PostDate("offset", offset);
        parameterlist.add_PostDate("limit", limit);
        return client.RunPostHttp(uri, parameterlist);
    }

    // ID查找用户
    public static RequestCallBackInfo getUserById(String uid) {
        String uri = getHttpHost(true) + "/Account/SearchById/Info/";
        HttpNet client = new HttpNet();
        PostParameterArray parameterlist = new PostParameterArray();
        setWapParams(parameterlist);

        parameterlist.add_PostDate("searchid", uid);
        return client.RunPostHttp(uri, parameterlist);
    }

    public static RequestCallBackInfo getUserPicList(long uid) {
        String uri = getHttpHost(true) + "/Photo/List/Info/";
        HttpNet client = new HttpNet();
        PostParameterArray parameterlist = new PostParameterArray();
        setWapParams(parameterlist);

        // As in getUserInfo, a uid of 0 or less omits the field.
        if (uid > 0)
            parameterlist.add_PostDate("userid", uid);
        return client.RunPostHttp(uri, parameterlist);
    }

    public static RequestCallBackInfo delUserPic(long pid) {
        String uri = getHttpHost(true) + "/Photo/Del/Info/";
        HttpNet client = new HttpNet();
        PostParameterArray parameterlist = new PostParameterArray();
        setWapParams(parameterlist);

        parameterlist.add_PostDate("picid", pid);
        return client.RunPostHttp(uri, parameterlist);
    }

    // 上传用户写真
    public static RequestCallBackInfo uploadUserPict(String jpgPath) {
        String uri = getHttpHost(true) + "/Photo/Upload/Info/";
        HttpNet client = new HttpNet();
        PostParameterArray parameterlist = new PostParameterArray();
        setWapParams(parameterlist);

        Boolean IsFile = true;
        parameterlist.add_PostDate("pic", jpgPath, IsFile);
        parameterlist.IsFile = IsFile;
        return client.RunPostHttp(uri, parameterlist);
    }

    public static RequestCallBackInfo uploadUserGif(String name, int price, int giftId, String gifPath) {
        String uri = getHttpHost(true) + "/Photo/GifUp/Info/";
        HttpNet client = new HttpNet();
        PostParameterArray parameterlist = new PostParameterArray();
        setWapParams(parameterlist);

        parameterlist.add_PostDate("title", name);
        // The price parameter is sent under the key "origin".
        parameterlist.add_PostDate("origin", price);
        parameterlist.add_PostDate("giftid", giftId);
        Boolean IsFile = true;
        parameterlist.add_PostDate("gif", gifPath, IsFile);
        parameterlist.IsFile = IsFile;
        return client.RunPostHttp(uri, parameterlist);
    }

    public static RequestCallBackInfo delUserGif(long id) {
        String uri = getHttpHost(true) + "/Photo/GifDel/Info/";
        HttpNet client = new HttpNet();
        PostParameterArray parameterlist = new PostParameterArray();
        setWapParams(parameterlist);

        parameterlist.add_PostDate("gifid", id);
        return client.RunPostHttp(uri, parameterlist);
    }

    public static RequestCallBackInfo downloadGif(long id) {
        String uri = getHttpHost(true) + "/Photo/GifDownload/Info/";
        HttpNet client = new HttpNet();
        PostParameterArray parameterlist = new PostParameterArray();
        setWapParams(parameterlist);

        parameterlist.add_PostDate("gifid", id);
        return client.RunPostHttp(uri, parameterlist);
    }

    public static RequestCallBackInfo getMyGif(int offset, int limit) {
        String uri = getHttpHost(true) + "/Photo/GifMine/Info/";
        HttpNet client = new HttpNet();
        PostParameterArray parameterlist = new PostParameterArray();
        setWapParams(parameterlist);

        parameterlist.add_PostDate("offset", offset);
        parameterlist.add_PostDate("limit", limit);
        return client.RunPostHttp(uri, parameterlist);
    }

    public static RequestCallBackInfo getOnlineGif(int mode, int offset, int limit) {
        String uri = getHttpHost(true) + "/Photo/GifOnline/Info/";
        HttpNet client = new HttpNet();
        PostParameterArray parameterlist = new PostParameterArray();
        setWapParams(parameterlist);

        parameterlist.add_PostDate("mode", mode);
        parameterlist.add_PostDate("offset", offset);
        parameterlist.add_PostDate("limit", limit);
        return client.RunPostHttp(uri, parameterlist);
    }

    public static RequestCallBackInfo UserFeedBack(int category, String qq, String contact, String message) {
        String uri = getHttpHost(true) + "/Account/Feedback/Info/";
        HttpNet client = new HttpNet();
        PostParameterArray parameterlist = new PostParameterArray();
        setWapParams(parameterlist);

        // "mode" carries the device description from GetSystemInfo, not the category; the category
        // goes under "category".
        parameterlist.add_PostDate("mode", AppTool.GetSystemInfo(true).toString());
        // A null contact is sent as an empty string; qq and message are passed through as given.
        parameterlist.add_PostDate("contact", contact == null ? "" : contact);
        parameterlist.add_PostDate("qq", qq);
        parameterlist.add_PostDate("category", category);
        parameterlist.add_PostDate("message", message);
        return client.RunPostHttp(uri, parameterlist);
    }

    public static RequestCallBackInfo getShareContent() {
        String uri = getHttpHost(true) + "/Account/Share/Info/";
        HttpNet client = new HttpNet();
        PostParameterArray parameterlist = new PostParameterArray();
        setWapParams(parameterlist);

        parameterlist.add_PostDate("version", "1.0");
        return client.RunPostHttp(uri, parameterlist);
    }

    /**
     * The fields come from getWapParmes, so the array is null on any network type other than 4.
     */
    public static RequestCallBackInfo CheckClientUpgrade() {
        HttpNet client = new HttpNet();
        client.m_resultReplayEntry = false;
        PostParameterArray parameterlist = getWapParmes();
        return client.RunPostHttp(getHttpHost(true) + "/Account/Update/Info", parameterlist);
    }

    // 服务器协议
    public static String UserServerInfo() {
        // Every web page link appends the URL-encoded session token as "sid" with no timestamp, so
        // repeated calls with an unchanged session return the same string.
        return getHttpHost(true) + "/view/protocol.php?sid=" + getWebViewParmes(true, false);
    }

    public static String UserPrivacy() {
        return getHttpHost(true) + "/view/privacy.php?sid=" + getWebViewParmes(true, false);
    }

    // 系统帮助
    public static String SystemHelp() {
        return getHttpHost(true) + "/view/help.php?sid=" + getWebViewParmes(true, false);
    }

    // 系统消息
    public static String SystemNewMessage() {
        return getHttpHost(true) + "/view/systemnews.php?sid=" + getWebViewParmes(true, false);
    }

    // 助手页面
    public static String getAssistantContent() {
        return getHttpHost(true) + "/view/assistant.php?sid=" + getWebViewParmes(true, false);
    }

    // 分享界面
    public static String getShare() {
        return getHttpHost(true) + "/view/share2.php?sid=" + getWebViewParmes(true, false);
    }

    // 调试信息
    public static RequestCallBackInfo DebugSystem(String UA, String message) {
        String uri = getHttpHost(true) + "/Account/Debug/Info/";
        HttpNet client = new HttpNet();
        PostParameterArray parameterlist = new PostParameterArray();
        setWapParams(parameterlist);

        parameterlist.add_PostDate("ua", UA);
        parameterlist.add_PostDate("info", message);
        return client.RunPostHttp(uri, parameterlist);
    }

    // 举报功能
    public static RequestCallBackInfo userReport(long targetUserid, int mode) {
        String uri = getHttpHost(true) + "/Account/Disable/Info/";
        HttpNet client = new HttpNet();
        PostParameterArray parameterlist = new PostParameterArray();
        setWapParams(parameterlist);

        parameterlist.add_PostDate("userid", targetUserid);
        parameterlist.add_PostDate("type", mode);
        return client.RunPostHttp(uri, parameterlist);
    }

    // 发起匹配
    public static RequestCallBackInfo matchStart() {
        String uri = getHttpHost(true) + "/Match/Start/Info/";
        HttpNet client = new HttpNet();
        PostParameterArray parameterlist = new PostParameterArray();
        setWapParams(parameterlist);
        return client.RunPostHttp(uri, parameterlist);
    }

    // 停止匹配
    public static RequestCallBackInfo matchStop() {
        String uri = getHttpHost(true) + "/Match/Stop/Info/";
        HttpNet client = new HttpNet();
        PostParameterArray parameterlist = new PostParameterArray();
        setWapParams(parameterlist);
        return client.RunPostHttp(uri, parameterlist);
    }

    // 匹配提示状态
    public static String getMatchingTips() {
        return getHttpHost(true) + "/view/bottomad.php?sid=" + getWebViewParmes(true, false);
    }

    // 充值提示
    public static RequestCallBackInfo updateUserCharge(String message) {
        // Same path as updateUserInfo but without the trailing slash, carrying only the "charge"
        // field.
        String uri = getHttpHost(true) + "/Account/Set/Info";
        HttpNet client = new HttpNet();
        PostParameterArray parameterlist = new PostParameterArray();
        setWapParams(parameterlist);

        parameterlist.add_PostDate("charge", message);
        return client.RunPostHttp(uri, parameterlist);
    }

    // 用户赠送礼物
    public static RequestCallBackInfo sendGift(Long DestUid, int GiftID) {
        String url = getHttpHost(true) + "/Gift/Send/Info/";
        HttpNet httpClient = new HttpNet();
        httpClient.m_resultReplayEntry = false;
        PostParameterArray parameters = new PostParameterArray();
        setWapParams(parameters);

        parameters.add_PostDate("touserid", DestUid);
        parameters.add_PostDate("giftid", GiftID);
        // The count is always the string "1"; one gift per call.
        parameters.add_PostDate("count", "1");
        return httpClient.RunPostHttp(url, parameters);
    }

    // 查看充值商品列表
    public static RequestCallBackInfo getRechargeGoodsIndex(boolean isUpuser) {
        // The user id is put in the URL query, so each user gets a distinct URL.
        String url = getHttpHost(true) + "/Product/List/?app_local_cache=" + LoginUserSession.getUserId();
        HttpNet httpClient = new HttpNet();
        // true maps to 1 and false to 2; no other value is set here.
        httpClient.m_autoCheckLastModifide = isUpuser ? 1 : 2;
        // Null unless the network type is 4, as in CheckClientUpgrade.
        PostParameterArray parameters = getWapParmes();
        return httpClient.RunPostHttp(url, parameters);
    }

    // 微信支付
    public static RequestCallBackInfo PayWeixinMoney(long productId) {
        String url = getHttpHost(true) + "/Pay/Weixinpay/";
        HttpNet httpClient = new HttpNet();
        httpClient.m_resultReplayEntry = false;
        // No pf/sid fields are added to this request, even on network type 4. The same holds for
        // PayAlipayMoney, but not for PayUPPayMoney.
        PostParameterArray parameters = new PostParameterArray();
        parameters.add_PostDate("proid", productId);
        return httpClient.RunPostHttp(url, parameters);
    }

    // 支付宝支付
    public static RequestCallBackInfo PayAlipayMoney(long productId) {
        String url = getHttpHost(true) + "/Pay/Alipay/";
        HttpNet httpClient = new HttpNet();
        httpClient.m_resultReplayEntry = false;
        PostParameterArray parameters = new PostParameterArray();
        parameters.add_PostDate("proid", productId);
        return httpClient.RunPostHttp(url, parameters);
    }

    // UPPAY
    public static RequestCallBackInfo PayUPPayMoney(long productId) {
        String url = getHttpHost(true) + "/Pay/Unionpay/";
        HttpNet httpClient = new HttpNet();
        httpClient.m_resultReplayEntry = false;
        PostParameterArray parameters = new PostParameterArray();
        setWapParams(parameters);
        parameters.add_PostDate("proid", productId);
        return httpClient.RunPostHttp(url, parameters);
    }

    // 获取用户收益金额
    public static RequestCallBackInfo getBalance() {
        String url = getHttpHost(true) + "/Account/Getmoney/Info/";
        HttpNet httpClient = new HttpNet();
        PostParameterArray parameters = new PostParameterArray();
        setWapParams(parameters);
        // The user id is read from the session rather than taken as a parameter.
        parameters.add_PostDate("userid", LoginUserSession.getUserId());
        return httpClient.RunPostHttp(url, parameters);
    }

    // 用户提取收益
    public static RequestCallBackInfo getMoney(String payaccount, String truename) {
        String url = getHttpHost(true) + "/Gift/Exchang/Info/";
        HttpNet httpClient = new HttpNet();
        httpClient.m_resultReplayEntry = false;
        PostParameterArray parameters = new PostParameterArray();
        setWapParams(parameters);
        parameters.add_PostDate("payaccount", payaccount);
        parameters.add_PostDate("truename", truename);
        return httpClient.RunPostHttp(url, parameters);
    }

    // 提现记录
    public static String getMoneyRecord() {
        return getHttpHost(true) + "/view/getmoneyrecord.php?sid=" + getWebViewParmes(true, false);
    }

    // 收益说明
    public static String getIncomeDescription() {
        return getHttpHost(true) + "/view/incomedescription.php?sid=" + getWebViewParmes(true, false);
    }

    // 提现提示
    public static String getMoneyTip() {
        return getHttpHost(true) + "/view/getmoney.php?sid=" + getWebViewParmes(true, false);
    }

    // 查询用户累计收益
    public static RequestCallBackInfo getUserTotal() {
        String url = getHttpHost(true) + "/Gift/Total/Info/";
        HttpNet httpClient = new HttpNet();
        httpClient.m_resultReplayEntry = false;
        PostParameterArray parameters = new PostParameterArray();
        setWapParams(parameters);
        return httpClient.RunPostHttp(url, parameters);
    }

    // 获取守信列表
    public static RequestCallBackInfo getShouxinList() {
        String url = getHttpHost(true) + "/Gift/FullList/Info/";
        HttpNet httpClient = new HttpNet();
        httpClient.m_resultReplayEntry = false;
        PostParameterArray parameters = new PostParameterArray();
        setWapParams(parameters);
        return httpClient.RunPostHttp(url, parameters);

    }

    // 消费记录
    public static RequestCallBackInfo getConsumptionList() {
        String url = getHttpHost(true) + "/Gift/ConsumptionList/Info/";
        HttpNet httpClient = new HttpNet();
        httpClient.m_resultReplayEntry = false;
        PostParameterArray parameters = new PostParameterArray();
        setWapParams(parameters);
        return httpClient.RunPostHttp(url, parameters);

    }

    /**
     * Sends a target user id to the VoIP push endpoint; the sid carries the caller's own session.
     */
    public static RequestCallBackInfo voipPush(long targetUid) {
        String url = getHttpHost(true) + "/Match/Pushvoip/Info/";
        HttpNet httpClient = new HttpNet();
        httpClient.m_resultReplayEntry = false;
        PostParameterArray parameters = new PostParameterArray();
        setWapParams(parameters);
        parameters.add_PostDate("userid", targetUid);
        return httpClient.RunPostHttp(url, parameters);
    }

    // 查询当前的可用Q币
    public static RequestCallBackInfo getUserCredit(long uid) {
        String uri = getHttpHost(true) + "/Invitation/Credit/Info/";
        HttpNet client = new HttpNet();
        PostParameterArray parameterlist = new PostParameterArray();
        setWapParams(parameterlist);
        // A uid of 0 or less omits "userid", as in getUserInfo.
        if (uid > 0)
            parameterlist.add_PostDate("userid", uid);
        return client.RunPostHttp(uri, parameterlist);
    }

    // 发送Q币付费邀请信息
    public static RequestCallBackInfo sendInvitation(InvitationInfo irinfo) {
        String uri = getHttpHost(true) + "/Invitation/Send/Info/";
        HttpNet client = new HttpNet();
        client.m_resultReplayEntry = false;
        PostParameterArray parameterlist = new PostParameterArray();
        setWapParams(parameterlist);

        // Numeric fields are boxed explicitly before being added. mAudio is a file path sent as a
        // file part, so IsFile is set on the list too.
        parameterlist.add_PostDate("touserid", irinfo.mInviteeId);
        parameterlist.add_PostDate("giftid", Long.valueOf(irinfo.mGiftId));
        parameterlist.add_PostDate("subject", irinfo.mSubject);
        parameterlist.add_PostDate("mintime", Long.valueOf(irinfo.mMinTime));
        parameterlist.add_PostDate("message", irinfo.mMessage);
        parameterlist.add_PostDate("audiolasting", Long.valueOf(irinfo.mAudioLasting));
        parameterlist.add_PostDate("audio", irinfo.mAudio, true);
        parameterlist.IsFile = true;
        return client.RunPostHttp(uri, parameterlist);
    }

    // 通知服务器邀请结束
    public static RequestCallBackInfo finishInvitation(DB_InvitationRecord.IRInfo irinfo) {
        String uri = getHttpHost(true) + "/Invitation/Finish/Info/";
        HttpNet client = new HttpNet();
        client.m_resultReplayEntry = false;
        PostParameterArray parameterlist = new PostParameterArray();
        setWapParams(parameterlist);

        // serverIrId and status are boxed as Long. The start and stop times are passed as they are
        // stored on the record.
        parameterlist.add_PostDate("serveririd", Long.valueOf(irinfo.serverIrId));
        parameterlist.add_PostDate("status", Long.valueOf(irinfo.status));
        parameterlist.add_PostDate("starttime", irinfo.startTime);
        parameterlist.add_PostDate("stoptime", irinfo.stopTime);
        return client.RunPostHttp(uri, parameterlist);
    }

    // 用户打赏付费邀请
    public static RequestCallBackInfo invitationZan(String peerUid, long lasting, long gold, long status, long serveririd) {
        String uri = getHttpHost(true) + "/Invitation/Zan/Info/";
        HttpNet client = new HttpNet();
        PostParameterArray parameterlist = new PostParameterArray();
        setWapParams(parameterlist);

        parameterlist.add_PostDate("userid", peerUid);
        parameterlist.add_PostDate("type", lasting);
        parameterlist.add_PostDate("giftid", gold);
        parameterlist.add_PostDate("status", status);
        parameterlist.add_PostDate("serveririd", serveririd);
        return client.RunPostHttp(uri, parameterlist);
    }

    public static RequestCallBackInfo getAllOnlineUserGroup() {
        String uri = getHttpHost(true) + "/Account/Group/";
        HttpNet client = new HttpNet();
        PostParameterArray parameterlist = new PostParameterArray();
        setWapParams(parameterlist);
        return client.RunPostHttp(uri, parameterlist);
    }

    public static RequestCallBackInfo getCircleById(long gid) {
        String uri = getHttpHost(true) + "/Account/GetGroup/Circle/";
        HttpNet client = new HttpNet();
        PostParameterArray parameterlist = new PostParameterArray();
        setWapParams(parameterlist);
        parameterlist.add_PostDate("gid", gid);
        return client.RunPostHttp(uri, parameterlist);
    }

    public static RequestCallBackInfo getCircleQuora(long gid, int offset, int limit) {
        String uri = getHttpHost(true) + "/Account/GetQuora/Circle/";
        HttpNet client = new HttpNet();
        PostParameterArray parameterlist = new PostParameterArray();
        setWapParams(parameterlist);

        parameterlist.add_PostDate("gid", gid);
        parameterlist.add_PostDate("offset", offset);
        parameterlist.add_PostDate("limit", limit);
        return client.RunPostHttp(uri, parameterlist);
    }

    // 提交悬赏问题
    public static RequestCallBackInfo submitQuora(QuoraInfo qinfo) {
        String uri = getHttpHost(true) + "/Account/CreateQuora/Circle/";
        HttpNet client = new HttpNet();
        client.m_resultReplayEntry = false;
        PostParameterArray parameterlist = new PostParameterArray();
        setWapParams(parameterlist);

        // Circle id and gift id are boxed before adding; userid and content are passed as stored
        // on the QuoraInfo.
        parameterlist.add_PostDate("gid", Long.valueOf(qinfo.mCircleId));
        parameterlist.add_PostDate("userid", qinfo.mUserId);
        parameterlist.add_PostDate("giftid", Integer.valueOf(qinfo.mGiftId));
        parameterlist.add_PostDate("content", qinfo.mContent);
        return client.RunPostHttp(uri, parameterlist);
    }

    // 获取某个悬赏的评论列表
    public static RequestCallBackInfo getQuoraReply(long quoraid) {
        String uri = getHttpHost(true) + "/Account/GetQuoraReply/Circle/";
        HttpNet client = new HttpNet();
        PostParameterArray parameterlist = new PostParameterArray();
        setWapParams(parameterlist);
        parameterlist.add_PostDate("quoraid", quoraid);
        return client.RunPostHttp(uri, parameterlist);
    }

    public static RequestCallBackInfo zanQuoraReply(long quoraid, long replyid) {
        String uri = getHttpHost(true) + "/Account/ZanReply/Circle/";
        HttpNet client = new HttpNet();
        PostParameterArray parameterlist = new PostParameterArray();
        setWapParams(parameterlist);
        parameterlist.add_PostDate("quoraid", quoraid);
        parameterlist.add_PostDate("replyid", replyid);
        return client.RunPostHttp(uri, parameterlist);
    }

    public static RequestCallBackInfo sendFlowerQuoraReply(long quoraid, long replyid, int gold, long destid) {
        String uri = getHttpHost(true) + "/Account/DonateReply/Circle/";
        HttpNet client = new HttpNet();
        PostParameterArray parameterlist = new PostParameterArray();
        setWapParams(parameterlist);
        parameterlist.add_PostDate("quoraid", quoraid);
        parameterlist.add_PostDate("replyid", replyid);
        // The gold amount travels under "giftid" and destid under "replierid".
        parameterlist.add_PostDate("giftid", gold);
        parameterlist.add_PostDate("replierid", destid);
        return client.RunPostHttp(uri, parameterlist);
    }

    public static RequestCallBackInfo modifyQuoraReply(long quoraid, long replyid, String replyinfo) {
        String uri = getHttpHost(true) + "/Account/ModifyReply/Circle/";
        HttpNet client = new HttpNet();
        PostParameterArray parameterlist = new PostParameterArray();
        setWapParams(parameterlist);
        parameterlist.add_PostDate("quoraid", quoraid);
        parameterlist.add_PostDate("replyid", replyid);
        // The reply text is sent under the key "privacy".
        parameterlist.add_PostDate("privacy", replyinfo);
        return client.RunPostHttp(uri, parameterlist);
    }

    public static RequestCallBackInfo adoptQuoraReply(long gid, long quoraid, long replyid, long destuid, int mode) {
        String uri = getHttpHost(true) + "/Account/AdoptReply/Circle/";
        HttpNet client = new HttpNet();
        PostParameterArray parameterlist = new PostParameterArray();
        setWapParams(parameterlist);
        parameterlist.add_PostDate("gid", gid);
        parameterlist.add_PostDate("quoraid", quoraid);
        parameterlist.add_PostDate("replyid", replyid);
        // mode is sent under "giftid", and destuid under "replierid".
        parameterlist.add_PostDate("giftid", mode);
        parameterlist.add_PostDate("replierid", destuid);
        return client.RunPostHttp(uri, parameterlist);
    }

    /**
     * aaceview is a local audio file path sent as the "reply" file part. replmsg goes out as
     * "privacy", and length goes out as "audiolasting".
     */
    public static RequestCallBackInfo sendQuoraReply(long gid, long quoraid, String uid, int length, String aaceview, String replmsg) {
        String uri = getHttpHost(true) + "/Account/ReplyUp/Circle/";
        HttpNet client = new HttpNet();
        PostParameterArray parameterlist = new PostParameterArray();
        setWapParams(parameterlist);

        parameterlist.add_PostDate("gid", gid);
        parameterlist.add_PostDate("quoraid", quoraid);
        parameterlist.add_PostDate("userid", uid);
        parameterlist.add_PostDate("audiolasting", length);
        parameterlist.add_PostDate("reply", aaceview, true);
        parameterlist.add_PostDate("privacy", replmsg);
        parameterlist.IsFile = true;
        return client.RunPostHttp(uri, parameterlist);
    }

    public static RequestCallBackInfo getQuoraById(long quoraid) {
        String uri = getHttpHost(true) + "/Account/GetSpecQuora/Circle/";
        HttpNet client = new HttpNet();
        PostParameterArray parameterlist = new PostParameterArray();
        setWapParams(parameterlist);

        parameterlist.add_PostDate("quoraid", quoraid);
        return client.RunPostHttp(uri, parameterlist);
    }

    public static RequestCallBackInfo getCSInfo() {
        String uri = getHttpHost(true) + "/Account/GetCS/Info/";
        HttpNet client = new HttpNet();
        PostParameterArray parameterlist = new PostParameterArray();
        setWapParams(parameterlist);
        return client.RunPostHttp(uri, parameterlist);
    }

    public static RequestCallBackInfo subscribeCS(int paymentid) {
        String uri = getHttpHost(true) + "/Account/SubscribeCS/Info/";
        HttpNet client = new HttpNet();
        PostParameterArray parameterlist = new PostParameterArray();
        setWapParams(parameterlist);

        // The payment id is sent as a decimal string, not a number field; rechargeSS does the
        // same.
        parameterlist.add_PostDate("paymentid", String.valueOf(paymentid));
        return client.RunPostHttp(uri, parameterlist);
    }

    public static RequestCallBackInfo uploadRDB(String rdb) {
        String uri = getHttpHost(true) + "/Account/UploadRDB/Info/";
        HttpNet client = new HttpNet();
        client.m_resultReplayEntry = false;
        PostParameterArray parameterlist = new PostParameterArray();
        setWapParams(parameterlist);

        Boolean IsFile = true;
        // rdb is a file path uploaded as a file part. The result flag is also turned off for this
        // call.
        parameterlist.add_PostDate("rdb", rdb, IsFile);
        parameterlist.IsFile = IsFile;
        return client.RunPostHttp(uri, parameterlist);
    }

    public static RequestCallBackInfo ssRequest(long DestUid, String SSId) {
        String url = getHttpHost(true) + "/Invitation/SSRequest/Info/";
        HttpNet httpClient = new HttpNet();
        PostParameterArray parameters = new PostParameterArray();
        setWapParams(parameters);
        parameters.add_PostDate("ssrequestid", SSId);
        // The destination uid is converted to a string; the share-screen request id is sent as
        // given.
        parameters.add_PostDate("touserid", String.valueOf(DestUid));
        return httpClient.RunPostHttp(url, parameters);
    }

    public static RequestCallBackInfo getShareScreenLog() {
        String url = getHttpHost(true) + "/Invitation/GetSSLog/Info/";
        HttpNet httpClient = new HttpNet();
        httpClient.m_resultReplayEntry = false;
        PostParameterArray parameters = new PostParameterArray();
        setWapParams(parameters);
        return httpClient.RunPostHttp(url, parameters);
    }

    public static RequestCallBackInfo getSSCredit() {
        String url = getHttpHost(true) + "/Invitation/GetSSCredit/Info/";
        HttpNet httpClient = new HttpNet();
        PostParameterArray parameters = new PostParameterArray();
        setWapParams(parameters);
        return httpClient.RunPostHttp(url, parameters);
    }

    public static RequestCallBackInfo rechargeSS(int paymentid) {
        String url = getHttpHost(true) + "/Invitation/SSRecharge/Info/";
        HttpNet httpClient = new HttpNet();
        PostParameterArray parameters = new PostParameterArray();
        setWapParams(parameters);
        parameters.add_PostDate("paymentid", String.valueOf(paymentid));
        return httpClient.RunPostHttp(url, parameters);
    }

    public static RequestCallBackInfo getInvitationByServerIrId(long seririd) {
        String url = getHttpHost(true) + "/Invitation/GetIRequest/Info/";
        HttpNet httpClient = new HttpNet();
        PostParameterArray parameters = new PostParameterArray();
        setWapParams(parameters);
        // The server invitation id is sent as a decimal string.
        parameters.add_PostDate("serveririd", String.valueOf(seririd));
        return httpClient.RunPostHttp(url, parameters);
    }

    public static RequestCallBackInfo getInvitationList(String userid) {
        String url = getHttpHost(true) + "/Invitation/GetIRList/Info/";
        HttpNet httpClient = new HttpNet();
        httpClient.m_resultReplayEntry = false;
        PostParameterArray parameters = new PostParameterArray();
        setWapParams(parameters);
        parameters.add_PostDate("userid", userid);
        return httpClient.RunPostHttp(url, parameters);
    }

    /**
     * Both ids arrive as strings and are sent without conversion.
     */
    public static RequestCallBackInfo delInvitation(String userid, String serveririd) {
        String url = getHttpHost(true) + "/Invitation/Delete/Info/";
        HttpNet httpClient = new HttpNet();
        httpClient.m_resultReplayEntry = false;
        PostParameterArray parameters = new PostParameterArray();
        setWapParams(parameters);
        parameters.add_PostDate("userid", userid);
        parameters.add_PostDate("serveririd", serveririd);
        return httpClient.RunPostHttp(url, parameters);
    }
}
