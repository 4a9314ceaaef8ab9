/*
 * Integer codes naming alarm checks (1004 to 1006) and service requests such as login or
 * connection attempts (1000 to 1003).
 */
package com.pelvaren.sdk.core;

public class SdkReceiverCode {
	
	// 定时心跳检测
	public static final int Alarm_ServerCheck = 1005;

	public static final int Alarm_TryLoginCheck = 1006;

	//定时收到keepAlive
	public static final int Alarm_keepAlive = 1004;
	
	// 发送通知，尝试重置状态，然后登录
	public static final int Service_ResetUserStateAndLogin = 1000;

	public static final int Service_TryLogin = 1001;

	// 发送通知,登录
	public static final int Service_Login = 1002;

	// 发送通知，尝试网络连接
	public static final int Service_TryConnent = 1003;


}
