/*
 * Routes diagnostic output to the Android log and to an append-only text file. Console output in
 * every method depends on PlatformManager's m_openDebug flag, read on each call, and the PrintLog
 * overloads funnel into the four-argument one, defaulting the tag to TAG and the level to WARN.
 * WriteLog appends to the file named by getLogPath whether or not that flag is set.
 */
package com.platform.codes.libs;

import android.util.Log;

import com.platform.codes.PlatformManager;

import java.io.File;
import java.io.FileOutputStream;

public class Logs {
    private final static String TAG = "PlatformCodes";

    public static void PrintException(Exception ex) {
        if (PlatformManager.getManager().m_openDebug) {
            Log.e(TAG, Log.getStackTraceString(ex));
        }
    }

    public static void PrintLog(int logType, String logInfo) {
        PrintLog(logType, TAG, logInfo);
    }

    public static void PrintLog(int logType, String tag, String logInfo) {
        PrintLog(logType, tag, logInfo, null);
    }

    public static void PrintLog(int logType, String tag, String logInfo,
                                Throwable tr) {
        if (PlatformManager.getManager().m_openDebug) {
            // A null logInfo logs nothing; levels outside the five handled constants fall to WARN.
            if (logInfo != null) {
                switch (logType) {
                    case Log.VERBOSE:
                        Log.v(tag, logInfo, tr);
                        break;
                    case Log.DEBUG:
                        Log.d(tag, logInfo, tr);
                        break;
                    case Log.INFO:
                        Log.i(tag, logInfo, tr);
                        break;
                    case Log.WARN:
                        Log.w(tag, logInfo, tr);
                        break;
                    case Log.ERROR:
                        Log.e(tag, logInfo, tr);
                        break;
                    default:
                        Log.w(tag, logInfo, tr);
                        break;
                }
            }
        }
    }

    public static void PrintLog(String tag, String logInfo) {
        PrintLog(Log.WARN, tag, logInfo);
    }

    public static void PrintLog(String tag, String logInfo, Throwable tr) {
        PrintLog(Log.WARN, tag, logInfo, tr);
    }

    public static void WriteLog(String logInfo) {
        WriteLog(TAG, logInfo);
    }

    public static void WriteLog(String tag, String logInfo) {
        WriteLog(tag, logInfo, null);
    }

    public static void WriteLog(String tag, String logInfo, Exception ex) {
        // Console echo needs both the flag and a non-empty log path; with an exception it logs at
        // ERROR, otherwise at WARN through PrintLog.
        if (PlatformManager.getManager().m_openDebug && checkCanWriteLog()) {
            try {
                if (ex != null) {
                    Log.e(tag, logInfo == null ? "" : logInfo, ex);
                } else {
                    PrintLog(tag, logInfo);
                }
            } catch (Exception e) {
            }
        }
        // The file append does not depend on the debug flag; append mode keeps earlier entries,
        // and each entry is a separator line followed by timer, tag and msg lines, written as
        // UTF-8.
        if (logInfo != null) {
            FileOutputStream outputFileStream = null;
            try {
                outputFileStream = new FileOutputStream(
                        new File(PlatformManager.getManager().getLogPath()), true);
                StringBuilder sb = new StringBuilder();
                sb.append("\r\n\r\n---------------------------------------------------");
                sb.append("\r\ntimer:");
                sb.append(DateTimerUtil.GetFormatDateTime());
                sb.append("\r\ntag:");
                sb.append(tag);
                sb.append("\r\nmsg:\r\n");
                sb.append(logInfo);
                outputFileStream.write(sb.toString().getBytes("UTF-8"));
                outputFileStream.flush();
                outputFileStream.close();
            } catch (Exception e) {
                // When the file cannot be opened or written, as with a null or empty log path, the
                // text goes to the console at ERROR instead, still only with the flag set.
                PrintLog(Log.ERROR, tag, logInfo);
            } finally {
                if (outputFileStream != null) {
                    try {
                        outputFileStream.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    public static boolean checkCanWriteLog() {
        return !StringUtil.StringEmpty(PlatformManager.getManager().getLogPath());
    }
}
