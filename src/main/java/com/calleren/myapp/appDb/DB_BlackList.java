/*
 * Stores the blacklist of user ids with nickname and creation time in a private SQLite table, and
 * backs it up to or restores it from a CSV file. Callers use the add/replace, lookup, count, list
 * and delete methods. Each of these goes through the shared private database helper from DB_Base.
 * The backup writes blts.csv with a running row index and a Unix-seconds timestamp. The restore
 * reads that layout back and refills the table with the stored times kept.
 */
package com.calleren.myapp.appDb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.platform.codes.libs.DateTimerUtil;
import com.calleren.myapp.tools.CSVReader;
import com.calleren.myapp.tools.WriteData2CSV;
import com.calleren.myapp.tools.lib.DB_Base;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 黑名单表
 */
public class DB_BlackList extends DB_Base {
    /**
     * One blacklist row as read from the table or parsed from a backup line.
     */
    public static class BlackListItem implements Serializable {
        public Long ylId; // dtable1_2.data1
        public String nickname; // dtable1_2.data2
        public String createTime; // dtable1_2.data3
    }

    public final static String TB_NAME = "dtable1_2";
    public final static String DBField_ID = "_id"; // 自动id
    public final static String DBField_FriendID = "data1";
    public final static String DBField_FriendNickname = "data2";
    public final static String DBField_CreatTime = "data3";


    /**
     * 添加或修改， 同userId的一条记录覆盖掉(只允许同userId的一条记录)
     */
    public static long edit(final Long userId, final String nickname) {
        ContentValues values = new ContentValues();
        values.put(DBField_FriendID, userId);
        values.put(DBField_FriendNickname, nickname);
        values.put(DBField_CreatTime, DateTimerUtil.GetFormatDateTime());
        // Deleting first keeps at most one row per userId, and the stored time becomes the current
        // time on every call.
        deleteByYlId(userId);// 表里 data1 没有唯一键，Replace_SQL 只会再插一条
        return getPrivateDbHelper().Replace_SQL(TB_NAME, values);
    }

    /**
     * 备份用
     */
    public static long edit(final Long userId, final String nickname, String creatTime) {
        ContentValues values = new ContentValues();
        values.put(DBField_FriendID, userId);
        values.put(DBField_FriendNickname, nickname);
        values.put(DBField_CreatTime, creatTime);
        // Unlike the two-argument edit, this does not delete an existing row for userId, so it
        // relies on restoreData clearing the table first.
        return getPrivateDbHelper().Replace_SQL(TB_NAME, values);
    }

    //黑名单总数
    public static int getSize() {
        int iRetCol = 0;
        Cursor cursor = getPrivateDbHelper().query(TB_NAME, new String[]{DBField_FriendID}, null, null);
        // A null or empty cursor leaves the count at 0.
        if (null != cursor && 0 < cursor.getCount() && cursor.moveToFirst()) {
            iRetCol = cursor.getCount();
        }
        closeCursor(cursor);
        return iRetCol;
    }

    public static ArrayList<BlackListItem> getList() {
        ArrayList<BlackListItem> al = null;
        DataBaseForSQLite dbHelper = getPrivateDbHelper();
        String[] columns = {DBField_FriendID, DBField_FriendNickname, DBField_CreatTime};
        Cursor cursor = dbHelper.query(TB_NAME, columns, null, null);
        // When the table is empty or the query fails, the method returns null rather than an empty
        // list, so callers must check for null.
        if (null != cursor && 0 < cursor.getCount() && cursor.moveToFirst()) {
            al = new ArrayList<BlackListItem>(cursor.getCount());
            do {
                BlackListItem blackListItem = new BlackListItem();
                blackListItem.ylId = cursor.getLong(0);
                blackListItem.nickname = cursor.getString(1);
                blackListItem.createTime = cursor.getString(2);
                al.add(blackListItem);
            } while (cursor.moveToNext());
        }
        closeCursor(cursor);
        return al;
    }

    /**
     * 是否在黑名单内
     */
    public static Boolean isInBlackList(Long userId) {
        // userId must not be null, because unboxing it for the comparison would throw a
        // NullPointerException; zero and negative ids return false without a query.
        if (0 < userId) {
            DataBaseForSQLite dbHelper = getPrivateDbHelper();
            String[] columns = {DBField_FriendID};
            String selection = columns[0] + "=?";
            String[] selectionArgs = {String.valueOf(userId)};

            Cursor cursor = dbHelper.query(TB_NAME, columns, selection, selectionArgs);
            if (null != cursor && 0 < cursor.getCount()) {
                closeCursor(cursor);
                return true;
            }
            closeCursor(cursor);
        }
        return false;
    }

