/*
 * Builds, sends and parses the JSON signalling messages of the call service over a ULClient socket
 * link. Login goes out as plain JSON; every other packet is encrypted with teaKey, and most send
 * methods return false without sending until a successful login reply has set the token. Incoming
 * packets are posted to the main thread, unwrapped or decrypted, parsed into a string map and
 * dispatched by their Method field to a receive method that checks required fields. Each event
 * then goes only to the first registered InterIMListener, which CallIMManager registers as itself.
 */
package com.allebex.ulss.core

import android.app.ActivityManager
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.allebex.ulss.ULSDKBuild
import com.allebex.ulss.api.YLYService
import com.allebex.ulss.api.listener.InterIMListener
import com.allebex.ulss.api.listener.InterSocketListener
import com.allebex.ulss.api.sub.StateCode
import com.allebex.ulss.lib.Phone
import com.allebex.ulss.link.ULClient
import com.allebex.ulss.natives.OrderTrans
import java.time.LocalDateTime
import java.time.ZoneId

/**
 * Order matters: it is sent as the invite's AudioCodec list and read first to last when a callee
 * picks a codec.
 */
var Local_AudioCodec: String = "Opus,G729,Speex"

/**
 * Passed to ULClient.writeData with each packet; sendData treats tag 1 as login and any other
 * value as a normal packet.
 */
var PACKET_TAG_NORMAL = 0

var PACKET_TAG_LOGIN = 1

class IMProtocol: InterSocketListener {

    /**
     * One socket client per protocol object; start and stop drive it, and this object receives its
     * connect, data and error callbacks.
     */
    private val linkClient = ULClient()
    private val imListenerList = ArrayList<InterIMListener>(2)

    /**
     * Session token from a successful login. It is empty before that and after sendLogOut, and the
     * token-gated send methods then return false.
     */
    private var token = ""
    /**
     * Key for normal packets, recovered from the login reply's Key field by decrypting it with a
     * key derived from the token.
     */
    private var teaKey = ""
    private var linkModel = ""
    /**
     * Last invite map, kept so reSendLastCallInvite can send it again; it stays set after the call
     * ends.
     */
    private var _lastInviteDic: MutableMap<String, String>? = null

    ///接受信令指令
    fun addIMListener(listener: InterIMListener) {
        imListenerList.add(listener)
    }

    private fun getIMListener(): ArrayList<InterIMListener> {
        return imListenerList
    }

    fun isBackground(): Boolean {
        return !isAppInForeground(YLYService.context)
    }

    fun isLinkOk(): Boolean {
        return linkClient.isLinkOk()
    }

    fun start(host: String, port: UInt) {
        // The listener is told before connecting. The socket listener is added again on every
        // start call.
        val listeners = this.getIMListener()
        if(listeners.isNotEmpty()){
            listeners[0].startTcpLink()
        }
        linkClient.addSocketListener(this)
        linkClient.start(host, port)
    }

    fun stop() {
        linkClient.stop()
    }

    fun release() {
        stop()
        imListenerList.clear()
    }

    private fun sendData(msg: String, tag: Int): Boolean
    {
        // Empty input sends nothing. Framing is a one-character type prefix, the payload, then a
        // blank line (\r\n\r\n); onRecvData reads the same kind of prefix back.
        if(msg.isEmpty()){
            return false
        }
        var packet: String
        // Tag 1 is PACKET_TAG_LOGIN: plain JSON with prefix c. Any other tag is encrypted with
        // teaKey and prefixed 2.
        if(tag == 1){
            packet = String.format("c%s\r\n\r\n", msg)
        }else{
            val ssData = OrderTrans.instance.Encrypt(msg, teaKey)
            packet = String.format("2%s\r\n\r\n", ssData)
        }
        return linkClient.writeData(packet, tag)
    }

    ///发送登录包
    fun sendLogin(): Boolean
    {
        val appId = YLYService.instance.appId
        // From is devId#appId#clientId# with an empty fourth part, then encrypted with the server
        // token fetched for the app id; when that token is empty nothing is sent.
        val from = String.format("%s#%s#%s#%s", YLYService.instance.devId, appId, YLYService.instance.clientId, "")
        val rsaKey = WebManager.getServerToken(appId)
        val keyId = WebManager.getServerTokenId(appId)
        if (from.isEmpty() || rsaKey.isEmpty()) {
            Log.i("IMProtocol", "from/rsakey is empty")
            return false
        }
        val loginCode = OrderTrans.instance.CSREncrypt(from, rsaKey)
        Log.i("sendLogin", "encrypted: $loginCode")

        // The current token goes in too, so a relogin carries the existing session; before any
        // successful login it has not been set from a reply.
        var dicM: Map<String, String> = mapOf(
            "Method" to "Login",
            "From" to loginCode,
            "Pwd" to "",
            "Uagent" to getUserAgentString(),
            "Device" to getDeviceString(),
            "Timestamp" to getTimestampString(),
            "Sign" to getSignString(),
            "KeyId" to keyId,
            "Token" to token
        )
        val jsonStr = Gson().toJson(dicM)
        return sendData(jsonStr, PACKET_TAG_LOGIN)
    }

