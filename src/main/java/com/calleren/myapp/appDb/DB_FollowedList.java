/*
 * Keeps the list of followed users in one table of the private database, storing each user item's
 * id, nickname, sex, constellation, sign text, last online time and small header picture URL in
 * generic text columns. InsertFollowed adds a row only when no row with that friend id exists.
 * Rows come back through getFollowedItem, which both QueryFollowed and the CSV export use.
 * packData writes up to 500 rows to ibrs.csv in the app's external documents directory, and
 * restoreData reads a file of that name from a given directory, clears the table and reinserts
 * each line through InsertFollowed.
 */
package com.calleren.myapp.appDb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.platform.codes.libs.DateTimerUtil;
import com.platform.codes.libs.List_HashMap;
import com.calleren.myapp.tools.CSVReader;
import com.calleren.myapp.tools.WriteData2CSV;
import com.calleren.myapp.tools.lib.DB_Base;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;

public class DB_FollowedList extends DB_Base {

    public static final String TB_NAME = "dtable1_7";

    /**
     * The column names carry no meaning of their own, so these constants are the only link between
     * a value and its column; note that sex is in data4 and constellation in data3.
     */
    public final static String DBField_ID = "_id";
    public final static String DBField_FriendID = "data1";
    public final static String DBField_FriendNickname = "data2";
    public final static String DBField_Sex = "data4";
    public final static String DBField_Constellation = "data3";
    public static final String DBField_Sign = "data5";
    public static final String DBField_OnlineTime = "data6";
    public static final String DBField_HeadPic = "data7";


    /**
     * The existence check means a second call for the same user leaves one row; the id and sex are
     * stored as decimal strings, and a null sign or header info stores null in that column.
     */
    public static void InsertFollowed(DB_UsersList.UsersListItem item) {
        if (isFollowedById(item.ylId))
            return;
        ContentValues open_value = new ContentValues();
        open_value.put(DBField_FriendID, String.valueOf(item.ylId));
        open_value.put(DBField_FriendNickname, item.mUserNickname);
        open_value.put(DBField_Sex, String.valueOf(item.userSex));
        open_value.put(DBField_Constellation, item.userConstellation);
        open_value.put(DBField_Sign, item.m_SignInfo == null ? null : item.m_SignInfo.signBody);
        // The date is turned into the database text form that getFollowedItem parses back with
        // DateTimerUtil.
        open_value.put(DBField_OnlineTime, DateTimerUtil.GetDataBaseDateTime(item.m_lastOnlineTime));
        open_value.put(DBField_HeadPic, item.headerInfo == null ? null : item.headerInfo.mSmallHeaderPicUrl);
        getPrivateDbHelper().Insert_SQL(TB_NAME, open_value);
    }

    public static boolean isFollowedById(long frId) {
        Cursor cs = getPrivateDbHelper().query(
                TB_NAME, null, DBField_FriendID + "=?",
                new String[] {String.valueOf(frId)});
        // True only when the query found at least one row; a null cursor counts as not followed.
        boolean res = (cs != null && cs.moveToFirst()) ? true : false;
        closeCursor(cs);
        return res;
    }

    /**
     * One id becomes a one-element list, so 42 gives the condition data1 in (42).
     */
    public static Boolean DeleteFollowedByID(Long id){
        return DeleteFollowedByIDList(String.valueOf(id));
    }

    /**
     * ids is placed as written inside the IN clause, so "3,7" removes the rows for friend ids 3
     * and 7; the result is true only if at least one row was removed.
     */
    public static boolean DeleteFollowedByIDList(String ids) {
        int affectedRows = getPrivateDbHelper().Delete_SQL(TB_NAME, DBField_FriendID + " in (" + ids + ")", null);
        return affectedRows > 0;
    }

    /**
     * With no where clause every row is deleted; the result is false when the table was already
     * empty.
     */
    public static Boolean clearFollowedList(){
        int affectedRows = getPrivateDbHelper().Delete_SQL(TB_NAME, null, null);
        return affectedRows > 0;
    }


