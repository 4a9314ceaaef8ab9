/*
 * Declares the callbacks an application receives: network errors, login acks and kick-offs as
 * integer state codes, call-state query results as a ULSCallState with a code, HTTP media start
 * and stop replies as nullable string maps, and incoming calls as name, display and attached data.
 */
package com.allebex.ulss.api.listener

import com.allebex.ulss.api.sub.ULSCallState

interface ULSServiceListener {
    //socket 连接成功
    fun startTcpLink()

    //和服务器断开连接错误码
    fun tcpNetworkError(stateCode: Int)

    //服务初始化http返回通知
    fun httpGetInitDataReturn(stateCode: Int)

    //收到服务器事件
    fun receiveServerEvent(msgDic: Map<String, String>?)

    //收到发送数据包成功通知，取消数据包超时重发
    fun receiveLoginAck(stateCode: Int)

    //收到被别人踢下线通知
    fun receiveKickOff(stateCode: Int)

    //通话状态查询返回通知
    fun callReturnNotify(callState: ULSCallState, stateCode: Int)

    //开启一个http请求
    fun startHttpRequest()

    //媒体信息返回通知
    fun httpCallBackStartReturn(msgDic: Map<String, String>?)

    //停止媒体及回调返回通知
    fun httpCallBackStopReturn(msgDic: Map<String, String>?)

    //收到呼叫请求
    fun calleeReceiveIncomingCall(fromName: String, display: String, attData: String)
}
