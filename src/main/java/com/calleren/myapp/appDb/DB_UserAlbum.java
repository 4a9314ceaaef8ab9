/*
 * Stores and reads a user's album pictures in one local SQLite table through the shared helper
 * from DB_Base. Each row is keyed by image id and holds the owner id, thumbnail and full-image
 * addresses, praise count and sort value. Writers first look the image id up with GetAlbumInfoUrl
 * or GetAlbumInfoImageUrl, then insert when no row comes back and update that row otherwise.
 * Readers query by owner id, turn each row into a UserAlbumInfo through fullAlbumInfoItem, and
 * return either a list ordered by sort value or a List_HashMap keyed by image id. syncAlbumList
 * and deletePic remove rows.
 */
package com.calleren.myapp.appDb;

import android.content.ContentValues;
import android.database.Cursor;

import com.platform.codes.libs.List_HashMap;
import com.platform.codes.libs.StringUtil;
import com.calleren.myapp.appBase.LoginUserSession;
import com.calleren.myapp.model.DragUserAlbumInfo;
import com.calleren.myapp.model.UserAlbumInfo;
import com.calleren.myapp.tools.lib.AppLogs;
import com.calleren.myapp.tools.lib.DB_Base;

import java.util.ArrayList;
import java.util.Comparator;

public class DB_UserAlbum extends DB_Base {
    /**
     * The table uses generic column names, and the constants below give them their album meaning;
     * keep every query on these constants so that reads and writes agree.
     */
    public final static String TB_NAME = "dtable1_5";
    /**
     * Written as a long on insert but read back as a string and parsed in fullAlbumInfoItem, where
     * a value that does not parse becomes 0.
     */
    public final static String DBField_IMAGEID = "data1";
    public final static String DBField_UID = "data2";//用户id
    public final static String DBField_ICOURL = "data3";//缩略图地址
    public final static String DBField_IMAGEURL = "data4";//相册原图地址
    public final static String DBField_PraiseCount = "int1";//点赞数
    public final static String DBField_Ord = "int2";//排序值

    //数据更新
    public static boolean EditAlbumInfoByUpdateInfo(UserAlbumInfo pAlbumInfo) {
        boolean blnAlbumInfoInDB;
        DataBaseForSQLite pPublicDBHelper;
        ContentValues pUpdValues;
        // Used only to test whether a row exists: null means no row for this id, so the method
        // inserts, and otherwise it updates.
        String[] vAlbumUrls = GetAlbumInfoUrl(pAlbumInfo.m_id);
        pUpdValues = new ContentValues();
        pUpdValues.put(DBField_UID, pAlbumInfo.m_uid);
        pUpdValues.put(DBField_Ord, pAlbumInfo.m_ord);
        pUpdValues.put(DBField_PraiseCount, pAlbumInfo.m_praiseCount);
        // The address columns are written only when StringEmpty reports a value, so an update with
        // an empty address keeps the stored one, and an insert leaves that column unset.
        if (!StringUtil.StringEmpty(pAlbumInfo.m_imageNetWorkUrl))
            pUpdValues.put(DBField_IMAGEURL, pAlbumInfo.m_imageNetWorkUrl);
        if (!StringUtil.StringEmpty(pAlbumInfo.m_icoNetWorkUrl))
            pUpdValues.put(DBField_ICOURL, pAlbumInfo.m_icoNetWorkUrl);
        pPublicDBHelper = DB_Base.getPublicDbHelper();
        // Only the insert path writes the image id; the update path matches on it, so the key of
        // an existing row is never rewritten.
        if (vAlbumUrls == null) {//Insert Mode
            pUpdValues.put(DBField_IMAGEID, pAlbumInfo.m_id);
            blnAlbumInfoInDB = pPublicDBHelper.Insert_SQL(TB_NAME, pUpdValues) > 0;
        } else {//Edit Mode
            // Returns true only if at least one row changed.
            int pEditRowCount = pPublicDBHelper.Update_SQL(TB_NAME, pUpdValues, DBField_IMAGEID + "=?", new String[]{String.valueOf(pAlbumInfo.m_id)});
            blnAlbumInfoInDB = pEditRowCount > 0;
        }

        return blnAlbumInfoInDB;
    }