    ///登出推送
    fun sendLogOut(): Boolean
    {
        // Needs a token. The token is cleared after sending whether or not the write succeeded, so
        // later sends are refused until the next login.
        if(token.isNotEmpty()){
            var map = mapOf(
                "Method" to "Exit",
                "Token" to token
            )
            val jsonStr = Gson().toJson(map)
            val result = sendData(jsonStr, PACKET_TAG_NORMAL)
            token = ""
            return result
        }
        return false
    }

    ///发送心跳包
    fun getKAPacket(): String {
        // With a token, an encrypted KeepAlive message framed like sendData's normal packets;
        // without one, the plain KA line.
        if(token.isNotEmpty()){
            var map = mapOf(
                "Method" to "KeepAlive",
                "Token" to token
            )
            val jsonStr = Gson().toJson(map)
            val ssData = OrderTrans.instance.Encrypt(jsonStr, teaKey)
            return String.format("2%s\r\n\r\n", ssData)
        }
        return "KA\r\n\r\n"
    }

    //region 语音音视频通信

    ///发送呼叫
    fun sendCallInvite(toName: String, toPhone: String, display: String, attData: String): Boolean {
        // Offers the whole Local_AudioCodec list with CallType Auto; the map is kept mutable so a
        // resend can replace its token.
        if(token.isNotEmpty()){
            val dicM = mutableMapOf(
                "Method" to "CallInvite",
                "Token" to token,
                "To" to toName,
                "ToPhone" to toPhone,
                "Display" to display,
                "AudioCodec" to Local_AudioCodec,
                "CallType" to "Auto",
                "AttData" to attData
            )
            _lastInviteDic = dicM
            val jsonStr = Gson().toJson(dicM)
            return sendData(jsonStr, PACKET_TAG_NORMAL)
        }
        return false
    }

    ///重新发送呼叫
    fun reSendLastCallInvite(): Boolean {
        // Resends the last invite with only the token replaced, so the resend carries the current
        // session. Unlike the other sends it does not check for a token.
        if(_lastInviteDic == null || _lastInviteDic!!.isEmpty()){
            return false
        }
        _lastInviteDic!!["Token"] = token
        val jsonStr = Gson().toJson(_lastInviteDic!!)
        return sendData(jsonStr, PACKET_TAG_NORMAL)
    }

    ///应答
    fun sendCallResponse(callId: String, finalCodec: String): Boolean {
        if(token.isNotEmpty()){
            val dicM = mapOf(
                "Method" to "CallResponse",
                "Token" to token,
                "CallId" to callId,
                "AudioCodec" to finalCodec
            )
            val jsonStr = Gson().toJson(dicM)
            return sendData(jsonStr, PACKET_TAG_NORMAL)
        }
        return false
    }

    ///振铃
    fun sendCallRing(callId: String): Boolean {
        if(token.isNotEmpty()){
            val dicM = mapOf(
                "Method" to "CallRing",
                "Token" to token,
                "CallId" to callId
            )
            val jsonStr = Gson().toJson(dicM)
            return sendData(jsonStr, PACKET_TAG_NORMAL)
        }
        return false
    }

    ///接听
    fun sendCallAnswer(callId: String): Boolean {
        if(token.isNotEmpty()){
            val dicM = mapOf(
                "Method" to "CallAnswer",
                "Token" to token,
                "CallId" to callId
            )
            val jsonStr = Gson().toJson(dicM)
            return sendData(jsonStr, PACKET_TAG_NORMAL)
        }
        return false
    }

    ///挂断
    fun sendCallBye(callId: String): Boolean {
        if(token.isNotEmpty()){
            val dicM = mapOf(
                "Method" to "CallBye",
                "Token" to token,
                "CallId" to callId
            )
            val jsonStr = Gson().toJson(dicM)
            return sendData(jsonStr, PACKET_TAG_NORMAL)
        }
        return false
    }

