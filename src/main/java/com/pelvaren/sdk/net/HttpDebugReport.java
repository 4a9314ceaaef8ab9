/*
 * Formats an error code, an optional tag, a message and a stack trace into one text report and
 * posts it, together with a device-info string, through HttpInterfaceUrl.DebugSystem. Most
 * ReportDebug overloads send on a new thread. RunReport does the blocking send and discards any
 * failure.
 */
package com.pelvaren.sdk.net;

import android.util.Log;

import com.pelvaren.sdk.work.AppTool;

public class HttpDebugReport
{
    /**
     * Returns the builder left open after the stack label, so callers append the trace directly;
     * with code 7, tag null and message null it holds the code line, a message line with an empty
     * value, then the stack label.
     */
    public static StringBuilder getBAaseErrorMessage(int code, String errorMsg, String tag)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("索引").append(':').append(code).append('\n');
        if(tag != null)
            sb.append('\n').append("标记").append(':').append(tag).append('\n');
        sb.append("信息").append(':').append(null != errorMsg ? errorMsg : "").append('\n');
        sb.append("椎栈").append(':');
        return sb;
    }
    
    /**
     * ex must be non-null, since its message is read first.
     */
    public static String GetErrorMessage(int code, Exception ex)
    {
        StringBuilder sb = getBAaseErrorMessage(code, ex.getMessage(), null);
        sb.append(Log.getStackTraceString(ex));
        return sb.toString();
    }
    
    public static String GetErrorMessage(int code, Throwable e)
    {
        StringBuilder sb = getBAaseErrorMessage(code, e.getMessage(), null);
        sb.append(Log.getStackTraceString(e));
        return sb.toString();
    }
    
    public static void ReportDebug(final int code, final Exception Msg)
    {
        ReportDebug(code, Msg, true);
    }
    
    public static void ReportDebug(final int code, final Throwable Msg)
    {
        new Thread()
        {
            @Override
            public void run()
            {
                RunReport(GetErrorMessage(code, Msg));
            };
        }.start();
    }
    
    /**
     * With usethread false the HTTP post runs on the calling thread and blocks it until the
     * request returns.
     */
    public static void ReportDebug(final int code, final Exception Msg, final boolean usethread)
    {
        if(usethread)
        {
            new Thread()
            {
                @Override
                public void run()
                {
                    RunReport(GetErrorMessage(code, Msg));
                };
            }.start();
        }
        else
            RunReport(GetErrorMessage(code, Msg));
    }
    
    /**
     * Unlike the other overloads this one adds the tag line, and it always sends on a new thread
     * through the String overload.
     */
    public static void ReportDebug(int code, String tag, Exception ex)
    {
        StringBuilder sb = getBAaseErrorMessage(code, ex.getMessage(), tag);
        sb.append(Log.getStackTraceString(ex));
        ReportDebug(sb.toString());
    }
    
    public static void ReportDebug(final String Msg)
    {
        new Thread()
        {
            @Override
            public void run()
            {
                RunReport(Msg);
            }
        }.start();
    }

    public static void RunReport(String Msg)
    {
        try
        {
            // Any exception from the post is swallowed, so a failed report leaves no sign.
            HttpInterfaceUrl.DebugSystem(getUserAgent(), Msg);
        }
        catch (Exception e)
        {}
    }
    
    public static String getUserAgent()
    {        
        StringBuilder bui = AppTool.GetSystemInfo(true);
        bui.insert(0, "Info："); 
        return bui.toString();
    }
}
