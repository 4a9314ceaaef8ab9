/*
 * Makes sure a settings row exists for a login name. LoginFullUserSetting looks the name up and
 * calls InsertDefaultUserSetting only when no row is found, which writes an empty city code and
 * dial style 0.
 */
package com.calleren.myapp.appDb;

import android.content.ContentValues;
import android.database.Cursor;

import com.calleren.myapp.tools.lib.DB_Base;

public class DB_UserSetting extends DB_Base {
    public final static String TB_NAME = "dtable1_2";
    public final static String DBField_LOGIN_USERNAME = "data1";
    public final static String DBField_DIAL_STYLE = "data2";
    public final static String DBField_CITYCODE = "data3";

    //插入用户的默认设置
    public static boolean InsertDefaultUserSetting(String strLoginUserName) {
        try {
            ContentValues pInsertValue;
            pInsertValue = new ContentValues();
            pInsertValue.put(DBField_LOGIN_USERNAME, strLoginUserName);
            pInsertValue.put(DBField_CITYCODE, "");
            pInsertValue.put(DBField_DIAL_STYLE, 0);

            DataBaseForSQLite pPublicDBHelper = DB_Base.getPublicDbHelper();
            // Insert_SQL's row id must be positive for success; any exception also gives false.
            long lngInsertNo = pPublicDBHelper.Insert_SQL(TB_NAME, pInsertValue);
            return lngInsertNo > 0;
        } catch (Exception ex) {
            return false;
        }
    }

    //用户登录成功时，初始化设置
    public static boolean LoginFullUserSetting(String strLoginUserName) {
        try {
            Cursor pCursor = null;
            DataBaseForSQLite pPublicDBHelper;
            pPublicDBHelper = DB_Base.getPublicDbHelper();
            pCursor = pPublicDBHelper.query(TB_NAME, null, DBField_LOGIN_USERNAME + "=? ", new String[]{strLoginUserName});
            if (pCursor != null) {
                // The result of the insert is not checked, so the method returns true even if that
                // insert failed or the query returned no cursor.
                if (pCursor.getCount() <= 0) {
                    InsertDefaultUserSetting(strLoginUserName);
                }
                closeCursor(pCursor);
            }
            return true;
        } catch (Exception ex) {
            return false;
        }
    }
}
