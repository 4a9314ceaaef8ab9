/*
 * Runs a call and messaging link for Android apps. It builds the voice, web, call and native
 * helper objects, registers for network and audio broadcasts, and passes each callback from the
 * web and call managers on to the first registered ULSServiceListener. A session starts with
 * setDevID storing three IDs, then startLink or reStartLink. These read a host and port cached
 * under keys built from the hash of appId; if those are missing, they ask the web manager for
 * server data, and a respCode 200 reply to onGetDistribution calls startLink again. Logout and
 * kick-off set isLogOut and isKickOff, a 200 login ack clears them, and while either is set the
 * network callback, detectLinkAndRelink and tcpNetworkError do not reconnect.
 */
package com.allebex.ulss.api

import android.content.Context
import android.content.IntentFilter
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.core.content.ContextCompat

import com.allebex.ulss.ULSDKBuild
import com.allebex.ulss.api.listener.InterServiceListener
import com.allebex.ulss.api.listener.ULSServiceListener
import com.allebex.ulss.api.sub.StateCode
import com.allebex.ulss.api.sub.ULSCallState
import com.allebex.ulss.core.CallDir
import com.allebex.ulss.core.CallIMManager
import com.allebex.ulss.core.CallType
import com.allebex.ulss.core.SoundPlay
import com.allebex.ulss.core.VoiceManager
import com.allebex.ulss.core.WebManager
import com.allebex.ulss.lib.DataCache
import com.allebex.ulss.natives.OrderTrans
import com.allebex.ulss.natives.SoundChannelInterface

import java.io.IOException
import java.security.KeyFactory
import java.security.spec.X509EncodedKeySpec
import java.util.ArrayList
import java.util.Base64

/**
 * The context cont becomes both ct and receiverContext, and ls becomes logSwitch, which checkLog
 * reads through the companion instance.
 */
class YLYService(cont: Context, ls: Boolean) : InterServiceListener {
    companion object {
        /**
         * This must be assigned before checkLog, context or applicationContext are read, or Kotlin
         * throws UninitializedPropertyAccessException; startLink depends on it too.
         */
        lateinit var instance: YLYService

        fun checkLog(): Boolean {
            return instance.logSwitch
        }

        /**
         * This follows instance.ct, so a setContext call on that instance changes what context and
         * applicationContext return.
         */
        val context: Context get() = instance.ct
        val applicationContext: Context get() = context.applicationContext
    }


    /**
     * Every callback in this class goes only to element 0, so listeners added after the first are
     * stored but never notified here.
     */
    private var serviceListenerList: ArrayList<ULSServiceListener> // 数组 2
    /**
     * setDevID sets devId, appId and clientId together, and clear empties them; appId's hash picks
     * the cache keys for host and port.
     */
    var devId = ""
    var appId = ""
    var clientId = ""
    private var voiceManager: VoiceManager
    private var wm: WebManager
    private var cm: CallIMManager
    private var ot: OrderTrans
    private var sc: SoundChannelInterface
    var logSwitch: Boolean
    /**
     * startLink sets this to true before it checks the network, and isConnected returns it.
     */
    private var isLogin: Boolean = false
    private lateinit var networkCallback: ConnectivityManager.NetworkCallback // 网络状态监听

    /**
     * tcpNetworkError adds one for each non-NETWORK_ERROR code, and didConnectToHost resets it to
     * 0.
     */
    private var maxLinkCount: Int = 0
    /**
     * sendLogOut sets this, and a login ack with Scode "200" clears it.
     */
    var isLogOut = false
    /**
     * receiveKickOff sets this, and a login ack with Scode "200" clears it.
     */
    var isKickOff = false;
    /**
     * setContext can replace this later; release uses it to find the ConnectivityManager.
     */
    var ct: Context
    /**
     * This keeps the constructor context, on which the audio receivers were registered, for
     * unregisterReceiver in release, even after setContext changes ct.
     */
    private val receiverContext: Context = cont

