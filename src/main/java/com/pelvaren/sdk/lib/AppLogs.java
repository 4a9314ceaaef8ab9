/*
 * Wraps android.util.Log behind two families of static overloads. The sdkPrintLog overloads fill
 * in the tag "ULinkLog" and level 5 when these are omitted. The four-argument sdkPrintLog then
 * checks ULSService.checkLog() and a non-null message before handing off to PrintLogRun, which
 * picks the Log method by level. The PrintLog overloads likewise default to tag "ULinkPlatform"
 * and level 5, and they funnel into the four-argument PrintLog.
 */
package com.pelvaren.sdk.lib;

import android.util.Log;

import com.pelvaren.sdk.api.ULSService;

public class AppLogs {
    public AppLogs() {
    }

    public static void PrintLog(int iType, String cPrint) {
        PrintLog(iType, "ULinkPlatform", cPrint);
    }

    public static boolean WriteLog(String cValue) {
        return WriteLog("ULinkPlatform", cValue);
    }

    public static void sdkPrintLog(int iType, String cPrint) {
        sdkPrintLog(iType, "ULinkLog", cPrint);
    }

    public static void PrintLog(int iType, String TAG, String cPrint) {
        PrintLog(iType, TAG, cPrint, (Throwable)null);
    }

    public static boolean WriteLog(String fName, String cValue) {
        return false;
    }

    public static void sdkPrintLog(int iType, String TAG, String cPrint) {
        sdkPrintLog(iType, TAG, cPrint, (Throwable)null);
    }

    public static void PrintLog(int iType, String TAG, String cPrint, Throwable cloudEx) {
    }

    public static void sdkPrintLog(int iType, String TAG, String cPrint, Throwable cloudEx) {
        if (ULSService.checkLog()) {
            if (cPrint != null) {
                PrintLogRun(iType, TAG, cPrint, cloudEx);
            }
        }
    }

    public static void PrintLog(String cPrint) {
        PrintLog(5, "ULinkPlatform", cPrint);
    }

    /**
     * Level 5 is not a case in PrintLogRun, so it takes the default branch, and calls that use the
     * default level log through Log.w.
     */
    public static void sdkPrintLog(String cPrint) {
        sdkPrintLog(5, "ULinkLog", cPrint);
    }

    public static void PrintLog(String TAG, String cPrint) {
        PrintLog(5, TAG, cPrint);
    }

    public static void sdkPrintLog(String TAG, String cPrint) {
        sdkPrintLog(5, TAG, cPrint);
    }

    public static void PrintLog(String TAG, String cPrint, Throwable cloudEx) {
        PrintLog(5, TAG, cPrint, cloudEx);
    }

    public static void sdkPrintLog(String TAG, String cPrint, Throwable cloudEx) {
        sdkPrintLog(5, TAG, cPrint, cloudEx);
    }

    public static void PrintException(Exception e) {
    }

    /**
     * The level numbers match android.util.Log's constants: VERBOSE 2, DEBUG 3, INFO 4 and ERROR
     * 6. Level 5 (WARN), and any other value such as 0 or 7, falls through to Log.w. The shorter
     * overloads pass a null cloudEx, so only the message is logged.
     */
    public static void PrintLogRun(int iType, String TAG, String cPrint, Throwable cloudEx) {
        if (cPrint != null) {
            switch(iType) {
                case 2:
                    Log.v(TAG, cPrint, cloudEx);
                    break;
                case 3:
                    Log.d(TAG, cPrint, cloudEx);
                    break;
                case 4:
                    Log.i(TAG, cPrint, cloudEx);
                    break;
                case 6:
                    Log.e(TAG, cPrint, cloudEx);
                    break;
                default:
                    Log.w(TAG, cPrint, cloudEx);
            }
        }

    }

    /**
     * Unlike sdkPrintLog, this logs the full stack trace text at error level under the fixed tag
     * "ULinkLog". It is gated by the same ULSService.checkLog() switch.
     */
    public static void sdkPrintException(Exception e) {
        if (ULSService.checkLog()) {
            Log.e("ULinkLog", Log.getStackTraceString(e));
        }
    }
}