    //数据更新
    public static boolean editAlbumInfo(UserAlbumInfo pAlbumInfo) {

        boolean blnAlbumInfoInDB;
        DataBaseForSQLite pPublicDBHelper;
        ContentValues pUpdValues;
        String[] vAlbumUrls = GetAlbumInfoUrl(pAlbumInfo.m_id);
        // Returns true early, without writing, when a row exists and both the thumbnail (index 0)
        // and image (index 1) addresses equal the stored ones; changes to uid, ord or praise count
        // are then not saved.
        if (vAlbumUrls != null) {
            if (pAlbumInfo.m_icoNetWorkUrl != null && pAlbumInfo.m_icoNetWorkUrl.equals(vAlbumUrls[0])) {
                if (pAlbumInfo.m_imageNetWorkUrl != null && pAlbumInfo.m_imageNetWorkUrl.equals(vAlbumUrls[1])) {
                    return true;
                }
            }
        }
        pUpdValues = new ContentValues();
        pUpdValues.put(DBField_UID, pAlbumInfo.m_uid);
        pUpdValues.put(DBField_Ord, pAlbumInfo.m_ord);
        pUpdValues.put(DBField_PraiseCount, pAlbumInfo.m_praiseCount);
        if (!StringUtil.StringEmpty(pAlbumInfo.m_imageNetWorkUrl))
            pUpdValues.put(DBField_IMAGEURL, pAlbumInfo.m_imageNetWorkUrl);
        if (!StringUtil.StringEmpty(pAlbumInfo.m_icoNetWorkUrl))
            pUpdValues.put(DBField_ICOURL, pAlbumInfo.m_icoNetWorkUrl);
        pPublicDBHelper = DB_Base.getPublicDbHelper();
        if (vAlbumUrls == null) {//Insert Mode
            pUpdValues.put(DBField_IMAGEID, pAlbumInfo.m_id);
            blnAlbumInfoInDB = pPublicDBHelper.Insert_SQL(TB_NAME, pUpdValues) > 0;
            // After an insert, adds one to the sort value of every row owned by the logged-in
            // user, which is not necessarily pAlbumInfo.m_uid. The new row is included when it has
            // the same owner: rows with ord 0 and 1, plus a new row inserted with ord 0, end as 1,
            // 2 and 1.
            DB_UserAlbum.getPublicDbHelper().Execute_SQL("update " + TB_NAME + " set int2=int2+1 where " + DBField_UID + "= '" + LoginUserSession.getUserId() + "'");
        } else {//Edit Mode
            int pEditRowCount = pPublicDBHelper.Update_SQL(TB_NAME, pUpdValues, DBField_IMAGEID + "=?", new String[]{String.valueOf(pAlbumInfo.m_id)});
            blnAlbumInfoInDB = pEditRowCount > 0;
        }

        return blnAlbumInfoInDB;
    }

    //返回相册图片的缩略图地址、原图地址和用户id
    public static String[] GetAlbumInfoUrl(long imageid) {
        // Returns null when the query gives no cursor or no row; otherwise it returns {thumbnail,
        // image, owner id as text} from the first matching row.
        String[] vAlbumUrls = null;
        DataBaseForSQLite pPublicDBHelper = DB_Base.getPublicDbHelper();
        Cursor pCursor = pPublicDBHelper.query(TB_NAME, new String[]{DBField_ICOURL, DBField_IMAGEURL, DBField_UID}, DBField_IMAGEID + "=?", new String[]{String.valueOf(imageid)});
        if (pCursor != null) {
            if (pCursor.getCount() > 0 && pCursor.moveToFirst()) {
                vAlbumUrls = new String[]{
                        pCursor.getString(0),//ico
                        pCursor.getString(1),   //noico
                        pCursor.getString(2)   //uid
                };
            }
            // The cursor is closed before returning, whether or not a row was found.
            closeCursor(pCursor);
        }
        return vAlbumUrls;
    }

    //同步相册列表，清除服务器相册图片已删除图片列表
    public static boolean syncAlbumList(Long uid, String picIds) {
        DataBaseForSQLite pPublicDBHelper = DB_Base.getPublicDbHelper();
        // Deletes this user's rows whose image id is not in picIds. picIds is placed into the SQL
        // text as a list, so "11,12" keeps images 11 and 12 and removes the user's others. Returns
        // false also when there was nothing to remove.
        int delCount = pPublicDBHelper.Delete_SQL(TB_NAME, DBField_UID + "=? and " + DBField_IMAGEID + " not in(" + picIds + ")", new String[]{String.valueOf(uid)});
        return delCount > 0;
    }