    init {

        serviceListenerList = ArrayList<ULSServiceListener>(2);
        logSwitch = ls;
        ct = cont
        voiceManager = VoiceManager()
        wm = WebManager()
        cm = CallIMManager()
        ot = OrderTrans()
        sc = SoundChannelInterface()
        registerNetworkStatusListener(cont); // 注册网络监听
        wm.addWebListener(this);
        cm.addCallListener(this);
        // These static instances are set here, so the ring and ringback methods below work only
        // after a YLYService has been built.
        OrderTrans.instance = ot;
        SoundChannelInterface.instance = sc;
        SoundPlay.instance = SoundPlay();

        // The one receiver object sc is registered for all three audio actions on ct, which at
        // this point is still cont.
        ContextCompat.registerReceiver(
            ct,
            sc,
            IntentFilter(AudioManager.ACTION_HEADSET_PLUG),
            ContextCompat.RECEIVER_EXPORTED
        );

        ContextCompat.registerReceiver(
            ct,
            sc,
            IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY),
            ContextCompat.RECEIVER_EXPORTED
        );
        ContextCompat.registerReceiver(
            ct,
            sc,
            IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED),
            ContextCompat.RECEIVER_EXPORTED
        );

    }

    /// 网络状态监听
    private fun registerNetworkStatusListener(context: Context) {
        // "connectivity" is the value of Context.CONNECTIVITY_SERVICE.
        val systemService = context.getSystemService("connectivity");
        val connectivityManager = systemService as ConnectivityManager;
        networkCallback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                super.onAvailable(network);
                // This uses the same guard as detectLinkAndRelink: it reconnects only when the
                // link is down and the user has neither logged out nor been kicked off, and it
                // tries the cached host before fetching server data.
                if (!isLinkOk() && !isLogOut && !isKickOff) {
                    reStartLink(false)
                }
            }
        }
        // Because the request needs INTERNET and VALIDATED, onAvailable fires only for networks
        // the system has checked can reach the internet.
        val builder = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        connectivityManager.registerNetworkCallback(builder.build(), networkCallback);
    }

    fun release() {
        // An exception in any step skips the steps after it and is only logged, but the finally
        // block still empties the listener list.
        try {
            // 移除网络监听
            val systemService = ct.getSystemService("connectivity");
            val connectivityManager = systemService as ConnectivityManager;
            connectivityManager.unregisterNetworkCallback(networkCallback);
            cm.release();
            wm.release();
            receiverContext.unregisterReceiver(sc);
        } catch (e: Exception) {
            Log.e(ULSDKBuild.SDK_LOG_TAG, e.toString());
        } finally {
            serviceListenerList.clear();
        }
    }

    // 重置 不释放资源 清理注册 断开Link
    fun clear() {
        // This empties the IDs in memory and in DataCache, so getULClientId returns "" afterwards.
        // It stops the link but keeps the network callback, the receivers and the isLogOut and
        // isKickOff flags.
        devId = "";
        appId = "";
        clientId = "";
        DataCache.setStringData("devid", devId);
        DataCache.setStringData("appid", appId);
        DataCache.setStringData("clientid", clientId);
        cm.stop();
    }


    /* SDK Common start*/

    fun addULSServiceListener(listener: ULSServiceListener) {
        // ArrayList allows duplicates, and remove drops only the first match. Since only index 0
        // is notified, the order in which listeners are added decides which one receives events.
        serviceListenerList.add(listener);
    }

    fun removeULSServiceListener(listener: ULSServiceListener) {
        serviceListenerList.remove(listener);
    }

    fun isOnCall(): Boolean {
        return  cm.isNowTalking()
    }

    // 检测连接
    fun detectLinkAndRelink() {
        // 如果已断开 重连
        if (!isLinkOk() && !isLogOut && !isKickOff) {
            reStartLink(false);
        }
    }

    /// setDevID
    // @param devId: 客户 ID
    // @param appId: 应用 ID
    // @param clientId: 内部 账户ID    client_id
    // returns 返回 如果没有问题则为0 如果大于0有出现错误
    fun setDevID(devId: String, appId: String, clientId: String): Int {
        // The IDs are checked in order and nothing is stored on error. For example, setDevID("",
        // "", "x") returns 701 because devId is checked first.
        if (devId.isEmpty()) {
            return 701
        }
        if (appId.isEmpty()) {
            return 702
        }
        if (clientId.isEmpty()) {
            return 703
        }
        this.devId = devId;
        this.appId = appId;
        this.clientId = clientId;
        // The IDs are written to DataCache as well as the fields, and getULClientId reads clientid
        // back from there.
        DataCache.setStringData("devid", devId);
        DataCache.setStringData("appid", appId);
        DataCache.setStringData("clientid", clientId);
        return 0;
    }

    /// getULClientId
    // return string ulid , 注册后，返回 ulid
    fun getULClientId(): String {
        // This reads the cache, not the clientId field, so it returns whatever setDevID or clear
        // last stored.
        return DataCache.getStringData("clientid", "");
    }


    private fun getWebServerData() {
        wm.getWebServerData()
    }

    fun isLinkOk(): Boolean {
        return cm.isLinkOk();
    }

    fun isBackground(): Boolean {
        return cm.isBackground();
    }


    // 判断是否是 RSA 公钥
    private fun isRsaPublicKey(key: String): Boolean {
        return try {
            val keyContent = key
                .replace("-----BEGIN PUBLIC KEY-----", "")
                .replace("-----END PUBLIC KEY-----", "")
                .replace("\\s".toRegex(), "")
            val keyBytes = Base64.getDecoder().decode(keyContent)
            val spec = X509EncodedKeySpec(keyBytes);
            KeyFactory.getInstance("RSA").generatePublic(spec);
            true
        } catch (e: Exception) {
            false
        }
    }

    fun startLink() {
        isLogin = true
        // This uses the companion applicationContext, so it needs the companion instance to be
        // set, not just this object.
        val systemService = applicationContext.getSystemService("connectivity");
        val connectivityManager = systemService as ConnectivityManager;
        val networkCapabilities = connectivityManager.getNetworkCapabilities(
            connectivityManager.activeNetwork
        );
        // With no active network, or one without INTERNET, the first listener gets NETWORK_ERROR
        // and no retry is scheduled here.
        if (networkCapabilities != null && networkCapabilities.hasCapability(
                NetworkCapabilities.NET_CAPABILITY_INTERNET
            )
        ) {
            // Host and port are cached per appId under "shost" or "sport" plus its hashCode; a
            // hash of 42 gives the keys "shost42" and "sport42".
            val hashValue = appId.hashCode();
            val ip = DataCache.getStringData("shost${hashValue}", "");
            // toUInt keeps large values large, so a cached -1 becomes 4294967295u and passes the
            // port == 0u check.
            val port = DataCache.getIntegerData("sport${hashValue}", 0).toUInt();
            val token = WebManager.getServerToken(appId)
            // If any piece is missing, or the token lacks the text "BEGIN PUBLIC KEY", this
            // fetches server data instead of connecting; a successful reply comes back through
            // onGetDistribution, which calls startLink again.
            if (ip.isEmpty() || port == 0u || token.isEmpty() || !token.contains("BEGIN PUBLIC KEY")) {
                getWebServerData();
                return
            }
            cm.start(ip, port);
        } else {
            if (serviceListenerList.isNotEmpty()) {
                serviceListenerList[0].tcpNetworkError(StateCode.NETWORK_ERROR);
            }
        }
    }

    // 重连  && getURL 之后会自动开始寻址登陆, 根据逻辑 会先 getURL 然后再 连接
    fun reStartLink(isGetWebData: Boolean) {
        // 进行 getUrl 操作
        if (isGetWebData) {
            getWebServerData();
            return;
        }
        // 获取到IP 负载均衡
        val hashValue = appId.hashCode();
        val ip = DataCache.getStringData("shost${hashValue}", "");
        val port = DataCache.getIntegerData("sport${hashValue}", 0).toUInt();
        // Unlike startLink, this checks neither the network nor the token, and it stops any
        // current link before starting the new one.
        if (ip.isNotEmpty() && port > 0u) {
            stopLink();
            cm.start(ip, port);
        } else {
            // 获取域名
            getWebServerData();
        }
    }

    private fun stopLink() {
        cm.stop();
    }

    // 发送登出
    fun sendLogOut(): Boolean {
        // The flag is set before sending, so the reconnect guards see it even if the send fails.
        isLogOut = true;
        val sendLogOutStatus: Boolean = cm.sendLogOut();
        // stopLink runs 800 ms later on the main looper, not at once, and the return value reports
        // only the send.
        Handler(Looper.getMainLooper()).postDelayed({ stopLink() }, 800);
        return sendLogOutStatus;
    }

    // 呼叫
    fun sendCallInvite(toName: String, toPhone: String, display: String, attData: String): Boolean {
        val sendCallInviteStatus: Boolean =
            cm.sendCallInvite(toName, toPhone, display, attData)
        // PROCEEDING is reported only when the invite was sent.
        if (sendCallInviteStatus && serviceListenerList.isNotEmpty()) {
            serviceListenerList[0].callReturnNotify(ULSCallState.PROCEEDING, StateCode.OK);
        }
        return sendCallInviteStatus;
    }

    // 二次 呼叫
    fun reSendLastCallInvite(): Boolean {
        val sendReInviteStatus = cm.reSendLastCallInvite();
        if (sendReInviteStatus && serviceListenerList.isNotEmpty()) {
            serviceListenerList[0].callReturnNotify(ULSCallState.PROCEEDING, StateCode.OK);
        }
        return sendReInviteStatus
    }

    // 接听
    fun sendCallAnswer(): Boolean {
        return cm.sendCallAnswer();
    }

    // 呼叫个挂断 主动 被动拒绝
    fun sendCallBye(): Boolean {
        // When not talking, this sends a fail with "487", which also reports HANGUP, so the first
        // listener sees HANGUP on both paths.
        if (cm.isNowTalking()) {
            val sendByeStatus = cm.sendCallBye();
            if (serviceListenerList.isNotEmpty()) {
                serviceListenerList[0].callReturnNotify(ULSCallState.HANGUP, StateCode.OK);
            }
            return sendByeStatus;
        }
        return sendCallFail("487");
    }

    fun sendCallFail(scode: String): Boolean {
        // The fail is always sent first and its result returned. Only "406" (REFUSE) and "487"
        // (HANGUP) notify the listener; any other code is sent silently.
        val sendFailStatus: Boolean = cm.sendCallFail(scode);
        if (scode == "406" && serviceListenerList.isNotEmpty()) {
            serviceListenerList[0].callReturnNotify(ULSCallState.REFUSE, StateCode.OK);
        } else if (scode == "486") {

        } else if (scode == "487" && serviceListenerList.isNotEmpty()) {
            serviceListenerList[0].callReturnNotify(ULSCallState.HANGUP, StateCode.OK);
        }
        return sendFailStatus;
    }

    // 拨号键输入
    fun sendCallDTMF(charStr: String): Boolean {
        return cm.sendCallDTMF(charStr);
    }

    fun sendEpEvent(clientId: String, attData: String): Boolean {
        return cm.sendEpEvent(clientId, attData)
    }

    /* SDK Common end*/


    /* SDK Call start*/

    /// getLocalCallDir
    // @return   本地通话方向
    fun getLocalCallDir(): CallDir {
        return cm.getLocalCallDir();
    }

    /// getCallType
    // @return   通话类型
    fun getCallType(): CallType {
        return cm.getCallType();
    }

    /* SDK Call end*/

    fun playSoundVibrate() {

    }

    /**
     * This relies on SoundPlay.instance being set in init, and any IOException reaches the caller.
     */
    @Throws(IOException::class)
    fun playP2PRingback(soundName: String, ext: String) {
        SoundPlay.instance.playP2PRingback(soundName, ext);
    }

    @Throws(IOException::class)
    fun playP2PRing(soundName: String, ext: String) {
        SoundPlay.instance.playP2PRing(soundName, ext);
    }

    fun stopP2PRingOrRingback() {
        SoundPlay.instance.stopP2PRingOrRingback();
    }

    fun setMute(value: Boolean) {
        voiceManager.setMute(value);
    }

    fun getMuteValue(): Boolean {
        return voiceManager.getMuteValue();
    }

    fun setHandfree(value: Boolean) {
        voiceManager.setHandfree(value);
    }

    fun getHandfreeValue(): Boolean {
        return voiceManager.getHandfreeValue();
    }


    fun getStreamInterruptionStatus(): Boolean {
        return cm.isInterrupted()
    }

    fun resumeInterruptedStream() {
        cm.resumeInterruptedStream();
    }

    override fun onStartHttpRequest() {
        if (serviceListenerList.isNotEmpty()) {
            serviceListenerList[0].startHttpRequest();
        }
    }

    override fun onGetDistribution(data: Map<String, String>) {
        // An empty reply is ignored. A non-"200" reply retries with the cached host, or does not
        // reconnect if none is cached.
        if (data.isNotEmpty()) {
            // startLink reads the cache that the fetch has just refreshed, and the listener gets
            // OK only after startLink returns.
            if (data["respCode"] == "200") {
                startLink()
                if (serviceListenerList.isNotEmpty()) {
                    serviceListenerList[0].httpGetInitDataReturn(StateCode.OK);
                }
            } else {
                val hashValue = appId.hashCode();
                if (DataCache.getStringData("shost${hashValue}", "").isNotEmpty() &&
                    DataCache.getIntegerData("sport${hashValue}", 0).toUInt() > 0u
                ) {
                    reStartLink(false)
                }
                if (serviceListenerList.isNotEmpty()) {
                    serviceListenerList[0].httpGetInitDataReturn(StateCode.INIT_ERROR);
                }
            }
        }
    }

    override fun calleeReceiveInvite(fromName: String, display: String, attData: String) {
        if (serviceListenerList.isNotEmpty()) {
            serviceListenerList[0].calleeReceiveIncomingCall(fromName, display, attData);
        }
    }

    /**
     * The message map is not read: any response reports RINGING.
     */
    override fun callerReceiveResponse(msgDic: Map<String, String>) {
        if (serviceListenerList.isNotEmpty()) {
            serviceListenerList[0].callReturnNotify(ULSCallState.RINGING, StateCode.OK);
        }
    }

    override fun calleeReceiveRing(msgDic: Map<String, String>) {
        if (serviceListenerList.isNotEmpty()) {
            serviceListenerList[0].callReturnNotify(ULSCallState.RINGING, StateCode.OK);
        }
    }


    override fun callerReceiveAnswer(msgDic: Map<String, String>) {
        if (serviceListenerList.isNotEmpty()) {
            serviceListenerList[0].callReturnNotify(ULSCallState.TALKING, StateCode.OK);
        }
    }

    override fun reveiveBye(msgDic: Map<String, String>) {
        if (serviceListenerList.isNotEmpty()) {
            serviceListenerList[0].callReturnNotify(ULSCallState.HANGUP, StateCode.OK);
        }
    }

    /**
     * An empty map or a missing Scode produces no callback. "406" reports REFUSE with CALL_REFUSE;
     * any other code reports HANGUP with its numeric value, so "480" gives 480 and "abc" falls
     * back to StateCode.OK.
     */
    override fun receiveFail(msgDic: Map<String, String>) {
        if (msgDic.isNotEmpty()) {
            val scode = msgDic["Scode"]
            if (scode != null) {
                if (scode == "406") {
                    if (serviceListenerList.isNotEmpty()) {
                        serviceListenerList[0].callReturnNotify(
                            ULSCallState.REFUSE,
                            StateCode.CALL_REFUSE
                        );
                    }
                } else {
                    if (serviceListenerList.isNotEmpty()) {
                        serviceListenerList[0].callReturnNotify(
                            ULSCallState.HANGUP,
                            scode.toIntOrNull() ?: StateCode.OK
                        );
                    }
                }
            }

        }
    }

    override fun sendCallTimeOut(stateCode: ULSCallState) {
        // sendCallBye already reports HANGUP, on either path, so the first listener gets HANGUP
        // and then TIMEOUT.
        sendCallBye();
        if (serviceListenerList.isNotEmpty()) {
            serviceListenerList[0].callReturnNotify(ULSCallState.TIMEOUT, StateCode.OK);
        }
    }

    override fun startTcpLink() {
        if (serviceListenerList.isNotEmpty()) {
            serviceListenerList[0].startTcpLink();
        }
    }

    override fun didConnectToHost(stateCode: Int) {
        // A successful connect gives tcpNetworkError its full budget of 3 tries again.
        maxLinkCount = 0;
    }

    /**
     * A login timeout is reported like a rejected ack, as LOGIN_FAILED.
     */
    override fun sendLoginTimeOut() {
        if (serviceListenerList.isNotEmpty()) {
            serviceListenerList[0].receiveLoginAck(StateCode.LOGIN_FAILED);
        }
    }

    override fun receiveLoginAck(msgDic: Map<String, String>) {
        // An empty map produces no callback. A missing or empty Scode, or any value but "200",
        // gives LOGIN_FAILED. Only "200" clears both flags, which turns automatic reconnects back
        // on; maxLinkCount is not reset here.
        if (msgDic.isNotEmpty()) {
            val scode = msgDic["Scode"];
            if (scode != null) {
                if (scode.isEmpty()) {
                    if (serviceListenerList.isNotEmpty()) {
                        serviceListenerList[0].receiveLoginAck(StateCode.LOGIN_FAILED);
                    }
                    return;
                }
                if (scode == "200") {
                    isLogOut = false;
                    isKickOff = false;
                    if (serviceListenerList.isNotEmpty()) {
                        serviceListenerList[0].receiveLoginAck(StateCode.OK);
                    }
                } else {
                    if (serviceListenerList.isNotEmpty()) {
                        serviceListenerList[0].receiveLoginAck(StateCode.LOGIN_FAILED);
                    }
                }
            } else {
                if (serviceListenerList.isNotEmpty()) {
                    serviceListenerList[0].receiveLoginAck(StateCode.LOGIN_FAILED);
                }
            }
        }
    }

    override fun receiveKickOff(msgDic: Map<String, String>) {
        // The flag blocks the automatic reconnects until a later login ack with Scode "200".
        isKickOff = true;
        if (serviceListenerList.isNotEmpty()) {
            serviceListenerList[0].receiveKickOff(StateCode.OK);
        }
    }

    override fun receiveServerEvent(msgDic: Map<String, String>) {
        if (serviceListenerList.isNotEmpty()) {
            // The whole message map is passed on unchanged.
            serviceListenerList[0].receiveServerEvent(msgDic);
        }
    }

    /**
     * Retry budget for the TCP link. NETWORK_ERROR is ignored without using a try, and every other
     * code uses one, but only TCP_CONNECT_ERROR reconnects. From a count of 0, the first two
     * connect errors refetch server data at once, and the third waits 3000 ms first. Once the
     * count reaches 3, or after logout or kick-off, the first listener gets the code itself
     * (SERVER_NO_CONNECT 953 on a failed connect, on which the app relinks).
     */
    override fun tcpNetworkError(stateCode: Int) {
        if (maxLinkCount < 3 && !isKickOff && !isLogOut) {
            if (stateCode == StateCode.NETWORK_ERROR) {
                return
            }
            maxLinkCount += 1
            if (stateCode == StateCode.TCP_CONNECT_ERROR) {
                if (maxLinkCount >= 3){
                    // The delayed loopLink runs on the main looper whatever thread called in. The
                    // count stays at 3, so every later error goes to the listener until
                    // didConnectToHost resets it.
                    Handler(Looper.getMainLooper()).postDelayed({ loopLink() }, 3000);
                    return
                }else{
                    loopLink();
                }
            }
        }else{
            if (serviceListenerList.isNotEmpty()) {
                serviceListenerList[0].tcpNetworkError(stateCode);
            }
        }
    }

    private fun loopLink() {
        // This always fetches fresh server data rather than reusing the cached host and port.
        reStartLink(true)
    }

    fun isConnected(): Boolean { return isLogin}

    fun setContext(ctp: Context) {
        // This changes ct, and with it the companion context, but release still unregisters the
        // receivers on receiverContext.
        ct = ctp
    }

    fun getSDKVersion() : String {
        return ULSDKBuild.SDK_VERSION_NAME
    }


}