    /**
     * Sex and friend id are left as they are, and logintime is stored as given, whereas
     * InsertFollowed converts a date first; false when no row has that friend id.
     */
    public static Boolean UpdateFollowed(Long friendid, String nickname, String smallpicurl, String constellation, String sign, String logintime) {

        ContentValues v = new ContentValues();
        v.put(DBField_FriendNickname, nickname);
        v.put(DBField_OnlineTime, logintime);
        v.put(DBField_Sign, sign);
        v.put(DBField_Constellation, constellation);
        v.put(DBField_HeadPic, smallpicurl);
        // A null friendid gives the condition data1=null, which matches no row in SQL, so nothing
        // is updated.
        int affectedRows = getPrivateDbHelper().Update_SQL(TB_NAME, v, DBField_FriendID + "=" + friendid, null);
        return affectedRows > 0;
    }


    public static List_HashMap<Long, DB_UsersList.UsersListItem> QueryFollowed() {
        List_HashMap<Long, DB_UsersList.UsersListItem> res = new List_HashMap<Long, DB_UsersList.UsersListItem>();

        // Rows with _id of 0 or less and rows whose friend id is 100000 are skipped; the rest come
        // newest first by _id, at most 500.
        Cursor cs = getPrivateDbHelper().query(TB_NAME, null, DBField_ID + " >?  and " + DBField_FriendID + " <>? ",
                new String[]{"0", "100000"},
                DBField_ID + " desc limit 500");
        if (cs!=null && cs.moveToFirst()) {
            do {
                DB_UsersList.UsersListItem info = new DB_UsersList.UsersListItem();
                // getFollowedItem returns true for every row, so each row is added, keyed by
                // friend id.
                if (getFollowedItem(info, cs)) {
                    res.add(info.ylId, info);
                }
            } while (cs.moveToNext());
        }
        closeCursor(cs);
        return res;
    }

    /**
     * The header and sign objects are always created, so packData can read their fields even when
     * the columns hold null.
     */
    private static boolean getFollowedItem(DB_UsersList.UsersListItem info, Cursor cs) {

        info.ylId = cs.getLong(cs.getColumnIndex(DBField_FriendID));
        // Parsed back into a date object; packData calls getTime on it, so this value is needed
        // for export.
        info.m_lastOnlineTime = DateTimerUtil.GetDataBaseDataTime(cs.getString(cs.getColumnIndex(DBField_OnlineTime)));
        info.mUserNickname = cs.getString(cs.getColumnIndex(DBField_FriendNickname));


        info.headerInfo = new DB_UserHeader.UserHeaderInfo();
        info.headerInfo.mSmallHeaderPicUrl = cs.getString(cs.getColumnIndex(DBField_HeadPic));

        info.m_SignInfo = new DB_UserSign.UserSignInfo();
        info.m_SignInfo.signBody = cs.getString(cs.getColumnIndex(DBField_Sign));
        info.userConstellation = cs.getString(cs.getColumnIndex(DBField_Constellation));
        info.userSex = cs.getInt(cs.getColumnIndex(DBField_Sex));
        return true;
    }


