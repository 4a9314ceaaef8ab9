/*
 * Keeps the recent-call log in a private SQLite table, with per-call friend id, nickname, stranger
 * flag, call type, creation time, and start and stop times. Calls are added with InsertOldCall or
 * insertCDR, then timed with updatePhoneCallStartTimer and updatePhoneCallEndTimer using the row
 * id that insert returned. They are read back incrementally by an instance's QueryOldCall, which
 * remembers the highest id it has returned. getCallItem maps each cursor row to a CdrInfo for both
 * reading and the CSV backup. packData writes cdrs.csv, and restoreData rebuilds the table from
 * it.
 */
package com.calleren.myapp.appDb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.platform.codes.libs.DateTimerUtil;
import com.platform.codes.libs.StringUtil;
import com.calleren.myapp.tools.CSVReader;
import com.calleren.myapp.tools.Function;
import com.calleren.myapp.tools.WriteData2CSV;
import com.calleren.myapp.tools.lib.DB_Base;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * 最近通话记录表
 */
public class DB_CallDetailRecord extends DB_Base {
    /**
     * One call row; callId is the table's _id and is filled in by the insert methods.
     */
    public static class CdrInfo implements Serializable {
        public long callId; // dtable1_1._id 自动id
        public Long friendID = 0L; // dtable1_1.data1
        public String friendNickname = null; // dtable1_1.data2
        public boolean isStranger; // dtable1_1.int1
        public int callType; // dtable1_1.int2
        public Date createTime; // dtable1_1.data3
        public long startTime = 0L; // dtable1_1.data4
        public long stopTime = 0L; // dtable1_1.data5
    }

    public final static String TB_NAME = "dtable1_1";

    public final static String DBField_ID = "_id"; // 自动id
    public final static String DBField_FriendID = "data1";
    public final static String DBField_FriendNickname = "data2";
    public final static String DBField_CallType = "int2";
    public final static String DBField_StartTime = "data4";
    public final static String DBField_StopTime = "data5";
    public final static String DBField_CreateTime = "data3";
    public final static String DBField_StrangerUser = "int1";

    /**
     * High-water mark for QueryOldCall; it starts at 0 so the first query returns every row, and
     * it only grows, so later queries on the same instance return just newer rows.
     */
    public long m_maxCallId = 0L;

    /**
     * 最近通话记录 用户添加通话记录
     */
    public static long InsertOldCall(CdrInfo info) {
        ContentValues values = new ContentValues();
        values.put(DBField_FriendID, info.friendID);
        values.put(DBField_FriendNickname, info.friendNickname);
        values.put(DBField_CallType, info.callType);
        values.put(DBField_StrangerUser, info.isStranger);
        values.put(DBField_CreateTime, DateTimerUtil.GetFormatDateTime());
        values.put(DBField_StartTime, info.startTime);
        values.put(DBField_StopTime, info.stopTime);

        // The new row id is written back into info so the caller can later update its start and
        // stop times by id.
        info.callId = getPrivateDbHelper().Insert_SQL(TB_NAME, values);
        return info.callId;
    }

    /**
     * 最近通话记录 用户添加通话记录
     */
    public static void insertCDR(CdrInfo info) {
        ContentValues values = new ContentValues();
        values.put(DBField_FriendID, info.friendID);
        values.put(DBField_FriendNickname, info.friendNickname);
        values.put(DBField_CallType, info.callType);
        values.put(DBField_StrangerUser, info.isStranger);
        // Unlike InsertOldCall, this keeps the caller's createTime, which lets restored calls keep
        // their original time; info.createTime must be set.
        values.put(DBField_CreateTime, DateTimerUtil.GetDataBaseDateTime(info.createTime));
        values.put(DBField_StartTime, info.startTime);
        values.put(DBField_StopTime, info.stopTime);

        info.callId = getPrivateDbHelper().Replace_SQL(TB_NAME, values);
    }

    /**
     * 删除一条通话记录
     */
    public static Boolean DeleteOldCallByID(Long callI) {
        return DeleteOldCallByIDList(String.valueOf(callI));
    }

    /**
     * 删除通话记录
     */
    public static boolean DeleteOldCallByIDList(String pCallIdArray) {
        DataBaseForSQLite dbHelper = getPrivateDbHelper();
        // pCallIdArray is placed verbatim inside "in (...)", so it must be a comma-separated list
        // of numeric ids such as "3,7,9".
        int iRow = dbHelper.Delete_SQL(TB_NAME, DBField_ID + " in (" + pCallIdArray + ")", null);

        return (0 < iRow);
    }

    /**
     * 删除全部通话记录
     */
    public static Boolean DeleteOldCall() {
        DataBaseForSQLite dbHelper = getPrivateDbHelper();
        int iRow = dbHelper.Delete_SQL(TB_NAME, null, null);
        return (0 < iRow);
    }