    ///失败
    fun sendCallFail(callId: String, scode: String): Boolean {
        if(token.isNotEmpty()){
            val dicM = mapOf(
                "Method" to "CallFail",
                "Token" to token,
                "CallId" to callId,
                "Scode" to scode
            )
            val jsonStr = Gson().toJson(dicM)
            return sendData(jsonStr, PACKET_TAG_NORMAL)
        }
        return false
    }

    ///按键
    fun sendCallDTMF(callId: String, charStr: String): Boolean {
        if(token.isNotEmpty()){
            val dicM = mapOf(
                "Method" to "CallDTMF",
                "Token" to token,
                "CallId" to callId,
                "Char" to charStr
            )
            val jsonStr = Gson().toJson(dicM)
            return sendData(jsonStr, PACKET_TAG_NORMAL)
        }
        return false
    }
    //endregion 语音音视频通信

    ///推送自定义数据
    fun sendEpEvent(clientId: String, attData: String): Boolean {
        if(token.isNotEmpty()){
            val dicM = mapOf(
                "Method" to "ServerEvent",
                "Token" to token,
                "ClientId" to clientId,
                "Event" to attData
            )
            val jsonStr = Gson().toJson(dicM)
            return sendData(jsonStr, PACKET_TAG_NORMAL)
        }
        return false
    }

    ///请求添加通道
    fun sendNewChannelReq(callId: String, channelType: Int): Boolean {
        // The channel type number is sent as text, since the map holds only strings.
        if(token.isNotEmpty()){
            val dicM = mapOf(
                "Method" to "NewChannelReq",
                "Token" to token,
                "CallId" to callId,
                "Type" to channelType.toString()
            )
            val jsonStr = Gson().toJson(dicM)
            return sendData(jsonStr, PACKET_TAG_NORMAL)
        }
        return false
    }

    ///应答添加通道
    fun sendNewChannelRsp(callId: String, state: String): Boolean {
        if(token.isNotEmpty()){
            val dicM = mapOf(
                "Method" to "NewChannelResp",
                "Token" to token,
                "CallId" to callId,
                "State" to state
            )
            val jsonStr = Gson().toJson(dicM)
            return sendData(jsonStr, PACKET_TAG_NORMAL)
        }
        return false
    }

    // jsonString 转 map
    private fun jsonStringToMap(jsonString: String): Map<String, String> {
        // Parses a JSON object into string keys and values with Gson; malformed text throws
        // JsonSyntaxException, which each caller catches and logs.
        val gson = Gson()
        val mapType = object : TypeToken<Map<String, String>>() {}.type
        return gson.fromJson(jsonString, mapType)
    }

    ///接收处理
    private fun onRecvData(msg: String) {
        var jsonStr: String
        // Runs on the main thread. A message whose first character is 1 or c is plain JSON after
        // that character; anything else has its prefix dropped, is cut at the first blank line and
        // decrypted with teaKey. An empty message makes first() throw NoSuchElementException,
        // which is not caught here.
        if(msg.first() == '1' || msg.first() == 'c'){
            jsonStr = msg.substring(1, msg.count())
        }else{
            var ssData = msg.substring(1, msg.count())
            var j = ssData.split("\r\n\r\n").toTypedArray()
            if (j.count() > 0) {
                jsonStr = OrderTrans.instance.Decrypt(j[0], teaKey)
            }else{
                jsonStr = ""
            }
        }
        try {
            // Parsed here only to read Method; each receive method parses the same text again.
            val dicM = jsonStringToMap(jsonStr)
            if (dicM != null && dicM.isNotEmpty()) {
                // Unknown or missing Method values fall through and are dropped without a log.
                val methodName = dicM["Method"].toString()
                //登录
                if (methodName == "Login") {
                    receiveLoginAck(jsonStr)
                    return
                }
                //kickOff
                else if (methodName == "KickOff") {
                    receiveKickOff(jsonStr)
                    return
                }
                //serverEvent
                else if (methodName == "ServerEvent") {
                    receiveServerEvent(jsonStr)
                    return
                }
                //语音音视频通信
                //呼叫
                else if (methodName == "CallInvite") {
                    receiveCallInvite(jsonStr)
                    return
                }
                //振铃
                else if (methodName == "CallRing") {
                    receiveCallRing(jsonStr)
                    return
                }
                //应答
                else if (methodName == "CallResponse") {
                    receiveCallResponse(jsonStr)
                    return
                }
                //接听
                else if (methodName == "CallAnswer") {
                    receiveCallAnswer(jsonStr)
                    return
                }
                //失败
                else if (methodName == "CallFail") {
                    receiveCallFail(jsonStr)
                    return
                }
                //挂断
                else if (methodName == "CallBye") {
                    receiveCallBye(jsonStr)
                    return
                }
            }
        } catch (e: JsonSyntaxException) {
            Log.e("IMProtocol", e.toString())
        }
    }