    /**
     * Same filters and 500-row limit as QueryFollowed, but in ascending _id order, and the whole
     * file is built in memory before WriteData2CSV gets it.
     */
    public static void packData(Context context) {
        StringBuilder sb=new StringBuilder();
        sb.append("ID,USERID,NICKNAME,IMGURL,STAR,SEX,SIGN,OLTIME\n");


        Cursor cs = getPrivateDbHelper().query(
                TB_NAME,
                null,
                DBField_ID + " >?  and " + DBField_FriendID + " <>? ",
                new String[]{"0","100000"},
                DBField_ID + " asc limit 500");
        if (cs!=null && cs.getCount()>0 && cs.moveToFirst()) {
            // i numbers the written lines from 0, so the ID column does not hold the table's _id.
            int i=0;
            do {
                DB_UsersList.UsersListItem info = new DB_UsersList.UsersListItem();
                if (getFollowedItem(info, cs)) {
                    // For friend 1234 with nickname "a,b", no picture, sex 1 and sign "hi", the
                    // line reads 0,1234,a，b,,<constellation>,1,hi,<seconds>; a null nickname or
                    // constellation is written as the text null.
                    sb.append(i).append(",")
                            .append(info.ylId).append(",")
                            .append(noComma(info.mUserNickname)).append(",")
                            .append(info.headerInfo.mSmallHeaderPicUrl == null ? "" : info.headerInfo.mSmallHeaderPicUrl).append(",")
                            .append(info.userConstellation).append(",")
                            .append(info.userSex).append(",")
                            .append(info.m_SignInfo.signBody == null ? "" : noComma(info.m_SignInfo.signBody)).append(",")
                            .append(info.m_lastOnlineTime.getTime()/1000).append("\n");
                    i++;
                }
            } while (cs.moveToNext());
        }
        closeCursor(cs);
        WriteData2CSV writer=new WriteData2CSV(sb.toString(),context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getPath(),"ibrs.csv");
        writer.run();
    }

    /**
     * Swaps the column separator inside free text for a full-width comma, so the columns stay
     * aligned.
     */
    static String noComma(String s) {
        // Every ASCII comma becomes U+FF0C, so "a,b" becomes "a，b"; null stays null.
        return s == null ? null : s.replace(",", "\uFF0C");
    }

    /**
     * The file name is appended straight to path, so path needs its trailing separator.
     */
    public static void restoreData(String path)
    {
        BufferedReader reader=null;
        try {
            File f=new File(path+"ibrs.csv");
            reader = new BufferedReader(new FileReader(f));
            // The table is emptied once the file is open, so the file replaces the list.
            clearFollowedList();
            CSVReader readCSV=new CSVReader(reader);
            String[] line;
            while(null != (line=readCSV.readNext()))
            {
                // Skips the header line that packData writes first.
                if(line[0].startsWith("ID,USERID"))
                    continue;
                // Fields are taken by splitting the first cell on commas, in packData's column
                // order. Index 0 is not used. Older backups may hold commas in the nickname, so
                // the columns after it are counted from the end.
                String[] fstr=line[0].split(",");
                int n=fstr.length;
                DB_UsersList.UsersListItem info = new DB_UsersList.UsersListItem();
                info.ylId = Long.parseLong(fstr[1]);
                // For the cells 0,1234,a,b,url,Leo,1,sig,60, n is 9, so the nickname is cells 2 to
                // 3 joined back as "a,b", the URL is cell 4 and the time cell 8.
                info.mUserNickname = TextUtils.join(",", Arrays.copyOfRange(fstr, 2, n-5));
                info.headerInfo = new DB_UserHeader.UserHeaderInfo();
                info.headerInfo.mSmallHeaderPicUrl = fstr[n-5];
                info.userConstellation = fstr[n-4];
                info.userSex = Integer.parseInt(fstr[n-3]);
                info.m_SignInfo = new DB_UserSign.UserSignInfo();
                info.m_SignInfo.signBody = fstr[n-2];
                // The stored seconds are multiplied by 1000 to undo packData's division.
                info.m_lastOnlineTime = DateTimerUtil.getUnixToDate(Long.parseLong(fstr[n-1])*1000);
                // Because InsertFollowed skips known ids, a friend id listed twice in the file
                // keeps only its first line.
                InsertFollowed(info);
            }
        } catch (IOException ex) {
            // A missing file throws before clearFollowedList runs, so the old list stays; a read
            // error later leaves the rows inserted so far.
            Log.e("",ex.toString());
        } finally {
            if(reader != null)
            {
                try {
                    reader.close();
                } catch (IOException ex) {
                    Log.e("",ex.toString());
                }
            }
        }
    }
}
