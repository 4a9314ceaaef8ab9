/*
 * Installs itself as the process-wide handler for uncaught exceptions. After init, a crash either
 * ends the process at once or, by default, reports the error, waits three seconds and asks the
 * application to exit. IsOkExt chooses the path and is reset to false by every init.
 */
package com.calleren.myapp.tools.lib;

import android.content.Context;
import android.os.SystemClock;

import com.calleren.myapp.appBase.AppSetting;
import com.calleren.myapp.appNetwork.HttpDebugReport;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    //系统默认的UncaughtException处理类
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    //程序的Context对象
    private Context mContext;

    //CrashHandler实例
    public static CrashHandler INSTANCE;

    /**
     * Checked exception type; show always throws a new instance of it.
     */
    public static class MyException extends Exception{
        public void show() throws MyException{
            throw new MyException();
        }
    }

    /**
     * When true, the next uncaught exception ends the process without reporting it.
     */
    public boolean IsOkExt=false;

    //获取CrashHandler实例
    public static CrashHandler getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new CrashHandler();
        }
        return INSTANCE;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        if (IsOkExt){
            System.exit(0);
            int KILLPID = android.os.Process.myPid() ;
            android.os.Process.killProcess(KILLPID);
        }else{
            HttpDebugReport.ReportDebug(0,throwable);
            // The three-second pause gives the report time to go out before the app exits.
            SystemClock.sleep(3000);

            AppSetting.ThisApplication.ExitApp(false);
        }
    }

    public void init(Context context) {
        mContext = context;
        //获取系统默认的UncaughtException处理器
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        //设置该CrashHandler为程序的默认处理器
        Thread.setDefaultUncaughtExceptionHandler(this);
        IsOkExt=false;
    }
}
