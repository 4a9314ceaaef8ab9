package com.allebex.ulss.api.listener

/**
 * Callbacks for parsed IM messages; every message payload arrives as a string map.
 */
interface InterIMListener {
    //socket 连接成功
    fun didConnectToHost(stateCode: Int)

    //收到激活请求，发送登录
    fun startTcpLink()

    //和服务器断开连接错误码
    fun tcpNetworkError(stateCode: Int)

    //收到服务器事件
    fun receiveServerEvent(msgDic: Map<String, String>)

    //收到消息体异常
    fun receiveFail(msgDic: Map<String, String>)

    //收到被别人踢下线通知
    fun receiveKickOff(msgDic: Map<String, String>)

    //收到发送数据包成功通知，取消数据包超时重发
    fun receiveLoginAck(msgDic: Map<String, String>)

    //被叫收到振铃
    fun calleeReceiveRing(msgDic: Map<String, String>)

    //被叫收到邀请通知，显示被叫
    fun calleeReceiveInvite(msgDic: Map<String, String>)

    //主叫收到200回复，p2p呼叫，发送ack
    fun callerReceiveAnswer(msgDic: Map<String, String>)

    //主叫收到振铃的回应，显示振铃
    fun callerReceiveResponse(msgDic: Map<String, String>)

    //收到85消息，执行挂机
    fun reveiveBye(msgDic: Map<String, String>)
}
