/*
 * Maps numeric message indexes to fixed or argument-filled log text and forwards it to AppLogs.
 * write sends the text through AppLogs.WriteLog, while print and its printWarn wrappers send it
 * through AppLogs.sdkPrintLog together with a log level. The two switch tables are numbered
 * independently, so the same index constant yields unrelated messages in write and in print.
 * Callers must pass at least as many args as the chosen case reads, and an index with no case
 * produces no output.
 */
package com.pelvaren.sdk.work;

import android.util.Log;

import com.pelvaren.sdk.lib.AppLogs;

public class LogInfoSwitch {
	/**
	 * The indexes are plain ints with no range check and are shared by write and print; a value
	 * neither switch handles is silently dropped.
	 */
	public final static int index1=1;
	public final static int index2=2;
	public final static int index3=3;
	public final static int index4=4;
	public final static int index5=5;
	public final static int index6=6;
	public final static int index7=7;
	public final static int index8=8;
	public final static int index9=9;
	public final static int index10=10;
	public final static int index11=11;
	public final static int index12=12;
	public final static int index13=13;
	public final static int index14=14;
	public final static int index15=15;
	public final static int index16=16;
	public final static int index17=17;
	public final static int index18=18;
	public final static int index19=19;
	public final static int index20=20;
	public final static int index21=21;
	public final static int index22=22;
	public final static int index23=23;
	public final static int index24=24;
	public final static int index25=25;
	public final static int index26=26;
	public final static int index27=27;
	public final static int index28=28;
	public final static int index29=29;
	public final static int index30=30;
	public final static int index31=31;
	public final static int index32=32;
	public final static int index33=33;
	public final static int index34=34;
	public final static int index35=35;
	public final static int index36=36;
	public final static int index37=37;
	public final static int index38=38;
	public final static int index39=39;
	public final static int index40=40;
	public final static int index41=41;
	
	
	/**
	 * Passes a null args array, so only indexes whose print case reads no argument belong here,
	 * such as index1 or index9; index2 would throw on args[0].
	 */
	public static void printWarn(int index){
		print(Log.WARN,index,null);
	}
	
	/**
	 * Forwards a null args array, so it suits only write cases with fixed text; for example index3
	 * logs its message, whereas index2 reads args[0] and throws a NullPointerException.
	 */
	public static void write(int index){
		write(index,null);
	}
	