    private fun receiveLoginAck(msg: String) {
        try {
            val dicM = jsonStringToMap(msg)
            if(dicM == null || dicM.isEmpty()){
                return
            }
            // Only a Scode of exactly 200 stores the link model, token and key; the listener is
            // called for every reply, success or not, and stops its login timer.
            if(dicM["Scode"].toString() == "200"){
                linkModel = dicM["LinkModel"].toString()
                token = dicM["Token"].toString()
                val ssData = dicM["Key"].toString()
                // The key arrives encrypted: a key derived from the new token decrypts the Key
                // field, so token must be set before this line.
                val decryptKey = OrderTrans.instance.ULTempDataSwap(token)
                teaKey = OrderTrans.instance.Decrypt(ssData, decryptKey)
            }

            val listeners = this.getIMListener()
            if(listeners.isNotEmpty()){
                listeners[0].receiveLoginAck(dicM)
            }
        } catch (e: JsonSyntaxException) {
            Log.e("IMProtocol", e.toString())
        }
    }

    private fun receiveKickOff(msg: String) {
        try {
            val dicM = jsonStringToMap(msg)
            if(dicM == null || dicM.isEmpty()){
                return
            }
            val listeners = this.getIMListener()
            if(listeners.isNotEmpty()){
                listeners[0].receiveKickOff(dicM)
            }
        } catch (e: JsonSyntaxException) {
            Log.e("IMProtocol", e.toString())
        }
    }

    private fun receiveServerEvent(msg: String) {
        try {
            val dicM = jsonStringToMap(msg)
            if(dicM == null || dicM.isEmpty()){
                return
            }
            val listeners = this.getIMListener()
            if(listeners.isNotEmpty()){
                listeners[0].receiveServerEvent(dicM)
            }
        } catch (e: JsonSyntaxException) {
            Log.e("IMProtocol", e.toString())
        }
    }

    private fun receiveCallInvite(msg: String) {
        try {
            val dicM = jsonStringToMap(msg)
            if(dicM == null || dicM.isEmpty()){
                return
            }
            val callId = dicM["CallId"].toString()
            val from = dicM["From"].toString()
            // An invite is passed on only when both CallId and From are non-empty.
            if(callId.isNotEmpty() && from.isNotEmpty()){
                val listeners = this.getIMListener()
                if(listeners.isNotEmpty()){
                    listeners[0].calleeReceiveInvite(dicM)
                }
            }
        } catch (e: JsonSyntaxException) {
            Log.e("IMProtocol", e.toString())
        }
    }

    private fun receiveCallResponse(msg: String) {
        try {
            val dicM = jsonStringToMap(msg)
            if(dicM == null || dicM.isEmpty()){
                return
            }
            val callId = dicM["CallId"].toString()
            val audioCodec = dicM["AudioCodec"].toString()
            // A response needs a non-empty AudioCodec as well as a CallId before the listener sees
            // it.
            if(callId.isNotEmpty() && audioCodec.isNotEmpty()){
                val listeners = this.getIMListener()
                if(listeners.isNotEmpty()){
                    listeners[0].callerReceiveResponse(dicM)
                }
            }
        } catch (e: JsonSyntaxException) {
            Log.e("IMProtocol", e.toString())
        }
    }

    private fun receiveCallRing(msg: String) {
        try {
            val dicM = jsonStringToMap(msg)
            if(dicM == null || dicM.isEmpty()){
                return
            }
            val callId = dicM["CallId"].toString()
            // Ring, answer, bye and fail are forwarded on CallId alone; the checks against the
            // current call live in CallIMManager.
            if(callId.isNotEmpty()){
                val listeners = this.getIMListener()
                if(listeners.isNotEmpty()){
                    listeners[0].calleeReceiveRing(dicM)
                }
            }
        } catch (e: JsonSyntaxException) {
            Log.e("IMProtocol", e.toString())
        }
    }

    private fun receiveCallAnswer(msg: String) {
        try {
            val dicM = jsonStringToMap(msg)
            if(dicM == null || dicM.isEmpty()){
                return
            }
            val callId = dicM["CallId"].toString()
            if(callId.isNotEmpty()){
                val listeners = this.getIMListener()
                if(listeners.isNotEmpty()){
                    listeners[0].callerReceiveAnswer(dicM)
                }
            }
        } catch (e: JsonSyntaxException) {
            Log.e("IMProtocol", e.toString())
        }
    }

