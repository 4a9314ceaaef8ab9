/*
 * Tracks one voice call on top of IMProtocol, turning app actions into protocol messages and
 * protocol events into state changes and listener callbacks. Outgoing methods check callId,
 * callDir and callStatus before calling im; incoming callbacks match the message's CallId and move
 * the status from IDLE through PROCEEDING and RINGING to TALKING and back to IDLE. Two one-shot
 * timers guard slow steps: the status timer ends a call that never reaches TALKING, and the login
 * timer stops the link when no login reply comes. Only the first registered listener is ever
 * called. Audio starts through SoundChannelInterface once media address and codec are known.
 */
package com.allebex.ulss.core

import com.allebex.ulss.api.listener.InterIMListener
import com.allebex.ulss.api.listener.InterServiceListener
import com.allebex.ulss.api.sub.StateCode
import com.allebex.ulss.api.sub.ULSCallState
import com.allebex.ulss.natives.SoundChannelInterface
import java.util.Timer
import java.util.TimerTask

/**
 * Delay in milliseconds for Timer.schedule, so 150000 is 150 seconds. It times PROCEEDING and
 * other states before an answer, and also the login wait. Being a top-level var, a change applies
 * to every manager.
 */
var StatusTimer_Interval_Normal: Long = 150000L

/**
 * 450 seconds. Used only when the status becomes RINGING while a status timer is already running,
 * replacing the shorter wait.
 */
var StatusTimer_Interval_Ring: Long = 450000L

class CallIMManager : InterIMListener{
    /**
     * callDir and callStatus together decide which send and receive methods act; each incoming
     * event checks both before changing state.
     */
    private var callDir: CallDir = CallDir.CallDir_UnKnown
    private var callStatus: ULSCallState = ULSCallState.IDLE

    /**
     * Listeners are kept in order, but every callback below goes only to index 0, so listeners
     * added after the first are stored and never called.
     */
    private val callListenerList: ArrayList<InterServiceListener> = ArrayList(2)

    private var callType: CallType = CallType.CallType_UnKnown
    /**
     * Empty means no call has an id yet; a caller gets its id from the response, a callee from the
     * invite. Most send methods refuse to act while it is empty.
     */
    private var callId: String = ""
    private var peerAudioCodec: String = "" //对端的音频编码
    private var finalCodec: String = "Opus" //最终使用的音频编码
    /**
     * Set from the peer's invite or response; the port stays text and is parsed only in
     * startCallAudio.
     */
    private var mediaIp: String = ""
    private var mediaPort: String = ""
    private var calleeReceivedFrom: String = ""
    private var calleeReceivedDisplay: String = ""
    private var calleeReceivedAttData: String = ""

    /**
     * Each Timer here runs one task once; null means nothing is pending, which the start methods
     * use to avoid creating a second timer.
     */
    private var statusTimer: Timer? = null
    private var loginTimer: Timer? = null

    fun getCallType(): CallType{ return callType }
    /**
     * Created with the manager; init registers this manager as its listener and publishes it as
     * IMProtocol.instance, so building another manager replaces that shared instance.
     */
    var im = IMProtocol()
    init {
        im.addIMListener(this)
        IMProtocol.instance = im
    }

    fun addCallListener(listener: InterServiceListener){
        callListenerList.add(listener)
    }

    private fun getCallListener(): ArrayList<InterServiceListener>{
        return callListenerList
    }

    /**
     * Stops the link, then drops all listeners, so later protocol events still reach this manager
     * but no app callback is made.
     */
    fun release(){
        stop()
        callListenerList.clear()
    }

    private fun startCallAudio(){
        // Does nothing until a media IP is known. The codec name picks the payload type; a name
        // outside the three known ones starts no audio, and a port that is not a decimal number
        // makes toInt throw NumberFormatException.
        if (mediaIp.isNotEmpty()){
            // RTP payload types: Opus 110, Speex 97, G729 18
            when (finalCodec) {
                "Opus" -> SoundChannelInterface.instance.startCallAudio(110,mediaIp,mediaPort.toInt())
                "Speex" -> SoundChannelInterface.instance.startCallAudio(97,mediaIp,mediaPort.toInt())
                "G729" -> SoundChannelInterface.instance.startCallAudio(18, mediaIp,mediaPort.toInt())
                else -> {

                }
            }
        }
    }
    private fun stopCallAudio(){
        SoundChannelInterface.instance.stopCallAudio()
    }
    private fun setCallDir(theCallDir: CallDir){
        callDir = theCallDir
    }

