package com.allebex.ulss.api.sub

/**
 * Keep every value distinct so a code maps back to one name. HTTP-style codes such as 200 and 404
 * share this space with client codes such as 7xx and 9xx.
 */
class StateCode {
    companion object{
        val OK : Int = 200
        val NOT_MODIFIED : Int = 304
        val SERVER_NOT_SUPPORT : Int = 505
        val NETWORK_CLOSE : Int = 716
        val SERVER_TIMEOUT : Int = 504

        //clientlogin failed 服务器答复的失败
        val CLIENT_LOGIN_FAILED : Int = 951
        //context not exist 没有该会话
        val CONTEXT_NOT_EXIST : Int = 950
        //network io error 网络错误
        val NETWORK_IO_ERROR : Int = 711
        //timeout 超时
        val REQUEST_TIMEOUT : Int = 408
        //连接服务器不上
        val NETWORK_ERROR : Int = 710

        //初始化错误
        val INIT_ERROR : Int = 706
        /**
         * Unlike the plain vals here, const values are copied into calling code at compile time,
         * so changing one needs callers rebuilt.
         */
        const val INIT_FAILED : Int = 705

        //无余额
        val NOBALANCE : Int = 402


        val FORBIDDEN : Int = 403
        //无权限
        val UNAUTHORIZED : Int = 401
        val NOT_FOUND : Int = 404

        //Tcp连接错误
        val TCP_CONNECT_ERROR : Int = 800

        /**
         * This is the only code below 200.
         */
        val LOGIN_UNAUTHORIZED : Int = 88
        //clientid 为空
        const val CLIENTID_EMPTY : Int = 703
        //deviceid 为空
        const val DEVID_EMPTY : Int = 701
        //appid 为空
        const val APPID_EMPTY : Int = 702
        //clientpwd 为空
        const val CLIENTPWD_EMPTY : Int = 704
        //sig 为空
        val SIG_EMPTY : Int = 707


        //client reconnect 服务器断开重连
        val CLIENT_RECONNECT : Int = 708
        //client reconnect failed 重连失败
        val CLIENT_RECONNECT_FAILED : Int = 709
        val KICKOFF : Int = 722
        //服务器错误
        val SERVER_ERROR : Int = 500
        val SERVER_BUSY : Int = 600

        //无回应
        val CALL_NOANSWER : Int = 604


        val CALL_REFUSE : Int = 406
        val CALL_BUSY : Int = 486
        val CALL_CANCEL : Int = 487

        val CALL_RING : Int = 723
        //不支持的媒体
        val CALL_MEDIA_NOT_SUPPORT : Int = 415
        //send packet failed 发送失败
        val SEND_PACKET_FAILED : Int = 715
        //server no connect 服务器没有连接
        val SERVER_NO_CONNECT : Int = 953
        //server host exception 域名解析错误
        val SERVER_HOST_EXCEPTION : Int = 712
        //still on call 还在通话中
        val CALL_STILL_ON_CALL : Int = 952

        //sdk error sdk调用处于路径异常
        val SDK_ERROR : Int = 956
        val CLIENT_LINK_ERROR : Int = 954
        //login failed 登录失败
        val LOGIN_FAILED : Int = 957
        //取消
        val SEND_PACKET_CANCEL : Int = 955
        /**
         * This is 713, not the -1 of ULSCallState.UNKNOWN.
         */
        const val UNKNOWN : Int = 713
    }




}
