/*
 * Keeps animated-image entries in one private-database table holding a title, URL, click count, a
 * server-side id and a status. InsertGif takes the larger GifInfo but writes only those five
 * values, and reads return the smaller DialogGifInfo keyed by the local row _id. QueryAvailable
 * lists rows whose status is above 2, most clicked first; update and delete address rows by local
 * _id, while IsGifInDB looks them up by the server id.
 */
package com.calleren.myapp.appDb;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.platform.codes.libs.List_HashMap;
import com.calleren.myapp.tools.lib.DB_Base;

public class DB_GifList extends DB_Base   {
    /**
     * 动态图
     */
    public static class GifInfo{
        public Long id=0L;
        public String mTitle="";//标题
        public String mOwnerId="";//创建者ID
        public String mUrl="";//图片URL地址
        public String mCreateTime="";//创建时间
        public int mStatus=0;//图片状态
        public long mDownload=0L;//图片下载次数
        public float mProfit=0;//图片收益
        public long mZan=0L;//图片点赞数
        public int mClick=0;//图片受欢迎度
        public long mOrigin=0L;//图片来源
        public int mGiftId=0;//对应的礼物ID
        public float mPrice=0;//该动态图的售价
    }
    /**
     * Here id holds the local row _id and mServerGifId the value that GifInfo.id carried when
     * inserted.
     */
    public static class DialogGifInfo{
        public Long id=0L;
        public String mTitle="";//标题
        public String mUrl="";//图片URL地址
        public int mClick=0;//图片受欢迎度
        public int mServerGifId=0;//来自服务器的GID
        public int mStatus=0;//图片状态
    }
    public final static String TB_NAME ="dtable1_8";
    public final static String DBField_ID = BaseColumns._ID;
    public final static String DBField_Title ="data1";
    public final static String DBField_Url ="data2";
    public final static String DBField_Click="int1";
    public final static String DBField_ServerID="int2";
    public final static String DBField_Status="int3";



    /**
     * gifInfo.id goes into the server-id column, not _id, and the result is whatever Insert_SQL
     * returns.
     */
    public static long InsertGif(GifInfo gifInfo) {
        ContentValues open_value = new ContentValues();
        open_value.put(DBField_Title,gifInfo.mTitle);
        open_value.put(DBField_Url, gifInfo.mUrl);
        open_value.put(DBField_Click,gifInfo.mClick);
        open_value.put(DBField_ServerID,gifInfo.id);
        open_value.put(DBField_Status,gifInfo.mStatus);
        return getPrivateDbHelper().Insert_SQL(TB_NAME, open_value);
    }
    public static List_HashMap<Long,DialogGifInfo> QueryAvailable() {
        List_HashMap<Long,DialogGifInfo> res = new List_HashMap<Long,DialogGifInfo>();
        // Only status values above 2 are listed, highest click count first, at most 500 rows.
        Cursor cs = getPrivateDbHelper().query(TB_NAME, null,DBField_Status + " > 2 ",null,DBField_Click+" DESC LIMIT 500");
        if (cs!=null && cs.moveToFirst()) {
            do {
                DialogGifInfo gi = new DialogGifInfo();
                if(getGifItem(gi,cs)){
                    // Keyed by local _id, the same key UpdateGifClick and DeleteGifByID expect.
                    res.add(gi.id, gi);
                }
            } while (cs.moveToNext());
        }
        closeCursor(cs);
        return res;
    }

    private static boolean getGifItem(DialogGifInfo item, Cursor cs) {
        item.id = cs.getLong(cs.getColumnIndex(DB_GifList.DBField_ID));
        item.mTitle = cs.getString(cs.getColumnIndex(DB_GifList.DBField_Title));
        item.mUrl = cs.getString(cs.getColumnIndex(DB_GifList.DBField_Url));
        item.mStatus = cs.getInt(cs.getColumnIndex(DB_GifList.DBField_Status));
        item.mClick = cs.getInt(cs.getColumnIndex(DB_GifList.DBField_Click));
        // The server id is read back with getInt although it was written from a Long.
        item.mServerGifId = cs.getInt(cs.getColumnIndex(DB_GifList.DBField_ServerID));
        return true;
    }

    /**
     * Sets the click count to the given value instead of adding to it; false when no row has that
     * _id.
     */
    public static Boolean UpdateGifClick(long gifid,int click) {
        ContentValues v = new ContentValues();
        v.put(DBField_Click, click);
        int affectedRows = getPrivateDbHelper().Update_SQL(TB_NAME, v, DBField_ID +"=" + gifid, null);
        return affectedRows > 0;
    }

    public static boolean DeleteGifByID(long id){
        int affectedRows = getPrivateDbHelper().Delete_SQL(TB_NAME, DBField_ID +"="+id, null);
        return affectedRows > 0;
    }

    /**
     * With no where clause every row is removed; false when the table was already empty.
     */
    public static Boolean DeleteAllGifs() {
        int affectedRows = getPrivateDbHelper().Delete_SQL(TB_NAME, null, null);
        return affectedRows > 0;
    }

    /**
     * Matches on the server id column, so it takes GifInfo.id, unlike DeleteGifByID which takes
     * the local _id.
     */
    public static Boolean IsGifInDB(long id) {
        Cursor cs = getPrivateDbHelper().query(
                TB_NAME, null, DBField_ServerID + "=?",
                new String[] {String.valueOf(id)});
        boolean res = (cs != null && cs.moveToFirst()) ? true : false;
        closeCursor(cs);
        return res;
    }
}