    private fun setCallStatus(theCallStatus: ULSCallState){
        // TALKING and IDLE cancel the status timer. PROCEEDING first starts a normal timer, then
        // the non-RINGING branch below cancels and restarts it, leaving one fresh 150 s timer.
        // RINGING swaps a running timer for a 450 s one but starts none if none was running. Any
        // other state restarts a running timer at the normal interval. The new status is stored
        // last.
        if (theCallStatus != ULSCallState.TALKING && theCallStatus != ULSCallState.IDLE){
            if (theCallStatus == ULSCallState.PROCEEDING){
                startStatusTimer(StatusTimer_Interval_Normal)
            }
            if (theCallStatus == ULSCallState.RINGING){
                if (statusTimer != null){
                    statusTimer!!.cancel()
                    statusTimer = null
                    startStatusTimer(StatusTimer_Interval_Ring)
                }
            }else{
                if (statusTimer != null){
                    statusTimer!!.cancel()
                    statusTimer = null
                    startStatusTimer(StatusTimer_Interval_Normal)
                }
            }
        }else{
            stopStatusTimer()
        }
        callStatus = theCallStatus
    }

    private fun startStatusTimer(interval: Long){
        // Does nothing if a timer is already pending, so callers that want a new delay cancel the
        // old timer first.
        if (statusTimer == null){
            statusTimer = Timer()
            val statusTimerTask = object : TimerTask() {
                override fun run() {
                    statusTimerAction()
                }
            };
            statusTimer!!.schedule(statusTimerTask,interval)
        }
    }

    private fun stopStatusTimer(){
        if (statusTimer != null){
            statusTimer!!.cancel()
            statusTimer = null
        }
    }
    /**
     * Runs on the Timer's thread when the wait runs out. It reports NOANSWER if the call was still
     * ringing and TIMEOUT otherwise, then resets the call fields directly rather than through
     * setCallStatus, and stops audio. No protocol message is sent to the peer.
     */
    fun statusTimerAction(){
        // Cleared first so a later startStatusTimer can create a new timer; the finished one is
        // not cancelled.
        statusTimer = null
        if (getCallListener().isNotEmpty()) {
            if (callStatus == ULSCallState.RINGING)
                getCallListener()[0].sendCallTimeOut(ULSCallState.NOANSWER)
            else
                getCallListener()[0].sendCallTimeOut(ULSCallState.TIMEOUT)
        }
        callId = ""
        callDir = CallDir.CallDir_UnKnown
        callStatus = ULSCallState.IDLE
        stopCallAudio()
    }

    fun isLinkOk(): Boolean{
        return im.isLinkOk()
    }

    fun isBackground(): Boolean{
        return im.isBackground()
    }

    fun start(host: String, port: UInt){
        im.start(host, port)
    }

    fun stop(){
        im.stop()
    }

    /**
     * Sends the login packet and starts the login timer if none is pending; a login reply or a
     * network error stops it, otherwise onLoginTimer ends the link.
     */
    private fun sendLogin(): Boolean{
        val theRslt = im.sendLogin()
        if (loginTimer == null)
            startLoginTimer()
        return theRslt
    }
    fun sendLogOut(): Boolean{
        return im.sendLogOut()
    }

    fun sendCallInvite(toName: String, toPhone: String, display: String, attData: String): Boolean{
        // With the link down, reports TCP_CONNECT_ERROR to the first listener. With the link up
        // and no call, marks this side as caller and PROCEEDING before sending, so the status
        // timer runs even if the send returns false. Every other case returns false.
        if (!isLinkOk()){
            if (getCallListener().isNotEmpty()) {
                getCallListener()[0].tcpNetworkError(StateCode.TCP_CONNECT_ERROR)
                return false
            }
        }else if (callStatus == ULSCallState.IDLE){
            setCallDir(CallDir.CallDir_Caller)
            setCallStatus(ULSCallState.PROCEEDING)
            return im.sendCallInvite(toName, toPhone, display, attData)
        }
        return false
    }