    //删除相册图片
    public static boolean deletePic(long imageid) {
        String[] vAlbumUrls = GetAlbumInfoUrl(imageid);
        // Refuses when there is no row or when the stored owner id does not parse to a positive
        // number; StringToLong falls back to 0 in that case.
        if (vAlbumUrls == null || StringUtil.StringToLong(vAlbumUrls[2], 0L) <= 0)
            return false;
        DataBaseForSQLite pPublicDBHelper = DB_Base.getPublicDbHelper();
        int delCount = pPublicDBHelper.Delete_SQL(TB_NAME, DBField_IMAGEID + "=?", new String[]{String.valueOf(imageid)});
        return delCount > 0;
    }

    //返回用户的相册列表，Order By asc,返回值为Null或者空时，表示用户为无相册照片
    public static <T> ArrayList<T> GetAlbumInfoList(Class<T> clazz, Long uid) {
        // Stays null when there are no rows or an exception is caught, so callers must treat null
        // and empty alike.
        ArrayList<T> arrAlbumInfoList = null;
        DataBaseForSQLite pPublicDBHelper = DB_Base.getPublicDbHelper();
        Cursor pCursor = null;
        try {
            String strOrder = DBField_Ord + " ASC";
            pCursor = pPublicDBHelper.query(TB_NAME, null, DBField_UID + "=?", new String[]{String.valueOf(uid)}, strOrder);
            if (pCursor == null) {
                return null;
            }

            if (pCursor.getCount() > 0 && pCursor.moveToFirst()) {
                arrAlbumInfoList = new ArrayList<T>();
                do {
                    // Every element is built as a DragUserAlbumInfo and cast to T; clazz only
                    // fixes the type parameter.
                    UserAlbumInfo pAlbumInfo = new DragUserAlbumInfo();
                    // fullAlbumInfoItem always returns true, so every row is added.
                    if (fullAlbumInfoItem(pCursor, pAlbumInfo)) {
                        arrAlbumInfoList.add((T) pAlbumInfo);
                    }
                } while (pCursor.moveToNext());
            }
        } catch (Exception ex) {
            AppLogs.PrintException(ex);
        } finally {
            closeCursor(pCursor);
        }
        return arrAlbumInfoList;
    }

    //返回用户的相册列表，Order By asc,返回值为Null或者空时，表示用户为无相册照片
    public static List_HashMap<Long, UserAlbumInfo> GetAlbumInfoListMap(Long uid) {
        // This query has no ORDER BY; ordering comes from SortAlbumList afterwards.
        ArrayList<UserAlbumInfo> arrAlbumInfoList = new ArrayList<UserAlbumInfo>();
        List_HashMap<Long, UserAlbumInfo> pAlbumInfoListMap = null;
        DataBaseForSQLite pPublicDBHelper = DB_Base.getPublicDbHelper();
        Cursor pCursor = null;
        try {
            pCursor = pPublicDBHelper.query(TB_NAME, null, DBField_UID + "=?", new String[]{String.valueOf(uid)});
            if (pCursor == null) {
                return null;
            }

            if (pCursor.getCount() > 0 && pCursor.moveToFirst()) {
                do {
                    UserAlbumInfo pAlbumInfo = new UserAlbumInfo();
                    if (fullAlbumInfoItem(pCursor, pAlbumInfo)) {
                        arrAlbumInfoList.add(pAlbumInfo);
                    }
                } while (pCursor.moveToNext());
            }

            //sort
            SortAlbumList(arrAlbumInfoList);
            // The map is created only when rows exist, so an empty result returns null rather than
            // an empty map.
            if (!arrAlbumInfoList.isEmpty()) {
                pAlbumInfoListMap = new List_HashMap<Long, UserAlbumInfo>();
                for (int intCounter = 0; intCounter < arrAlbumInfoList.size(); intCounter++) {
                    UserAlbumInfo tmpAlbumInfo = arrAlbumInfoList.get(intCounter);
                    if (tmpAlbumInfo != null) {
                        // Items are added in sorted order and keyed by image id.
                        pAlbumInfoListMap.add(tmpAlbumInfo.m_id, tmpAlbumInfo);
                    }
                }
            }
            // Only the temporary list is emptied; the map still holds the same objects.
            arrAlbumInfoList.clear();
        } catch (Exception ex) {
            AppLogs.PrintException(ex);
        } finally {
            closeCursor(pCursor);
        }
        return pAlbumInfoListMap;
    }

