/*
 * Gates and writes the app's diagnostic log: a level and a type, kept in static fields, decide
 * whether a message is appended to a log file, and debug builds also echo messages to logcat.
 * InitLogs restores the pair from app storage only when a stored check value matches, and saveLogs
 * writes that check value. Each WriteLog overload funnels into the four-argument form, which asks
 * checkCanWriteLog before appending a timestamped record. The PrintLog overloads are logcat-only
 * and do nothing outside debug runs.
 */
package com.calleren.myapp.tools.lib;

import android.util.Log;

import com.platform.codes.libs.DateTimerUtil;
import com.calleren.myapp.appBase.AppData;
import com.calleren.myapp.appBase.AppSetting;
import com.calleren.myapp.appBase.LoginUserSession;
import com.calleren.myapp.appNetwork.HttpNet;
import com.calleren.myapp.tools.MediaManager;

import java.io.File;
import java.io.FileOutputStream;

public class AppLogs {
    static final String Tag="Calleren";
    final static  long m_maxFileLength = 1024 * 1024 * 5;//日志最大5M

    /**
     * Ordered verbosity codes; valueOfDefault maps any code not listed here, such as 9 or -1, to
     * NONE rather than throwing.
     */
    public enum LogsLevel{
        NONE(0),
        Program(1),
        Comm(2),
        UI(3),
        Normal(4),
        All(5);
        LogsLevel(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
        public static LogsLevel valueOfDefault(int code){
            for (LogsLevel item : LogsLevel.values()) {
                if (item.getCode() == code) {
                    return item;
                }
            }
            return NONE;
        }
        private int code;
    }
    /**
     * Log categories whose codes rank them: a configured type admits every message type with a
     * code no higher than its own.
     */
    public enum LogsType{
        NONE(0),
        Socket_comm(1),
        Comm(2),
        AppInfo(3);
        LogsType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
        private int code;

        public static LogsType valueOfDefault(int code){
            for (LogsType item : LogsType.values()) {
                if (item.getCode() == code) {
                    return item;
                }
            }
            return NONE;
        }
    }

    /**
     * Both start disabled until InitLogs or saveLogs runs, so messages written before that reach
     * only logcat.
     */
    static LogsLevel m_level=LogsLevel.NONE;
    static LogsType m_logType=LogsType.NONE;

    /**
     * Used when no valid stored setting exists: debug runs or the ThisWriteLog switch turn on full
     * logging, and anything else turns it off.
     */
    static void setDefault(){
        if (AppSetting.ThisAppRunOnDebug|| AppSetting.ThisWriteLog) {
            m_level = LogsLevel.All;
            m_logType = LogsType.AppInfo;
        }else{
            m_level = LogsLevel.NONE;
            m_logType = LogsType.NONE;
        }
    }

    public static void InitLogs(){
        int log_1=AppData.getIntegerData("log_l",0);
        int log_T = AppData.getIntegerData("log_t", 0);
        int log_K = AppData.getIntegerData("log_k", 0);
        // The stored pair is accepted only if log_k equals the hashCode of the MD5 hex of the two
        // codes joined as text, e.g. level 5 and type 3 give "53"; a missing or altered entry
        // fails the match and falls back to setDefault.
        if (log_K==YlCrypt.MD5(String.valueOf(log_1)+String.valueOf(log_T)).hashCode()){
            m_level= LogsLevel.valueOfDefault(log_1);
            m_logType= LogsType.valueOfDefault(log_T);
        }else{
            setDefault();
        }
    }

