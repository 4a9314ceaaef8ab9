/*
 * Stores per-feature "new" flags in the private preferences file "app_new_tip", each keyed by its
 * enum name, with an optional string under that name plus "_value". Each method opens m_Sharedata
 * itself when it is null, so any of them can be called first. initSharedPreference writes defaults
 * once per app version name, and reads fall back to false or to the given default.
 */
package com.calleren.myapp.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.calleren.myapp.appBase.AppSetting;
import com.calleren.myapp.tools.lib.AppLogs;

public class AppNewSetting {
    private static SharedPreferences m_Sharedata = null;
    public enum AppNewTipType {
        NONE,
        TarMoney,
        TarContact,
        TarDial,
        TarSetting,
        TarGame,
        Set_More_About,
        Set_More_Help,
        Set_More_Update,
        Set_More_AppSetting,
        Set_More_GetMoney,
        Set_More_QueryAccout,
    }


    public static boolean initSharedPreference() {
        try {
            if (m_Sharedata == null) {
                m_Sharedata = AppSetting.ThisApplication.getSharedPreferences("app_new_tip", Context.MODE_PRIVATE);
            }
            String appver=AppTool.getVersionName();
            // A null or empty version name falls back to a fixed name, so defaults are still keyed
            // by some version.
            if("".equals(appver)||null==appver)
            {
                appver="2.0.2";
            }
            // The version name itself is the marker key: after an update its key is absent, so the
            // flags below are reset to false once and the marker is set.
            boolean inited = m_Sharedata.getBoolean(appver, false);
            if (!inited)//初始化默认数据
            {
                SharedPreferences.Editor se = m_Sharedata.edit();
                // NONE, TarMoney and TarGame are not reset here, so they keep whatever was stored
                // before.
                se.putBoolean(AppNewTipType.TarContact.name(),false);
                se.putBoolean(AppNewTipType.TarDial.name(),false);
                se.putBoolean(AppNewTipType.TarSetting.name(), false);
                se.putBoolean(AppNewTipType.Set_More_About.name(), false);
                se.putBoolean(AppNewTipType.Set_More_AppSetting.name(), false);
                se.putBoolean(AppNewTipType.Set_More_Help.name(), false);
                se.putBoolean(AppNewTipType.Set_More_GetMoney.name(), false);
                se.putBoolean(AppNewTipType.Set_More_QueryAccout.name(), false);
                se.putBoolean(AppNewTipType.Set_More_Update.name(), false);
                se.putBoolean(AppNewTipType.Set_More_AppSetting.name(), false);
                se.putBoolean(appver, true);
                // Returns true only when defaults were written now; an already initialised version
                // or an exception yields false.
                return se.commit();
            }
        } catch (Exception ex) {
            AppLogs.PrintException(ex);
        }
        return false;
    }


    public static boolean setState(AppNewTipType p, boolean next) {
        return setState(p,next,null);
    }
    /**
     * A null value leaves any stored string untouched, while an empty string is written.
     */
    public static boolean setState(AppNewTipType p, boolean next,String value) {
        try {
            if (m_Sharedata == null) {
                m_Sharedata = AppSetting.ThisApplication.getSharedPreferences("app_new_tip", Context.MODE_PRIVATE);
            }

            SharedPreferences.Editor se = m_Sharedata.edit();
            se.putBoolean(p.name(), next);
            if(value!=null) {
                se.putString(p.name()+"_value",value);
            }
            return se.commit();
        } catch (Exception ex) {
            AppLogs.PrintException(ex);
        }
        return false;
    }

    public static boolean getState(AppNewTipType p) {
        try {
            if (m_Sharedata == null) {
                m_Sharedata = AppSetting.ThisApplication.getSharedPreferences("app_new_tip", Context.MODE_PRIVATE);
            }
            // A missing key reads as false, as does a key holding a non-boolean, since the
            // exception is caught.
            return m_Sharedata.getBoolean(p.name(), false);
        } catch (Exception ex) {
            AppLogs.PrintException(ex);
        }
        return false;
    }

    public static String getStateValue(AppNewTipType p) {
       return getStateValue(p,null);
    }
    public static String getStateValue(AppNewTipType p, String defaultstate) {
        try {
            if (m_Sharedata == null) {
                m_Sharedata = AppSetting.ThisApplication.getSharedPreferences("app_new_tip", Context.MODE_PRIVATE);
            }
            // The one-argument overload defaults to null, so a missing value reads as null.
            return m_Sharedata.getString(p.name()+"_value",defaultstate);
        } catch (Exception ex) {
            AppLogs.PrintException(ex);
        }
        return defaultstate;
    }
}