	public static void printWarn(int index,Object ...args){
		print(Log.WARN,index,args);
	}
	
	
	/**
	 * Builds the message by switching on index and logs it once after the switch, only if a case
	 * assigned one.
	 */
	public static void write(int index,Object ...args){
		String msg=null;
		switch (index) {
		case index1:
			// index1 uses the two-argument WriteLog overload and returns at once, bypassing the
			// shared msg path below.
			AppLogs.WriteLog("crash network","change error");
			return;
		case index2:
			msg="前一次网络与当前网络是一样的，跳过网络切换:"+args[0];
			break;
		case index3:
			msg="服务器CLOSE掉SOCKET了，重新走登录流程";
			break;
		case index4:
			msg="服务器CLOSE掉SOCKET了，因为登录的其它原因失败";
			break;
		case index5:
			msg="接收异常了,进行下一轮心跳连接:进入心跳异常处理,开始重连";
			break;
		case index6:
			msg="接收异常,当前服务器处于非正常连接状态，不进行心跳";
			break;
		case index7:
			msg="Client Pause暂停发送接收，关闭SOCKET连接";
			break;
		case index8:
			msg="心跳状态切换释放掉旧心跳，创建新的心跳";
			break;
		case index9:
			msg="心跳:使用上一次的时间:"+args[0];
			break;
		case index10:
			msg="添加重连登录提示,"+args[0]+"s后进行检测重连接";
			break;
		case index11:
			msg="网络切换了,要进行重连,网络状态:"+args[0];
			break;
		case index12:
			msg="网络切换:当前网络不可用";
			break;
		case index13:
			msg="网络切换:进入心跳异常处理,开始重连:"+args[0];
			break;
		case index14:
			// Reads four args, so args must hold at least four elements; with a length of 3 the
			// read of args[3] throws ArrayIndexOutOfBoundsException.
			msg="心跳异常重连跳过,网络:"+args[0]+" 状态:"+args[1]+" 登录中:"+args[2]+"，登出:"+args[3];
			break;
		case index15:
			msg="登录失败，达到最大更新配置尝试,通知开发者";
			break;
		case index16:
			msg="登录失败，因为配置更新了,按重登录获取分发流程";
			break;
		case index17:
			msg="心跳提醒:进入心跳异常处理,开始重连";
			break;
		case index18:
			msg="重连提示:进入最大限度重连接提示,开始重连";
			break;
		case index19:
			msg="Client reset 接收异常后，进入重连发送处理";
			break;
		case index20:
			msg="登录失败,已经达到最大尝试次数";
			break;
		case index21:
			msg="进入重连API";
			break;
		case index22:
			msg="重连失败，网络不行";
			break;
		case index23:
			msg="重连失败，已经达到最大 重连次数";
			break;
		case index24:
			msg="重连失败，Socket创建失败";
			break;
		case index25:
			msg="重连失败后，进行下一次重连,尝试数:"+args[0];
			break;
		case index26:
			msg="重连失败后，当前为踢出状态不再进行重连";
			break;
		case index27:
			msg="重连失败,数据包发送失败，关闭SOCKET";
			break;
		case index28:
			// Logs the caller's object text verbatim; a null first element throws
			// NullPointerException from toString.
			msg=args[0].toString();
			break;
		case index29:
			msg="发送失败:"+args[0];
			break;
		case index30:
			msg="电源管理，开启";
			break;
		case index31:
			msg="电源管理，关闭";
			break;
		case index32:
			msg="心跳状态切换:"+args[0];
			break;
		case index33:
			msg="recever packet info is \n"+args[0];
			break;
		case index34:
			msg="重连结束，状态:"+args[0];
			break;
		case index35:
			msg="重连失败，因为配置更新了,按重登录获取分发流程";
			break;
		case index36:
			msg="重连失败，发送超时或者取消,状态:"+args[0];
			break;
		case index37:
			msg="重连结束后,进行下一轮重连,尝试数:"+args[0];
			break;
		case index38:
			msg="重连结束:踢出状态:"+args[0]+",尝试数:"+args[1];
			break;
		case index39:
			msg="重连失败,等待设备或者开发者重连,同时通知开发者";
			break;
		case index40:
			msg="重连失败，达到最大次数，重置重连次数";
			break;
		case index41:
			msg="心跳处理，立即心跳执行类型";
			break;
		}
		// msg stays null for indexes without a case, so unknown values write nothing.
		if(msg!=null){
			AppLogs.WriteLog(msg);
		}
	}
	
	/**
	 * logType is passed unchanged to sdkPrintLog, for example Log.WARN when called from printWarn.
	 */
	public static void print(int logType,int index,Object ...args){
		String msg=null;
		// There is no case for index11 or for anything above index16, so those values print
		// nothing.
		switch (index) {
		case index1:
			msg="sdk network change try conntent in";
			break;
		case index2:
			msg="addReceverPacketToQueue:"+args[0];
			break;
		case index3:
			msg="client keepalivet try connent";
			break;
		case index4:
			msg="put packet to send list error seq:"+args[0];
			break;
		case index5:
			msg="put packet to send list success seq:"+args[0];
			break;
		case index6:
			msg="put packet to recever list success seq:"+args[0];
			break;
		case index7:
			msg="send success seq:"+args[0];
			break;
		case index8:
			msg="send message error replay connection";
			break;
		case index9:
			msg="startCallEngine";
			break;
		case index10:
			// Prints the caller's object text as is; a null first element throws from toString.
			msg=args[0].toString();
			break;
		case index12:
			msg="come on Alarm_keepAlive";
			break;
		case index13:
			msg="sdk network change try conntent net error";
			break;
		case index14:
			msg="sdk network change try conntent start";
			break;
		case index15:
			msg="RtpReceiver :timeout!";
			break;
		case index16:
			msg="RtpReceiver :"+args[0];
			break;
		}
		if(msg!=null){
			AppLogs.sdkPrintLog(logType, msg);
		}
	}
	
	
	/**
	 * Delegates straight to AppLogs.PrintException with no index lookup.
	 */
	public static void printException(Exception e){
		AppLogs.PrintException(e);
	}
	
}
