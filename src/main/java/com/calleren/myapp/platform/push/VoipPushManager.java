/*
 * Static helpers for push binding, keeping a bound flag and token in the default SharedPreferences
 * under "push_bind_flag" and "push_bind_token". bindPushServer hands the stored flag to
 * AppPlatform's Push_BindServer, and setBind records the outcome. Failures in bind or shutdown are
 * logged and reported as false.
 */
package com.calleren.myapp.platform.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.platform.codes.libs.StringUtil;
import com.calleren.myapp.appBase.LoginUserSession;
import com.calleren.myapp.tools.TextTagContextListener;
import com.calleren.myapp.tools.lib.AppLogs;
import com.calleren.myapp.tools.lib.AppPlatform;

public class VoipPushManager {

    /**
     * Assigned only outside this class; while it is NONE, checkMainPushTag returns -1.
     */
    public static TextTagContextListener.ServerTag m_pushTagLastTag = TextTagContextListener.ServerTag.NONE;
    //新消息类型
    public static int checkMainPushTag() {
        if(!m_pushTagLastTag.equals(TextTagContextListener.ServerTag.NONE))
        {
            return TextTagContextListener.getMainTextTagIndex(m_pushTagLastTag);
        }
        return -1;
    }

    public static  boolean hasBind(Context cxt){
        return PreferenceManager.getDefaultSharedPreferences(cxt).getBoolean("push_bind_flag",false);
    }

    public static boolean bindPushServer(Context cxt,boolean ischecking){
        try {
            return AppPlatform.GetInstance().Push_BindServer(cxt, ischecking, hasBind(cxt));
        }catch (Exception e){
            AppLogs.PrintException(e);
        }
        return false;
    }


    public static boolean stopPushServer(Context cxt){
        try{
            return AppPlatform.GetInstance().Push_Shutdown(cxt);
        }catch(Exception e){
            AppLogs.PrintException(e);
        }
        return false;
    }



    public static boolean setBind(Context cxt, boolean b,String token) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(cxt);
        SharedPreferences.Editor spe = sp.edit();
        spe.putBoolean("push_bind_flag", b);
        // Clearing the flag leaves the old token stored, so getPushToken still returns it.
        if (b) {
            spe.putString("push_bind_token", token);
        }
        return spe.commit();
    }


    public static String getPushToken(Context cxt,boolean isformat){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(cxt);
        // Formatted form is packet type, '#', token, '#' and a fixed suffix; an empty token
        // returns "" instead.
        if(isformat) {
            String token = sp.getString("push_bind_token", "");
            if(StringUtil.StringEmpty(token)){
                return "";
            }
            return  LoginUserSession.getAppPacketType()+"#"+token+"#baidu";
        }else{
            return sp.getString("push_bind_token", "");
        }
    }


}