    fun reSendLastCallInvite(): Boolean{
        // Same state change as sendCallInvite but without the link check; IMProtocol resends the
        // stored invite with the current token.
        if (callStatus != ULSCallState.IDLE){
            return false
        }
        setCallDir(CallDir.CallDir_Caller)
        setCallStatus(ULSCallState.PROCEEDING)
        return im.reSendLastCallInvite()
    }

    private fun sendCallResponse(): Boolean{
        // Callee reply to an invite. It picks a shared codec; with none, 415 is sent and the call
        // is cleared to IDLE, which calleeReceiveInvite reads to skip telling the listener.
        // Otherwise the chosen codec becomes finalCodec and is offered in the response.
        if (callId.isNotEmpty()){
            val tempCodec = getOneAudioCodec()
            if (tempCodec == ""){
                val theRslt = im.sendCallFail(callId, "415")
                callId = ""
                setCallDir(CallDir.CallDir_UnKnown)
                setCallStatus(ULSCallState.IDLE)
                return theRslt
            }else {
                finalCodec = tempCodec
                return im.sendCallResponse(callId, tempCodec)
            }
        }else {
            return false
        }
    }
    private fun sendCallRing(): Boolean{
        // Used by the caller after the response arrives; audio starts only when the ring message
        // was sent.
        if (callId.isNotEmpty()){
            val theRslt = im.sendCallRing(callId)
            if (theRslt)
                startCallAudio()
            return theRslt
        }else{
            return false
        }
    }

    fun sendCallAnswer(): Boolean{
        // Only a callee that is PROCEEDING or RINGING with a call id may answer.
        if (callId.isNotEmpty() && callDir == CallDir.CallDir_Callee
            && (callStatus == ULSCallState.RINGING || callStatus == ULSCallState.PROCEEDING)){
            val theRslt = im.sendCallAnswer(callId)
            // Status moves to TALKING, which stops the status timer, even when the send fails;
            // only audio depends on the result.
            setCallStatus(ULSCallState.TALKING)
            if (theRslt)
                startCallAudio()
            return theRslt
        }else{
            return false
        }
    }

    fun sendCallBye(): Boolean{
        // Local state is cleared and audio stopped whatever the send returns; the returned value
        // is only the send result.
        if (callId.isNotEmpty() && callStatus != ULSCallState.IDLE){
            val theRslt = im.sendCallBye(callId)
            callId = ""
            setCallDir(CallDir.CallDir_UnKnown)
            setCallStatus(ULSCallState.IDLE)
            stopCallAudio()
            return theRslt
        }else{
            return false
        }
    }

    fun sendCallFail(scode: String): Boolean{
        // Same clearing as sendCallBye, but the message carries the given status code.
        if (callId.isNotEmpty() && callStatus != ULSCallState.IDLE){
            val theRslt = im.sendCallFail(callId, scode)
            callId = ""
            setCallDir(CallDir.CallDir_UnKnown)
            setCallStatus(ULSCallState.IDLE)
            stopCallAudio()
            return theRslt
        }else{
            return false
        }
    }

    fun sendCallDTMF(charStr: String): Boolean{
        if (callId.isNotEmpty() && callStatus == ULSCallState.TALKING){
            return im.sendCallDTMF(callId, charStr)
        }else{
            return false
        }
    }

    fun sendEpEvent(clientId: String, attData: String): Boolean{
        // Needs an active call id, though the message itself carries only clientId and attData.
        if (callId.isNotEmpty()){
            return im.sendEpEvent(clientId, attData)
        }else{
            return false
        }
    }

    fun getLocalCallDir(): CallDir{
        return callDir
    }
    fun isOnCall(): Boolean{
        return callStatus != ULSCallState.IDLE
    }
    fun isNowTalking(): Boolean{
        return callStatus == ULSCallState.TALKING
    }
    fun isInterrupted(): Boolean{
        return SoundChannelInterface.instance.isInterrupted()
    }
    fun resumeInterruptedStream(){
        SoundChannelInterface.instance.startStream()
    }

