/*
 * Keeps one row per user id holding that user's small and big avatar addresses. Both
 * editUserHeaderPic overloads read the current values first, return early when nothing changed,
 * and otherwise update the existing row or insert a new one. The getters turn null columns into
 * empty strings, so null is left to mean "no row"; the edit methods rely on this to choose between
 * insert and update. UserHeaderInfo is a plain holder for the same three values.
 */
package com.calleren.myapp.appDb;

import android.content.ContentValues;
import android.database.Cursor;

import com.calleren.myapp.tools.lib.DB_Base;

import java.io.Serializable;
import java.util.Objects;

//用户头像地址
public class DB_UserHeader extends DB_Base {
    public final static String TB_NAME = "dtable1_4";
    public final static String DBField_USERID = "data1";
    public final static String DBField_SmallUrl = "data2";
    public final static String DBField_BigUrl = "data3";

    //设置用户头像
    public static boolean editUserHeaderPic(Long userid, String filePath, boolean blnBigPic) {
        String vSmallUrl;
        // For a big picture the comparison uses the stored big address; otherwise it uses the
        // small one (index 0). vSmallUrl holds whichever was read.
        if (blnBigPic) {
            vSmallUrl = getUserHeaderBigPicUrl(userid);
        } else {
            String[] vUrls = getUserHeaderPicsUrl(userid);
            vSmallUrl = vUrls == null ? null : vUrls[0];
        }
        // Skips the write when the stored value is non-empty and equals filePath; an empty stored
        // value always leads to an update. filePath must not be null.
        if (!Objects.equals(vSmallUrl, "") && filePath.equals(vSmallUrl)) {
            return true;
        }
        ContentValues pUpdValues = new ContentValues();
        if (blnBigPic) {
            pUpdValues.put(DBField_BigUrl, filePath);
        } else {
            pUpdValues.put(DBField_SmallUrl, filePath);
        }
        DataBaseForSQLite pPublicDBHelper = DB_Base.getPublicDbHelper();
        // null comes back only when no row exists, because both getters return "" for an empty
        // column of an existing row.
        if (vSmallUrl == null) {//Insert Mode
            pUpdValues.put(DBField_USERID, userid);
            return pPublicDBHelper.Insert_SQL(TB_NAME, pUpdValues) > 0;
        } else {//Edit Mode
            int pEditRowCount = pPublicDBHelper.Update_SQL(TB_NAME, pUpdValues, DBField_USERID + "=?", new String[]{String.valueOf(userid)});
            return pEditRowCount > 0;
        }
    }

    //设置用户头像
    public static boolean editUserHeaderPic(Long userid, String smallpic, String bigpic) {
        boolean ret = false;
        String[] vUrls = getUserHeaderPicsUrl(userid);
        // The getter never returns null entries, so these equals calls cannot throw; when both
        // addresses match, nothing is written.
        if (vUrls != null && vUrls[0].equals(smallpic) && vUrls[1].equals(bigpic)) {
            return true;
        }
        ContentValues pUpdValues = new ContentValues();
        if (vUrls != null) {
            // Only the columns that differ are put into the update. Example: stored "a","b" with
            // arguments "a","c" updates only the big address to "c".
            if (!vUrls[0].equals(smallpic)) {
                pUpdValues.put(DBField_SmallUrl, smallpic);
            } else {
                vUrls[0] = "";
            }
            if (!vUrls[1].equals(bigpic)) {
                pUpdValues.put(DBField_BigUrl, bigpic);
            } else {
                vUrls[1] = "";
            }
        }
        DataBaseForSQLite pPublicDBHelper = DB_Base.getPublicDbHelper();
        // With no existing row, both addresses are inserted together with the user id.
        if (vUrls == null) {//Insert Mode
            pUpdValues.put(DBField_USERID, userid);
            pUpdValues.put(DBField_SmallUrl, smallpic);
            pUpdValues.put(DBField_BigUrl, bigpic);
            return pPublicDBHelper.Insert_SQL(TB_NAME, pUpdValues) > 0;
        } else {//Edit Mode
            int pEditRowCount = pPublicDBHelper.Update_SQL(TB_NAME, pUpdValues, DBField_USERID + "=?", new String[]{String.valueOf(userid)});
            ret = pEditRowCount > 0;
        }
        return ret;
    }

    //返回用户个人头像图片地址
    public static String[] getUserHeaderPicsUrl(Long userid) {
        // null when there is no row; otherwise both entries are non-null, and an empty column
        // becomes "".
        String[] vUrls = null;
        DataBaseForSQLite pPublicDBHelper = DB_Base.getPublicDbHelper();
        Cursor pCursor = pPublicDBHelper.query(TB_NAME, new String[]{DBField_SmallUrl, DBField_BigUrl}, DBField_USERID + "=?", new String[]{String.valueOf(userid)});
        if (pCursor != null) {
            if (pCursor.getCount() > 0 && pCursor.moveToFirst()) {
                vUrls = new String[]{"", ""};
                String tmp = pCursor.getString(0);
                vUrls[0] = tmp == null ? "" : tmp;
                tmp = pCursor.getString(1);
                vUrls[1] = tmp == null ? "" : tmp;
            }
            closeCursor(pCursor);
        }
        return vUrls;
    }

    //返回用户个人头像图片地址
    public static String getUserHeaderBigPicUrl(Long userid) {
        // Returns null for no row and "" for a row without a big address; editUserHeaderPic uses
        // this difference to choose between insert and update.
        String vPicUrl = null;
        DataBaseForSQLite pPublicDBHelper = DB_Base.getPublicDbHelper();
        Cursor pCursor = pPublicDBHelper.query(TB_NAME, new String[]{DBField_BigUrl}, DBField_USERID + "=?", new String[]{String.valueOf(userid)});
        if (pCursor != null) {
            if (pCursor.getCount() > 0 && pCursor.moveToFirst()) {
                vPicUrl = pCursor.getString(0);
                if (vPicUrl == null) {
                    vPicUrl = "";
                }
            }
            closeCursor(pCursor);
        }
        return vPicUrl;
    }

    //返回用户个人头像图片地址
    public static String getUserHeaderSmallPicUrl(Long userid) {
        // Starts as "", so a missing row and an empty small address give the same result.
        String vPicUrl = "";
        DataBaseForSQLite pPublicDBHelper = DB_Base.getPublicDbHelper();
        Cursor pCursor = pPublicDBHelper.query(TB_NAME, new String[]{DBField_SmallUrl}, DBField_USERID + "=?", new String[]{String.valueOf(userid)});
        if (pCursor != null) {
            if (pCursor.getCount() > 0 && pCursor.moveToFirst()) {
                String tmp = pCursor.getString(0);
                if (tmp != null) {
                    vPicUrl = tmp;
                }
            }
            closeCursor(pCursor);
        }
        return vPicUrl;
    }

    //*******************************************************  按行项关联各个字段值*********************************************************
    public static class UserHeaderInfo implements Serializable {
        /**
         * All three fields start null, and no code in this class fills them.
         */
        public String m_uid = null;//用户ID
        public String mSmallHeaderPicUrl = null;//小图地址
        public String mBigHeaderPicUrl = null;//大图地址
    }

}
