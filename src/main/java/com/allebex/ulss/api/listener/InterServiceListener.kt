/*
 * Declares the callbacks a service layer receives for socket state, login, kick-off, call
 * signalling, HTTP requests and timeouts. Most payloads arrive as string maps, but an incoming
 * invite arrives already split into caller name, display text and attached data.
 */
package com.allebex.ulss.api.listener

import com.allebex.ulss.api.sub.ULSCallState

/**
 * A call timeout carries a ULSCallState, while a login timeout carries no argument.
 */
interface InterServiceListener {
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

    //被叫收到邀请通知
    fun calleeReceiveInvite(fromName: String, display: String, attData: String)

    //主叫收到200回复
    fun callerReceiveAnswer(msgDic: Map<String, String>)

    //主叫收到振铃的回应
    fun callerReceiveResponse(msgDic: Map<String, String>)

    //收到挂机消息
    fun reveiveBye(msgDic: Map<String, String>)

    //启动一个http请求
    fun onStartHttpRequest()

    //接收到http请求返回值，服务列表
    fun onGetDistribution(data: Map<String, String>)

    //拨号超时，停止彩铃或回铃
    fun sendCallTimeOut(stateCode: ULSCallState)

    //登录超时，退出登录
    fun sendLoginTimeOut()
}
