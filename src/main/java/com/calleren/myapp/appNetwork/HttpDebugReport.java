/*
 * Turns an exception into a text report (index, optional mark, message and stack trace) and sends
 * it, together with a device-info string, through HttpInterfaceUri.DebugSystem. Every overload
 * except the one called with isNewThread false sends on a new thread. RunReport swallows any
 * sending error, so reporting never throws into the caller.
 */
package com.calleren.myapp.appNetwork;

import android.util.Log;

import com.calleren.myapp.tools.AppTool;

public class HttpDebugReport {

	public static void ReportDebug(final int dataIndex,Exception ex){
		ReportDebug(dataIndex,ex,true);
	}
	
	public static void ReportDebug(int dataIndex, String mark, Exception ex) {
		// The report text is built on the caller's thread, and ReportDebug(String) then sends it
		// on a new thread.
		ReportDebug(getBaseErrorMessage(dataIndex, ex.getMessage(), mark).append(Log.getStackTraceString(ex)).toString());
	}

	public static void ReportDebug(final int dataIndex, final Exception ex,final boolean isNewThread) {
		if(isNewThread) {
			// Both the message and the send run inside the new thread, so the caller returns at
			// once.
			new Thread(() -> RunReport(GetErrorMessage(dataIndex, ex))).start();
		}else{
			RunReport(GetErrorMessage(dataIndex, ex));
		}
	}

	static void ReportDebug(final String message) {
		new Thread(() -> RunReport(message)).start();
	}

	public static void ReportDebug(final int dataIndex, final Throwable ex) {
		new Thread(() -> RunReport(GetErrorMessage(dataIndex, ex))).start();
	}

	static String getUserAgent() {
		StringBuilder sb = AppTool.GetSystemInfo(true);
		// Prefixes "Info：" to the system info that AppTool builds.
		sb.insert(0, "Info：");
		return sb.toString();
	}

	private static StringBuilder getBaseErrorMessage(final int dataIndex, final String errmsg, final String mark) {
		StringBuilder sb = new StringBuilder();
		// For example, index 7, no mark and message "x" give "索引:7\n信息:x\n椎栈:", and the caller
		// appends the stack trace. A non-null mark adds a blank line and a mark line before the
		// message.
		sb.append("索引:").append(dataIndex).append("\n");
		if (mark != null) {
			sb.append("\n标记:").append(mark).append("\n");
		}
		sb.append("信息:").append(errmsg == null ? "" : errmsg).append("\n椎栈:");
		return sb;
	}

	private static String GetErrorMessage(final int dataIndex, final Throwable ex) {
		return getBaseErrorMessage(dataIndex, ex.getMessage(), null).append(Log.getStackTraceString(ex)).toString();
	}

	private static String GetErrorMessage(final int dataIndex, final Exception ex) {
		return getBaseErrorMessage(dataIndex, ex.getMessage(), null).append(Log.getStackTraceString(ex)).toString();
	}

	public static void RunReport(String errmsg) {
		// Runs on the calling thread. Any exception from the send is dropped.
		try {
			HttpInterfaceUri.DebugSystem(getUserAgent(), errmsg);
		} catch (Exception e) {

		}
	}
}