    //IMListener
    override fun startTcpLink(){
        // IMProtocol.start calls this before it opens the link.
        if (getCallListener().isNotEmpty())
        getCallListener()[0].startTcpLink()
    }
    override fun receiveLoginAck(msgDic: Map<String, String>){
        if (getCallListener().isNotEmpty())
        getCallListener()[0].receiveLoginAck(msgDic)
        // The login timer is stopped whatever Scode the reply carries, since IMProtocol forwards
        // failed logins too.
        stopLoginTimer()
    }
    override fun receiveKickOff(msgDic: Map<String, String>){
        if (getCallListener().isNotEmpty())
        getCallListener()[0].receiveKickOff(msgDic)
    }
    override fun receiveServerEvent(msgDic: Map<String, String>){
        if (getCallListener().isNotEmpty())
        getCallListener()[0].receiveServerEvent(msgDic)
    }

    override fun calleeReceiveInvite(msgDic: Map<String, String>){
        // Accepts an invite only when idle with no call id: stores the id and media details, marks
        // this side callee and PROCEEDING, then replies with a codec. An invite while busy is
        // refused with 486 and changes nothing locally.
        if (msgDic.isNotEmpty()){
            // Map values go through toString, so a missing key becomes the text "null", not an
            // empty string.
            val reveivedCallId = msgDic["CallId"].toString()
            if (reveivedCallId.isNotEmpty()){
                if (callId.isEmpty() && callStatus == ULSCallState.IDLE){
                    callId = reveivedCallId
                    setCallDir(CallDir.CallDir_Callee)
                    setCallStatus(ULSCallState.PROCEEDING)
                    peerAudioCodec = msgDic["AudioCodec"].toString()
                    mediaIp = msgDic["MediaIp"].toString()
                    mediaPort = msgDic["MediaPort"].toString()
                    calleeReceivedFrom = msgDic["From"].toString()
                    calleeReceivedDisplay = msgDic["Display"].toString()
                    calleeReceivedAttData = msgDic["AttData"].toString()
                    // The codec reply is sent before the listener hears of the invite. If there is
                    // no common codec, 415 is sent instead and the listener is not told.
                    sendCallResponse()
                    if (getCallListener().isNotEmpty() && callStatus != ULSCallState.IDLE)
                    getCallListener()[0].calleeReceiveInvite(calleeReceivedFrom, calleeReceivedDisplay, calleeReceivedAttData)
                }else{
                    im.sendCallFail(reveivedCallId,"486")
                }
            }
        }
    }
    override fun callerReceiveResponse(msgDic: Map<String, String>){
        // Caller side: the first response while PROCEEDING supplies the call id, moves the status
        // to RINGING (swapping in the 450 s timer) and takes codec and media address from the
        // server. The ring is sent, which starts audio, before the listener is told. The id is
        // stored before the direction check.
        if (msgDic.isNotEmpty()){
            if (msgDic["CallId"].toString().isNotEmpty()){
                if (callId.isEmpty() && callStatus == ULSCallState.PROCEEDING){
                    callId = msgDic["CallId"].toString()
                    if (callDir == CallDir.CallDir_Caller){
                        setCallStatus(ULSCallState.RINGING)
                        finalCodec = msgDic["AudioCodec"].toString()
                        mediaIp = msgDic["MediaIp"].toString()
                        mediaPort = msgDic["MediaPort"].toString()
                        // Any CallType other than exactly P2P, a missing one included, counts as
                        // Direct.
                        if (msgDic["CallType"] == "P2P"){
                            callType = CallType.CallType_P2P
                        }else{
                            callType = CallType.CallType_Direct
                        }
                        sendCallRing()
                        if (getCallListener().isNotEmpty())
                        getCallListener()[0].callerReceiveResponse(msgDic)
                    }
                }
            }
        }
    }
    override fun calleeReceiveRing(msgDic: Map<String, String>){
        // The callee moves from PROCEEDING to RINGING only for a ring carrying its own call id.
        if (msgDic.isNotEmpty()) {
            val reveivedCallId = msgDic["CallId"].toString()
            if (reveivedCallId.isNotEmpty())
                if (reveivedCallId == callId && callDir == CallDir.CallDir_Callee && callStatus == ULSCallState.PROCEEDING){
                    setCallStatus(ULSCallState.RINGING)
                    if (getCallListener().isNotEmpty())
                    getCallListener()[0].calleeReceiveRing(msgDic)
                }
        }
    }