    /**
     * 根据id删除一条记录
     */
    public static Boolean deleteByYlId(Long userId) {
        int iRow = 0;
        DataBaseForSQLite dbHelper = getPrivateDbHelper();
        String[] columns = {DBField_FriendID};
        String whereClause = columns[0] + "=?";
        String[] selectionArgs = {String.valueOf(userId)};

        iRow = dbHelper.Delete_SQL(TB_NAME, whereClause, selectionArgs);
        // Returns true when at least one row matched, including several duplicates left by the
        // three-argument edit.
        return (0 < iRow);
    }

    //删除所有记录
    public static Boolean clearBlackList() {
        int iRow = 0;
        DataBaseForSQLite dbHelper = getPrivateDbHelper();

        iRow = dbHelper.Delete_SQL(TB_NAME, null, null);

        // Returns false when the table was already empty, so false does not mean the delete
        // failed.
        return (0 < iRow);
    }
    //生成备份文件
    public static void packData(Context pContext) {
        int i = 0;
        StringBuilder sbPackData = new StringBuilder();
        sbPackData.append("ID").append(",");
        sbPackData.append("USERID").append(",");
        sbPackData.append("NAME").append(",");
        sbPackData.append("IMGURL").append(",");
        sbPackData.append("TICK").append("\n");

        String[] columns = {DBField_FriendID, DBField_FriendNickname, DBField_CreatTime};
        Cursor cursor = getPrivateDbHelper().query(TB_NAME, columns, null, null);
        if (null != cursor && 0 < cursor.getCount() && cursor.moveToFirst()) {
            do {
                //ID USERID NAME IMGURL TICK
                sbPackData.append(i).append(",");
                i++;
                sbPackData.append(cursor.getLong(0)).append(",");//userid
                sbPackData.append(cursor.getString(1)).append(",");//name
                sbPackData.append(DB_UserHeader.getUserHeaderSmallPicUrl(Long.valueOf(cursor.getLong(0)))).append(",");//imgurl
                // TICK is the stored time string converted to whole Unix seconds; restoreData
                // multiplies it back by 1000.
                sbPackData.append((DateTimerUtil.GetDataBaseDataTime(cursor.getString(2)).getTime() / 1000)).append("\n");
            } while (cursor.moveToNext());
        }
        closeCursor(cursor);
        WriteData2CSV wd = new WriteData2CSV(sbPackData.toString(), pContext.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getPath(), "blts.csv");
        wd.run();
    }

    //恢复备份文件
    public static void restoreData(String pDir) {
        // The table is cleared only after the whole file has been read and parsed.
        ArrayList<BlackListItem> items = new ArrayList<BlackListItem>();
        BufferedReader reader = null;
        try {
            // pDir is joined to the file name directly, so it must end with a path separator.
            File iFile = new File(pDir + "blts.csv");
            reader = new BufferedReader(new FileReader(iFile));
            CSVReader csvReader = new CSVReader(reader);
            String[] strArray;
            while ((strArray = csvReader.readNext()) != null) {
                if (strArray[0].startsWith("ID,USERID")) {
                    continue;
                }
                // Only the first element returned by CSVReader is used, and it is split on commas
                // again here.
                String[] strRow = strArray[0].split(",");
                //ID USERID NAME IMGURL TICK
                BlackListItem item = new BlackListItem();
                // A malformed USERID or TICK throws NumberFormatException, which is not caught;
                // because clearing happens later, the table is then left as it was.
                item.ylId = Long.valueOf(strRow[1]);
                // Fields from index 2 up to the last two (IMGURL and TICK) are rejoined, so a
                // nickname with commas survives: "3,42,Li,Wei,img,60" splits into 6 parts, indices
                // 2..3 give "Li,Wei", and TICK 60 becomes 60000 ms.
                item.nickname = TextUtils.join(",", Arrays.copyOfRange(strRow, 2, strRow.length - 2));
                item.createTime = DateTimerUtil.getUnixToFormatDate(Long.parseLong(strRow[strRow.length - 1]) * 1000);
                items.add(item);
            }
            clearBlackList();
            for (BlackListItem item : items) {
                edit(item.ylId, item.nickname, item.createTime);
            }
        } catch (IOException e) {
            Log.e("DB_BlackList", e.toString());
        } finally {
            try {
                if (reader != null)
                    reader.close();
            } catch (IOException e) {
                Log.e("DB_BlackList", e.toString());
            }
        }
    }
}