    //*******************************************************  按行项关联各个字段值*******************************************************
    static boolean fullAlbumInfoItem(
            Cursor pCursor,
            UserAlbumInfo pAlbumInfo
    ) {
        // Columns are found by name because the callers query all columns. Image id, praise count
        // and ord are read as text and parsed with a default of 0, so null or non-numeric values
        // become 0.
        pAlbumInfo.m_id = StringUtil.StringToLong(pCursor.getString(pCursor.getColumnIndex(DBField_IMAGEID)), 0L);
        pAlbumInfo.m_uid = pCursor.getLong(pCursor.getColumnIndex(DBField_UID));
        pAlbumInfo.m_icoNetWorkUrl = pCursor.getString(pCursor.getColumnIndex(DBField_ICOURL));
        pAlbumInfo.m_imageNetWorkUrl = pCursor.getString(pCursor.getColumnIndex(DBField_IMAGEURL));
        pAlbumInfo.m_praiseCount = StringUtil.StringToInt(pCursor.getString(pCursor.getColumnIndex(DBField_PraiseCount)), 0);
        pAlbumInfo.m_ord = StringUtil.StringToInt(pCursor.getString(pCursor.getColumnIndex(DBField_Ord)), 0);
        // Always true; callers' checks on this result never skip a row.
        return true;
    }

    //  排序
    public static boolean SortAlbumList(ArrayList<UserAlbumInfo> pAlbumInfoList) {
        try {
            // Sorts in ascending m_ord order, and rows with equal m_ord keep their query order
            // because List.sort is stable. A null list or null element throws, which is caught,
            // and the method then returns false.
            pAlbumInfoList.sort(Comparator.comparingInt(p -> p.m_ord));
            return true;
        } catch (Exception ex) {
            AppLogs.PrintException(ex);
        }
        return false;
    }

    //设置图片名称
    public static boolean SetAlbumInfoFileName(Long uid, long nAlbumInfoImageID, String fileName, boolean blnIsImageUrl) {
        // Index 1 is the full-image address and index 0 the thumbnail. If the chosen stored value
        // already equals fileName, nothing is written and the method returns true. fileName must
        // not be null when a row exists.
        String[] vAlbumUrls = GetAlbumInfoImageUrl(nAlbumInfoImageID);
        if (vAlbumUrls != null && fileName.equals(vAlbumUrls[blnIsImageUrl ? 1 : 0])) {
            return true;
        }
        ContentValues pUpdValues = new ContentValues();
        if (blnIsImageUrl) {
            pUpdValues.put(DBField_IMAGEURL, fileName);
        } else {
            pUpdValues.put(DBField_ICOURL, fileName);
        }
        DataBaseForSQLite pPublicDBHelper = DB_Base.getPublicDbHelper();
        // An insert also writes the owner and image id; an update changes only the one address
        // column and leaves the owner as stored.
        if (vAlbumUrls == null) {//Insert Mode
            pUpdValues.put(DBField_UID, uid);
            pUpdValues.put(DBField_IMAGEID, nAlbumInfoImageID);
            return pPublicDBHelper.Insert_SQL(TB_NAME, pUpdValues) > 0;
        } else {//Edit Mode
            int pEditRowCount = pPublicDBHelper.Update_SQL(TB_NAME, pUpdValues, DBField_IMAGEID + "=?", new String[]{String.valueOf(nAlbumInfoImageID)});
            return pEditRowCount > 0;
        }
    }

    //返回相册图片的缩略图地址、原图地址和用户id
    public static String[] GetAlbumInfoImageUrl(long imageid) {
        // Same query and result shape as GetAlbumInfoUrl: null when there is no row, otherwise
        // {thumbnail, image, owner id}.
        String[] vAlbumUrls = null;
        DataBaseForSQLite pPublicDBHelper = DB_Base.getPublicDbHelper();
        Cursor pCursor = pPublicDBHelper.query(TB_NAME, new String[]{DBField_ICOURL, DBField_IMAGEURL, DBField_UID}, DBField_IMAGEID + "=?", new String[]{String.valueOf(imageid)});
        if (pCursor != null) {
            if (pCursor.getCount() > 0 && pCursor.moveToFirst()) {
                vAlbumUrls = new String[]{
                        pCursor.getString(0),//ico
                        pCursor.getString(1),   //noico
                        pCursor.getString(2)   //uid
                };
            }
            closeCursor(pCursor);
        }
        return vAlbumUrls;
    }
}
