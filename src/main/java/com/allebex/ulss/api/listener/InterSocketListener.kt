package com.allebex.ulss.api.listener

/**
 * Raw socket events; received data is an unparsed string.
 */
interface InterSocketListener {

    //连接成功
    fun didConnectToHost()

    //接收到IM数据命令
    fun didReadDataWithData(data: String)

    //连接断开
    fun disconnectWithError(stateCode: Int)

    //心跳超时
    fun keepAliveTimeOutWithError()
}