    /**
     * 更新呼叫记录好友名称
     */
    public static Boolean UpdateOldCallsName(Long userId, String pNickName) {
        DataBaseForSQLite dbHelper = getPrivateDbHelper();

        ContentValues values = new ContentValues();
        values.put(DBField_FriendNickname, pNickName);
        // Renames every call row for this friend id, not just one.
        return (0 < dbHelper.Update_SQL(TB_NAME, values, DBField_FriendID + "=" + userId, null));
    }

    //查询通话
    public ArrayList<CdrInfo> QueryOldCall() {
        ArrayList<CdrInfo> arrayList = new ArrayList<CdrInfo>();
        //查询最近联系人列表
        DataBaseForSQLite dbHelper = getPrivateDbHelper();
        // Rows with data1 equal to 100000 are excluded, and rows come newest first by _id.
        Cursor cur = dbHelper.query(TB_NAME, null,
                DBField_ID + " >?  and " + DBField_FriendID + " <>? ", new String[]{String.valueOf(m_maxCallId), String.valueOf(100000)}, DBField_ID + " desc");
        if (cur != null && cur.moveToFirst()) {
            do {
                CdrInfo oCallItem = new CdrInfo();
                if (getCallItem(oCallItem, cur, false)) {
                    // Because rows arrive in descending _id order, the first row already sets the
                    // mark; the comparison just keeps it from decreasing.
                    if (oCallItem.callId > m_maxCallId) {
                        m_maxCallId = oCallItem.callId;
                    }
                    arrayList.add(oCallItem);
                }
            } while (cur.moveToNext());
        }

        closeCursor(cur);
        return arrayList;
    }

    //返回 0: 列表中第一个有效的 _id，1: 始终为0
    public static long[] getCallLogListMaxId(ArrayList<CdrInfo> pArrayList) {
        if (null != pArrayList && !pArrayList.isEmpty()) {
            int i = 0;
            long[] lArray = new long[]{0, 0};
            for (CdrInfo items : pArrayList) {
                // i never changes, so only lArray[0] is ever set: ids [0, 12, 9] give 0, then 12,
                // which then stays, returning {12, 0}; with QueryOldCall's descending order this
                // is the largest id. A null or empty list returns null.
                if (0 >= lArray[i]) {
                    lArray[i] = items.callId;
                }
            }
            return lArray;
        }
        return null;
    }

    /**
     * 更新最近通话记录的通话结束时间
     */
    public static boolean updatePhoneCallEndTimer(Long pTargetCallid, long pCallStopTime) {
        ContentValues values = new ContentValues();
        values.put(DBField_StopTime, pCallStopTime);

        return (0 < getPrivateDbHelper().Update_SQL(TB_NAME, values, DBField_ID + "=?",
                new String[]{String.valueOf(pTargetCallid)}));
    }

    /**
     * 更新最近通话记录的通话开始时间
     */
    public static boolean updatePhoneCallStartTimer(Long pTargetCallid) {
        ContentValues values = new ContentValues();
        values.put(DBField_StartTime, DateTimerUtil.GetDateTimeStamp());

        return (0 < getPrivateDbHelper().Update_SQL(TB_NAME, values, DBField_ID + "=?",
                new String[]{String.valueOf(pTargetCallid)}));
    }

    /**
     * Columns are looked up by name, so the cursor must include all of them, as the null
     * projections in QueryOldCall and packData do; the method always returns true.
     */
    private static boolean getCallItem(CdrInfo pCallItem, Cursor pCur, boolean isLocal) {
        //开始获取
        pCallItem.callId = pCur.getLong(pCur.getColumnIndex(DBField_ID));
        pCallItem.createTime = DateTimerUtil.GetDataBaseDataTime(pCur.getString(pCur.getColumnIndex(DBField_CreateTime)));
        pCallItem.callType = pCur.getInt(pCur.getColumnIndex(DBField_CallType));
        // Start and stop are parsed from text with 0 as the fallback, so a missing time counts as
        // 0.
        pCallItem.stopTime = StringUtil.StringToLong(pCur.getString(pCur.getColumnIndex(DBField_StopTime)), 0L);
        pCallItem.startTime = StringUtil.StringToLong(pCur.getString(pCur.getColumnIndex(DBField_StartTime)), 0L);
        if (!isLocal) {
            pCallItem.friendID = StringUtil.StringToLong(pCur.getString(pCur.getColumnIndex(DBField_FriendID)));
            pCallItem.friendNickname = pCur.getString(pCur.getColumnIndex(DBField_FriendNickname));
            pCallItem.isStranger = Function.getBoolData(pCur.getString(pCur.getColumnIndex(DBField_StrangerUser)));
        }

        return true;
    }

