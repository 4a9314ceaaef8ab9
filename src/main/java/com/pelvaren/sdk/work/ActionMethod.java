/*
 * Shared constants: the millisecond delays that AppAlarmManager adds to the current time when
 * scheduling alarms, plus the log tag, the alarm broadcast action and the extra key that carries
 * an event code.
 */
package com.pelvaren.sdk.work;

public class ActionMethod {

	public static final int CallRingWait = 45;//呼叫响铃等待时间
	public static final int CallAnswerWait = 45;//应答等待时间
	
	public static final int TryLoginAlertTime = 8000;//登录尝试等待时间
	/**
	 * 30 * 4 * 1000 gives 120000 ms, the delay before the server keep-alive alarm fires.
	 */
	public static final int ControllerServerKeepTime = 30 * 4 * 1000;//控台保持连接时间
	
	public static final int TCPReceverTime = 10000;//SOCKET接收数据时间
	public static final int TCPSendTime = 15000;//SOCKET发送数据时间
	public static final int TCPConnentTime = 4000;//SOCKET连接时间
	public static final int TCPKeepAliveTimeBefore = 30000;//TCP心跳包发送时间(屏幕亮起)
	public static final int TCPKeepAliveTimeBehind = 45000;//TCP心跳包发送时间(屏幕黑屏)
	
	public static final String LogTag = "ULinkPlatform";
	public static final String AlarmAction = "com.pelvaren.sdk.api.action.alarm";
	public static final String NewNativeEngine = "ULinkEngine";
	
	public static final String BroadcastEvengTag = "eventCode";
	public static final String BroadcastAttest = "attest";
}