    private fun receiveCallBye(msg: String) {
        try {
            val dicM = jsonStringToMap(msg)
            if(dicM == null || dicM.isEmpty()){
                return
            }
            val callId = dicM["CallId"].toString()
            if(callId.isNotEmpty()){
                val listeners = this.getIMListener()
                if(listeners.isNotEmpty()){
                    listeners[0].reveiveBye(dicM)
                }
            }
        } catch (e: JsonSyntaxException) {
            Log.e("IMProtocol", e.toString())
        }
    }

    private fun receiveCallFail(msg: String) {
        try {
            val dicM = jsonStringToMap(msg)
            if(dicM == null || dicM.isEmpty()){
                return
            }
            val callId = dicM["CallId"].toString()
            if(callId.isNotEmpty()){
                val listeners = this.getIMListener()
                if(listeners.isNotEmpty()){
                    listeners[0].receiveFail(dicM)
                }
            }
        } catch (e: JsonSyntaxException) {
            Log.e("IMProtocol", e.toString())
        }
    }

    private fun isAppInForeground(context: Context): Boolean {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // True only when the running processes include this package's process with foreground
        // importance; a null list or no matching process counts as background.
        val appProcesses = activityManager.runningAppProcesses ?: return false

        for (processInfo in appProcesses) {
            if (processInfo.processName == context.packageName) {
                // 如果进程处于前台，则认为应用程序在前台
                return processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
            }
        }
        return false
    }

    override fun didConnectToHost() {
        val listeners = this.getIMListener()
        if(listeners.isNotEmpty()){
            // The socket reports success with no code, so OK is passed on; CallIMManager then
            // sends login.
            listeners[0].didConnectToHost(StateCode.OK)
        }
    }

    override fun didReadDataWithData(data: String) {
        // Each received packet is handled on the main thread after a 100 ms delay, so parsing and
        // every listener callback run there rather than on the calling thread.
        Handler(Looper.getMainLooper()).postDelayed({
            onRecvData(data)
        }, 100)
    }

    override fun disconnectWithError(stateCode: Int) {
        val listeners = this.getIMListener()
        if(listeners.isNotEmpty()){
            // Errors go to the listener, which also ends any login wait.
            listeners[0].tcpNetworkError(stateCode)
        }
    }

    override fun keepAliveTimeOutWithError() {
        // A missed keep-alive reconnects through ULClient instead of reporting an error to the
        // listener.
        linkClient.reStart()
    }

    private fun getUserAgent(): String {
        // versionCode#net#android
        val strB = StringBuilder()
        strB.append(ULSDKBuild.SDK_VERSION_CODE).append("#net#android")
        return strB.toString()
    }

    private fun getDeviceInfo(addPh: Boolean): String {
        // imei#imsi#android_id#deviceId[#phone]
        val strB = StringBuilder()
        val context = YLYService.context
        strB.append(Phone.GetImei(context)).append("#")
        strB.append(Phone.GetImsi(YLYService.context)).append("#android_id#")
        strB.append(Phone.DeviceId(context))
        // addPh appends one more fixed field after a #.
        if (addPh) {
            strB.append("#").append("12312341234")
        }
        return strB.toString()
    }

    private fun getUserAgentString(): String {
        // Gives versionName#model#network, where network is wifi, wwan or unknown; wifi is checked
        // first, and unknown also covers having no active network.
        var networkType = "unknown"
        val model = Build.MODEL
        val connectivityManager =
            YLYService.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
        if (capabilities != null) {
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                networkType = "wifi"
            } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                networkType = "wwan"
            }
        }
        return String.format("%s#%s#%s", ULSDKBuild.SDK_VERSION_NAME, model, networkType)
    }

    private fun getDeviceString(): String {
        // Constant text ###android_id##: the literal android_id in the fourth #-separated slot,
        // not a device value.
        return String.format("###%s##", "android_id")
    }

    private fun getTimestampString(): String {
        val current = LocalDateTime.now()
        val zoneId = ZoneId.systemDefault()
        // Current time as epoch milliseconds in decimal; converting the local date-time through
        // the system zone gives back the current instant.
        val time = current.atZone(zoneId).toInstant().toEpochMilli()
        return "$time"
    }

    private fun getSignString(): String {
        // Joins devId, appId and clientId with no separator, then + timestamp + device string. It
        // reads its own timestamp, so it can differ by a millisecond from the Timestamp field that
        // sendLogin sends.
        val result = String.format("%s%s%s+%s+%s", YLYService.instance.devId, YLYService.instance.appId, YLYService.instance.clientId, getTimestampString(), getDeviceString())
        return result
    }

    companion object {
        /**
         * Set by each CallIMManager constructor; reading it before any manager exists throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: IMProtocol
    }

}