    //生成备份文件
    public static void packData(Context pContext) {
        StringBuilder sbPackData = new StringBuilder();
        sbPackData.append("ID").append(",");
        sbPackData.append("TYPE").append(",");
        sbPackData.append("USERID").append(",");
        sbPackData.append("NAME").append(",");
        sbPackData.append("IMGURL").append(",");
        sbPackData.append("CALLDIR").append(",");
        sbPackData.append("APPLY").append(",");
        sbPackData.append("TICK").append(",");
        sbPackData.append("SECONDS").append("\n");

        DataBaseForSQLite dbHelper = getPrivateDbHelper();
        Cursor cur = dbHelper.query(TB_NAME, null,
                DBField_ID + " >?  and " + DBField_FriendID + " <>? ", new String[]{String.valueOf(0), String.valueOf(100000)}, DBField_ID + " asc");
        if (cur != null && cur.moveToFirst()) {
            do {
                CdrInfo oCallItem = new CdrInfo();
                if (getCallItem(oCallItem, cur, false)) {
                    // A stop that is not after the start gives 0 seconds; otherwise the
                    // millisecond difference is truncated, so start 1000 and stop 6500 give 5.
                    int seconds = (oCallItem.stopTime - oCallItem.startTime > 0) ? (int) ((oCallItem.stopTime - oCallItem.startTime) / 1000) : 0;

                    //ID TYPE USERID NAME IMGURL CALLDIR APPLY TICK SECONDS
                    sbPackData.append(oCallItem.callId).append(",");//id
                    sbPackData.append("1").append(",");//type
                    sbPackData.append(oCallItem.friendID).append(",");//userid
                    sbPackData.append(oCallItem.friendNickname).append(",");//name
                    sbPackData.append(DB_UserHeader.getUserHeaderSmallPicUrl(oCallItem.friendID)).append(",");//imgurl
                    // CALLDIR stores callType plus one, and restoreData subtracts the one again.
                    sbPackData.append(oCallItem.callType + 1).append(","); //calldir
                    sbPackData.append("1").append(",");//apply
                    // TICK is the creation time in Unix seconds, and restoreData uses it as the
                    // call's start time.
                    sbPackData.append((oCallItem.createTime.getTime() / 1000)).append(",");//datetime
                    sbPackData.append(seconds).append("\n");
                }
            } while (cur.moveToNext());
        }

        closeCursor(cur);
        WriteData2CSV wd = new WriteData2CSV(sbPackData.toString(), pContext.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getPath(), "cdrs.csv");
        wd.run();
    }

    //恢复备份文件
    public static void restoreData(String pDir) {
        BufferedReader reader = null;
        try {
            File iFile = new File(pDir + "cdrs.csv");
            reader = new BufferedReader(new FileReader(iFile));
            // Existing records are deleted only once the file has been opened.
            DeleteOldCall();
            CSVReader csvReader = new CSVReader(reader);
            String[] strArray;
            while ((strArray = csvReader.readNext()) != null) {
                if (strArray[0].startsWith("ID,TYPE")) {
                    continue;
                }
                // Only the first CSVReader element is used, and it is split on commas again.
                String[] strRow = strArray[0].split(",");
                // NAME may itself hold commas, so the fields after it are taken from the end.
                int n = strRow.length;
                //ID TYPE USERID NAME IMGURL CALLDIR APPLY TICK SECONDS
                CdrInfo cdrItem = new CdrInfo();
                // Restored calls are always marked as strangers, whatever they were before backup.
                cdrItem.isStranger = true;
                cdrItem.friendID = Long.valueOf(strRow[2]);
                // Nine columns with NAME fourth: "5,1,42,Li,Wei,img,2,1,60,7" has n = 10, so
                // indices 3..4 give "Li,Wei", CALLDIR at n-4 is 2 (callType 1), TICK at n-2 is 60
                // (start 60000 ms), and SECONDS 7 makes the stop 67000 ms.
                cdrItem.friendNickname = TextUtils.join(",", Arrays.copyOfRange(strRow, 3, n - 5));
                cdrItem.startTime = Long.parseLong(strRow[n - 2]) * 1000;
                cdrItem.stopTime = cdrItem.startTime + Long.parseLong(strRow[n - 1]) * 1000;
                cdrItem.createTime = DateTimerUtil.getUnixToDate(Long.parseLong(strRow[n - 2]) * 1000);
                cdrItem.callType = Integer.parseInt(strRow[n - 4]) - 1;
                // Each row is written as soon as it is parsed, and the old rows are already gone,
                // so an uncaught NumberFormatException partway leaves only the rows before it; the
                // backup's ID is not reused, because the table assigns new ids.
                insertCDR(cdrItem);
            }
        } catch (IOException e) {
            Log.e("DB_CallDetailRecord", e.toString());
        } finally {
            try {
                if (reader != null)
                    reader.close();
            } catch (IOException e) {
                Log.e("DB_CallDetailRecord", e.toString());
            }
        }
    }
}