    override fun callerReceiveAnswer(msgDic: Map<String, String>){
        // The caller moves from RINGING to TALKING when the answer matches its call id, which also
        // stops the status timer; audio was already started by sendCallRing.
        if (msgDic.isNotEmpty()){
            val reveivedCallId = msgDic["CallId"].toString()
            if (reveivedCallId.isNotEmpty())
                if (reveivedCallId == callId && callDir == CallDir.CallDir_Caller && callStatus == ULSCallState.RINGING){
                    setCallStatus(ULSCallState.TALKING)
                    if (getCallListener().isNotEmpty())
                    getCallListener()[0].callerReceiveAnswer(msgDic)
                }
        }
    }

    override fun reveiveBye(msgDic: Map<String, String>){
        // Only a bye for the current call id ends the call. The id is cleared first, so it is
        // dropped even when the status was already IDLE, but the listener hears only of a call
        // that was active.
        if (msgDic.isNotEmpty()){
            var reveivedCallId = msgDic["CallId"].toString()
            if (reveivedCallId.isNotEmpty() && reveivedCallId == callId){
                callId = ""
                if (callStatus != ULSCallState.IDLE){
                    setCallDir(CallDir.CallDir_UnKnown)
                    setCallStatus(ULSCallState.IDLE)
                    stopCallAudio()
                    if (getCallListener().isNotEmpty())
                    getCallListener()[0].reveiveBye(msgDic)
                }
            }
        }
    }

    override fun receiveFail(msgDic: Map<String, String>){
        // Unlike reveiveBye, the incoming CallId is not compared with the stored one: any fail
        // with a non-empty CallId clears the local id and, if a call was active, ends it and tells
        // the listener.
        if (msgDic.isNotEmpty() && msgDic["CallId"].toString().isNotEmpty()){
            callId = ""
            if (callStatus != ULSCallState.IDLE) {
                setCallDir(CallDir.CallDir_UnKnown)
                setCallStatus(ULSCallState.IDLE)
                stopCallAudio()
                if (getCallListener().isNotEmpty())
                getCallListener()[0].receiveFail(msgDic)
            }
        }
    }

    override fun didConnectToHost(stateCode: Int){
        if (getCallListener().isNotEmpty())
            getCallListener()[0].didConnectToHost(stateCode)
        // Login is sent only after the listener hears of the connection, and it starts the login
        // timer.
        sendLogin()
    }

    override fun tcpNetworkError(stateCode: Int){
        // A network error ends the wait for a login reply, so onLoginTimer cannot fire later for
        // this attempt.
        if (loginTimer != null){
            stopLoginTimer()
        }
        if (getCallListener().isNotEmpty())
            getCallListener()[0].tcpNetworkError(stateCode)
    }

    private fun startLoginTimer(){
        // Uses the normal status interval, 150 s; only one login timer exists at a time.
        if (loginTimer == null){
            loginTimer = Timer()
            val timerTask = object : TimerTask() {
                override fun run() {
                    onLoginTimer()
                }
            };
            loginTimer!!.schedule(timerTask,StatusTimer_Interval_Normal)
        }
    }

    private fun stopLoginTimer(){
        if (loginTimer != null){
            loginTimer!!.cancel()
            loginTimer = null
        }
    }

    /**
     * Fires on the Timer's thread when no login reply came in time: stops the link and reports
     * sendLoginTimeOut.
     */
    fun onLoginTimer(){
        loginTimer = null
        stop()
        if (getCallListener().isNotEmpty())
        getCallListener()[0].sendLoginTimeOut()
    }


    // First local codec (in local preference order) that the peer also offers
    private fun getOneAudioCodec(): String{
        // Local order wins: with local Opus,G729,Speex and peer Speex,G729, Opus finds no match
        // and G729 does, so G729 is returned. With no shared name, including an empty peer list,
        // the empty string comes back and sendCallResponse answers with 415.
        val splTempLocal = Local_AudioCodec.split(",")
        val splTempPeer = peerAudioCodec.split(",")
        for (tempLocal in splTempLocal) {
            for (tempPeer in splTempPeer) {
                if (tempLocal == tempPeer) {
                    return tempPeer
                }
            }
        }
        return ""
    }

}