    /**
     * Applies the new level and type at once, then persists them with the check value InitLogs
     * expects. The check uses the raw arguments while the stored codes are the mapped ones, so an
     * unknown code saved here fails the match on the next InitLogs. The result reflects only the
     * last write.
     */
    public static boolean saveLogs(int level,int type){
        m_level= LogsLevel.valueOfDefault(level);
        m_logType= LogsType.valueOfDefault(type);
        try {
            AppData.setIntegerData("log_l", m_level.getCode());
            AppData.setIntegerData("log_t", m_logType.getCode());
            return AppData.setIntegerData("log_k", YlCrypt.MD5(String.valueOf(level)+String.valueOf(type)).hashCode());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Writing needs both fields off NONE and the message type at or below the configured type:
     * with AppInfo(3), Socket_comm, Comm and AppInfo pass; with Comm(2), AppInfo is refused.
     * Beyond the NONE test, the level's value is not compared.
     */
    public static boolean checkCanWriteLog(LogsType type){
        if (m_level.getCode()!=LogsLevel.NONE.getCode() && m_logType.getCode()!=LogsType.NONE.getCode()){
            if (m_logType.getCode()>=type.getCode()){
                return true;
            }
        }
        return false;
    }

    public static String getLogPath(){
        return MediaManager.CreateMediaFilePath(MediaManager.MediaModel.Logs,
                MediaManager.FileType.None,"log.data");
    }

    public static void DeleteLog(){
        try {
            MediaManager.DeleteFile(getLogPath());
        } catch (Exception e) {
        }
    }

    /**
     * Uses the type's enum name as the tag.
     */
    public static void WriteLog(LogsType type,String msg){
        WriteLog(type,type.toString(),msg);
    }
    public static void WriteLog(LogsType type,String tag,String msg){
        WriteLog(type,tag,msg, null);
    }

    /**
     * The logcat echo and the file append are independent, so a debug run still prints a message
     * even when file logging is off.
     */
    public static void WriteLog(LogsType type,String tag_s,String msg_s,Exception ex){
        if (AppSetting.ThisAppRunOnDebug){
            try {
                if (ex!=null){
                    Log.e(Tag, msg_s==null?"":msg_s,ex);
                }else{
                    PrintLog(tag_s,msg_s);
                }
            } catch (Exception ex_2) {
            }
        }
        try {
            // A null message is never written to the file, though it still reaches the debug echo
            // above.
            if (msg_s!=null && checkCanWriteLog(type)){
                // Opened in append mode, so records accumulate across calls until DeleteLog
                // removes the file.
                FileOutputStream fos = new FileOutputStream(new File(getLogPath()), true);
                try {
                StringBuilder sb= new StringBuilder();
                sb.append("\r\n\r\n---------------------------------------------------\r\n");
                sb.append("timer:").append(DateTimerUtil.GetFormatDateTime()).append("\r\n");
                sb.append("username:").append(LoginUserSession.userName==null?"null":LoginUserSession.userName).append("\r\n");
                // A failure while reading the user agent only drops the ua line and does not lose
                // the record.
                try {
                    sb.append("ua:").append(HttpNet.getUserAgent()).append("\r\n");
                } catch (Exception e) {
                }
                sb.append("tag:").append(tag_s).append("\r\nmsg:\r\n");
                sb.append(getCrptyData(type,msg_s));
                fos.write(sb.toString().getBytes("UTF-8"));
                fos.flush();
                } finally {
                // The stream is closed even if building or writing the record throws.
                fos.close();
                }
            }
        } catch (Exception ee) {
            // Any failure to open or write the file is reported to logcat at error level, which
            // only shows in debug runs.
            PrintLog(Log.ERROR,tag_s,msg_s);
        }
    }

    /**
     * Returns the message unchanged; every record passes through here before it is written.
     */
    static String  getCrptyData(LogsType type,String msg){
        return msg;
    }

    public static void PrintException(Exception ex){
        if (AppSetting.ThisAppRunOnDebug){
            Log.e(Tag, Log.getStackTraceString(ex));
        }
    }

    public static void PrintLog(String tag,String msg){
        PrintLog(Log.WARN, tag, msg);
    }

    public static void PrintLog(String tag,String msg,Throwable tr){
        PrintLog(Log.WARN, tag, msg,tr);
    }

    public static void PrintLog(int level,String tag,String msg){
        PrintLog(level, tag, msg,null);
    }

    /**
     * Silent outside debug runs and for a null message; a level outside the five Log constants is
     * printed as a warning.
     */
    public static void PrintLog(int level,String tag,String msg,Throwable tr){
        if (AppSetting.ThisAppRunOnDebug){
            if (msg==null){
                return;
            }
            switch (level) {
                case Log.VERBOSE:
                    Log.v(tag, msg,tr);
                    break;

                case Log.DEBUG:
                    Log.d(tag, msg,tr);
                    break;

                case Log.INFO:
                    Log.i(tag, msg,tr);
                    break;

                case Log.WARN:
                    Log.w(tag, msg,tr);
                    break;

                case Log.ERROR:
                    Log.e(tag, msg,tr);
                    break;
                default:
                    Log.w(tag, msg,tr);
            }
        }
    }
}
