/*
 * Stores one signature per user. EditUserSign removes the user's existing rows and then inserts a
 * new row holding only user id and body. GetFriendSign and queryUserSign read the first row for a
 * user id, returning either the body text or a UserSignInfo.
 */
package com.calleren.myapp.appDb;

import android.content.ContentValues;
import android.database.Cursor;

import com.calleren.myapp.tools.lib.DB_Base;

import java.io.Serializable;

//用户签名表
public class DB_UserSign extends DB_Base {
    public final static String TB_NAME = "dtable1_3";
    public final static String TB_SignID = "data1";     //签名表ID
    public final static String TB_SignBody = "data2";        //签名内容
    public final static String TB_UserID = "data4";         //所属用户id
    public final static String TB_ShowTime = "data5";         //签名显示时间

    //数据更新
    public static Boolean EditUserSign(Long userID, String strSignBody) {
        boolean signEdit = false;
        try {
            DataBaseForSQLite pPublicDBHelper = DB_Base.getPublicDbHelper();
            // The literal table and column names equal TB_NAME and TB_UserID. Deleting before
            // inserting keeps at most one row per user as long as writes come through here.
            pPublicDBHelper.Delete_SQL("dtable1_3", "data4=?", new String[]{String.valueOf(userID)});
            ContentValues pUpdValues = new ContentValues();
            // Sign id and show time are not written, so a later queryUserSign reads show time from
            // an unset column.
            pUpdValues.put(TB_UserID, userID);
            pUpdValues.put(TB_SignBody, strSignBody);
            signEdit = pPublicDBHelper.Insert_SQL(TB_NAME, pUpdValues) > 0;
        } catch (Exception ex) {
            signEdit = false;
        }

        return signEdit;
    }

    //取出用户的签名
    public String GetFriendSign(Long userid) {
        // Returns "" when no row exists, but returns the stored body as it is, possibly null, when
        // a row exists.
        String ret = "";
        DataBaseForSQLite pPublicDBHelper = DB_Base.getPublicDbHelper();
        Cursor pCursor = null;
        pCursor = pPublicDBHelper.query(TB_NAME, new String[]{TB_SignBody}, TB_UserID + "=?", new String[]{String.valueOf(userid)});
        if (pCursor != null) {
            if (pCursor.getCount() > 0 && pCursor.moveToFirst()) {
                String signBody = pCursor.getString(0);
                ret = signBody;
            }
            closeCursor(pCursor);
        }
        return ret;
    }

    //取出用户的签名
    public static UserSignInfo queryUserSign(Long userID) {
        // null when no row exists; signID is never filled by this method.
        UserSignInfo ret = null;
        DataBaseForSQLite pPublicDBHelper = DB_Base.getPublicDbHelper();
        Cursor pCursor = null;
        pCursor = pPublicDBHelper.query(TB_NAME, null, TB_UserID + "=? ", new String[]{String.valueOf(userID)});
        if (pCursor != null) {
            if (pCursor.getCount() > 0 && pCursor.moveToFirst()) {
                ret = new UserSignInfo();
                ret.signBody = pCursor.getString(pCursor.getColumnIndex(TB_SignBody));
                ret.userID = pCursor.getLong(pCursor.getColumnIndex(TB_UserID));
                ret.showTime = pCursor.getLong(pCursor.getColumnIndex(TB_ShowTime));
            }
            closeCursor(pCursor);
        }
        return ret;
    }

    //*********************************************  按行项关联各个字段值**************************************************
    public static class UserSignInfo implements Serializable {
        /**
         * Read by no method in this class; queryUserSign leaves it null.
         */
        public String signID;   //签名表ID
        public String signBody;         //签名内容
        public long userID;          //所属用户id
        public long showTime;          //签名显示时间
    }

}
