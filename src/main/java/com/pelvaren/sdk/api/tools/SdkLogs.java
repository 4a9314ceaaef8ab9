/*
 * Logging helpers. The level methods forward a message or stack trace to AppLogs.PrintLogRun with
 * an Android log priority and either a default tag or the caller's tag. WriteLog appends a
 * plain-text entry to a file whose path getLogPath picks.
 */
package com.pelvaren.sdk.api.tools;

import android.content.Context;
import android.util.Log;

import com.pelvaren.sdk.lib.AppLogs;
import com.pelvaren.sdk.work.AppTool;

import java.io.File;
import java.io.FileOutputStream;

public class SdkLogs {
	/**
	 * Prefers the "com.pelvaren.data" folder on mounted external storage. Otherwise it uses "log.log"
	 * in the app files dir. Null when there is neither storage nor context.
	 */
	public static String getLogPath(Context context) {
		// External storage is checked first, so on a device with mounted storage the app files dir
		// is never used, even when a context is passed.
		File sdcard_path = FileTools
				.getSdCardStorageDirectory();
		if (sdcard_path != null) {
			String datapath = sdcard_path.toString() + "/com."
					+ "ulink" + ".data/";
			// mkDir creates one level only and its result is ignored. If the folder cannot be
			// made, later writes fail and WriteLog returns false.
			FileTools.mkDir(datapath);
			return new File(datapath, "log.log").getPath();
		}
		if (context != null) {
			return context.getFilesDir().toString() + "/log.log";
		}
		return null;
	}

	/**
	 * The path is worked out again on every call, and doing so may also create the log folder.
	 */
	public static boolean WriteLog(Context context, String logTag, String info) {
		String path = getLogPath(context);
		return WriteLog(path, logTag, info);
	}

	/**
	 * Appends one entry per call. A null path or info returns false, a null tag is written as the
	 * text null, and any I/O or encoding error returns false. For example, tag "net" with info
	 * "up" writes lines for "time:" plus the AppTool.getData(true) text, "tag:net", "info:", "up"
	 * and a dashed separator, each ending in CRLF.
	 */
	public static boolean WriteLog(String path, String logTag, String info) {
		if (path == null || info == null) {
			return false;
		}
		// Append mode keeps earlier entries. The file is created if missing but its folder is not,
		// and try-with-resources closes it even when writing fails.
		try (FileOutputStream fos = new FileOutputStream(new File(path), true)) {
			StringBuilder sb = new StringBuilder();
			sb.append("time:");
			sb.append(AppTool.getData(true));
			sb.append("\r\n");
			sb.append("tag:");
			sb.append(logTag == null ? "null" : logTag);
			sb.append("\r\n");
			sb.append("info:");
			sb.append("\r\n");
			sb.append(info);
			sb.append("\r\n");
			sb.append("---------------------------------------------------");
			sb.append("\r\n");
			// Encoded as UTF-8 whatever the platform default is.
			fos.write(sb.toString().getBytes("UTF-8"));
			fos.flush();
			fos.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Every level method passes null as the last PrintLogRun argument, and the one-argument forms
	 * use the shared default tag.
	 */
	public static void debug(String info) {
		AppLogs.PrintLogRun(Log.DEBUG, "ULinkLog",
				info, null);
	}

	public static void debug(String logTag, String info) {
		AppLogs.PrintLogRun(Log.DEBUG, logTag,
				info, null);
	}

	public static void error(String info) {
		AppLogs.PrintLogRun(Log.ERROR, "ULinkLog",
				info, null);
	}

	public static void error(String logTag, String info) {
		AppLogs.PrintLogRun(Log.ERROR, logTag,
				info, null);
	}

	/**
	 * Sends the full stack trace text at ERROR level, so an exception is logged with its call
	 * chain rather than only its message.
	 */
	public static void exception(Exception e) {
		AppLogs.PrintLogRun(Log.ERROR, "ULinkLog",
				Log.getStackTraceString(e), null);
	}

	public static void exception(String logTag, Exception e) {
		AppLogs.PrintLogRun(Log.ERROR, logTag,
				Log.getStackTraceString(e), null);
	}

	public static void info(String info) {
		AppLogs.PrintLogRun(Log.INFO, "ULinkLog",
				info, null);
	}

	public static void info(String logTag, String info) {
		AppLogs.PrintLogRun(Log.INFO, logTag,
				info, null);
	}

	public static void throwable(String logTag, Throwable throwable) {
		AppLogs.PrintLogRun(Log.ERROR, logTag,
				Log.getStackTraceString(throwable), null);
	}

	public static void throwable(Throwable throwable) {
		AppLogs.PrintLogRun(Log.ERROR, "ULinkLog",
				Log.getStackTraceString(throwable), null);
	}

	public static void verbose(String info) {
		AppLogs.PrintLogRun(Log.VERBOSE, "ULinkLog",
				info, null);
	}

	public static void verbose(String logTag, String info) {
		AppLogs.PrintLogRun(Log.VERBOSE, logTag,
				info, null);
	}

	public static void warn(String info) {
		AppLogs.PrintLogRun(Log.WARN, "ULinkLog",
				info, null);
	}

	public static void warn(String logTag, String info) {
		AppLogs.PrintLogRun(Log.WARN, logTag,
				info, null);
	}
}
