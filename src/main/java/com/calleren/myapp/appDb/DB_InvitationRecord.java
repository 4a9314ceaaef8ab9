/*
 * Keeps invitation records in a local database table, mapping each IRInfo field onto one of the
 * table's generic columns through the DBField_ constants. Writes are static and pick rows by local
 * _id, by the ServerID column, or by creator or invitee id. Every read goes through
 * getInvitationItem to turn a cursor row into an IRInfo. QueryIR is the only instance method, and
 * its m_maxCallId field makes each call return only rows added since the previous call on that
 * instance. packData exports the records to ivrs.csv in the app's documents folder, and
 * restoreData rebuilds the table from such a file, moving any audio files it names into the music
 * folder.
 */
package com.calleren.myapp.appDb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.util.Log;

import com.platform.codes.libs.DateTimerUtil;
import com.calleren.myapp.appBase.AppSetting;
import com.calleren.myapp.appBase.LoginUserSession;
import com.calleren.myapp.tools.CSVReader;
import com.calleren.myapp.tools.MediaManager;
import com.calleren.myapp.tools.WriteData2CSV;
import com.calleren.myapp.tools.lib.DB_Base;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

public class DB_InvitationRecord extends DB_Base {
    /**
     * Every read and write names columns only through these constants, so changing one moves that
     * field to a different column for all methods at once.
     */
    public static final String TB_NAME = "dtable1_6";

    public static final String DBField_ID = "_id";
    public static final String DBField_CreatorID = "data1";
    public static final String DBField_CreatorNickname = "data2";
    public static final String DBField_CreatorCredit = "int1";//发起邀请时的信用值
    public static final String DBField_InviteeID = "data3";
    public static final String DBField_InviteeNickname = "data4";
    public static final String DBField_InviteeCredit = "int2";//发起邀请时的信用值
    public static final String DBField_CreateTime = "data5";
    public static final String DBField_StartTime = "data6";
    public static final String DBField_StopTime = "data7";
    public static final String DBField_Subject = "data8";
    public static final String DBField_MinTime = "int3";
    public static final String DBField_Message = "data9";
    public static final String DBField_GiftID= "int5";
    public static final String DBField_Status= "int4";
    public static final String DBField_GiftStatus= "int6";//received by invitee 0,1
    public static final String DBField_Zan = "int7";
    public static final String DBField_ServerID = "int8";
    public static final String DBField_Audio = "data10";
    public static final String DBField_AudioLasting = "int9";



    /**
     * Highest local _id that QueryIR has returned on this instance. It starts at 0, so the first
     * call sees every row that passes the creator filter, and a new instance starts over.
     */
    public long m_maxCallId = 0;
    /**
     * In-memory copy of one table row. The defaults of empty strings and zeros mean that fields
     * left unset are stored as "" and 0 rather than null.
     */
    public  static  class IRInfo implements Serializable{
        public long irId = 0;
        public long serverIrId = 0;
        public String creatorId = "";
        public String creatorNickname = "";
        public float creatorCredit = 0;
        public String inviteeId = "";
        public String inviteeNickname = "";
        public float inviteeCredit = 0;
        public String createTime = "";
        public String startTime = "";
        public String stopTime = "";
        public String subject = "";
        public long minTime = 0;
        public String message = "";
        public long giftId = 0;
        public long status = 0;
        public long giftStatus = 0;
        public long zan = 0;
        public String audio = "";
        public int audioLasting = 0;
    }

    /**
     * Writes every field except irId, which the database assigns. The returned row id is also
     * stored back into info.irId, so the caller's object is updated in place.
     */
    public static  long InsertInvitation(IRInfo info)
    {
        ContentValues values;
        values = new ContentValues();
        values.put(DBField_CreatorID, info.creatorId);
        values.put(DBField_CreatorNickname, info.creatorNickname);
        values.put(DBField_CreatorCredit, info.creatorCredit);
        values.put(DBField_InviteeID, info.inviteeId);
        values.put(DBField_InviteeNickname, info.inviteeNickname);
        values.put(DBField_InviteeCredit, info.inviteeCredit);
        values.put(DBField_CreateTime, info.createTime);
        values.put(DBField_StartTime, info.startTime);
        values.put(DBField_StopTime, info.stopTime);
        values.put(DBField_Subject, info.subject);
        values.put(DBField_MinTime, info.minTime);
        values.put(DBField_Message, info.message);
        values.put(DBField_Status, info.status);
        values.put(DBField_GiftID, info.giftId);
        values.put(DBField_GiftStatus, info.giftStatus);
        values.put(DBField_Zan, info.zan);
        values.put(DBField_ServerID, info.serverIrId);
        values.put(DBField_Audio, info.audio);
        values.put(DBField_AudioLasting, info.audioLasting);
        info.irId = getPrivateDbHelper().Insert_SQL(TB_NAME, values);

        return info.irId;
    }

    /**
     * Incremental read: it returns only rows whose _id is above m_maxCallId and whose creator id
     * is not the string "100000", newest ServerID first. For example, after a call that saw rows
     * up to _id 7, the next call returns only rows with _id 8 and above.
     */
    public ArrayList<IRInfo> QueryIR()
    {
        ArrayList<IRInfo> nData = new ArrayList<IRInfo>();
        String orderBy = DBField_ServerID + " desc";
        String[] selectionArgs = {String.valueOf(m_maxCallId),"100000"};
        Cursor cursor = getPrivateDbHelper().query(TB_NAME, null, DBField_ID + " >?  and " + DBField_CreatorID + " <>? ", selectionArgs, orderBy);

        // A null or empty cursor yields an empty list and leaves m_maxCallId unchanged.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                IRInfo item = new IRInfo();
                if (getInvitationItem(item, cursor)){
                    // The rows are ordered by ServerID, not _id, so the highest _id can sit
                    // anywhere in the result and must be tracked across every row.
                    if (item.irId > m_maxCallId)
                        m_maxCallId = item.irId;
                    nData.add(item);
                }
            } while (cursor.moveToNext());
        }
        closeCursor(cursor);
        return nData;
    }

    /**
     * Returns the first matching row. When nothing matches, it returns a fresh IRInfo with irId 0
     * instead of null, so callers must test a field to detect a miss. No order is passed, so if
     * several rows share a server id, which one comes back is not fixed.
     */
    public static IRInfo getIRInfoByServerId(long serverId){
        IRInfo ret = new IRInfo();
        String whereClause = DBField_ServerID + "=?";
        String whereArgs[] = {String.valueOf(serverId)};
        Cursor cursor = getPrivateDbHelper().query(TB_NAME, null, whereClause, whereArgs);

        if (cursor != null && cursor.moveToFirst()) {
            getInvitationItem(ret,cursor);
        }
        closeCursor(cursor);
        return ret;
    }
    /**
     * Looks up each column by name, so the column order in the table does not matter. It always
     * returns true, so the checks in its callers never skip a row.
     */
    private static boolean getInvitationItem(IRInfo item, Cursor cursor){
        item.irId = cursor.getLong(cursor.getColumnIndex(DBField_ID));
        item.createTime = cursor.getString(cursor.getColumnIndex(DBField_CreateTime));
        item.creatorId = cursor.getString(cursor.getColumnIndex(DBField_CreatorID));
        item.creatorNickname = cursor.getString(cursor.getColumnIndex(DBField_CreatorNickname));
        item.creatorCredit = cursor.getFloat(cursor.getColumnIndex(DBField_CreatorCredit));
        item.inviteeId = cursor.getString(cursor.getColumnIndex(DBField_InviteeID));
        item.inviteeNickname = cursor.getString(cursor.getColumnIndex(DBField_InviteeNickname));
        item.inviteeCredit = cursor.getFloat(cursor.getColumnIndex(DBField_InviteeCredit));
        item.subject = cursor.getString(cursor.getColumnIndex(DBField_Subject));
        item.message = cursor.getString(cursor.getColumnIndex(DBField_Message));
        item.giftId = cursor.getLong(cursor.getColumnIndex(DBField_GiftID));
        item.minTime = cursor.getLong(cursor.getColumnIndex(DBField_MinTime));
        item.zan = cursor.getLong(cursor.getColumnIndex(DBField_Zan));
        item.serverIrId = cursor.getLong(cursor.getColumnIndex(DBField_ServerID));
        item.giftStatus = cursor.getLong( cursor.getColumnIndex(DBField_GiftStatus));
        item.status = cursor.getLong( cursor.getColumnIndex(DBField_Status));
        item.startTime = cursor.getString(cursor.getColumnIndex(DBField_StartTime));
        item.stopTime = cursor.getString(cursor.getColumnIndex(DBField_StopTime));
        item.audio=cursor.getString(cursor.getColumnIndex(DBField_Audio));
        item.audioLasting=cursor.getInt(cursor.getColumnIndex(DBField_AudioLasting));
        return  true;
    }

    /**
     * Renames the creator in every row with that creator id and returns true if at least one row
     * changed. The id is joined into the clause as text, so a null id becomes "=null", which
     * matches no row.
     */
    public static Boolean UpdateInvitationCreatorName(Long creatorUserId, String name)
    {
        long nResult = 0;
        ContentValues fieldValues = new ContentValues();
        fieldValues.put(DBField_CreatorNickname, name);
        nResult = getPrivateDbHelper().Update_SQL(TB_NAME, fieldValues, DBField_CreatorID + "=" + creatorUserId, null);
        return  nResult > 0;
    }

    /**
     * Same as the creator rename, applied to every row whose invitee id matches.
     */
    public static Boolean UpdateInvitationInviteeName(Long inviteeUserId, String name)
    {
        long nResult = 0;
        ContentValues fieldValues = new ContentValues();
        fieldValues.put(DBField_InviteeNickname, name);
        nResult = getPrivateDbHelper().Update_SQL(TB_NAME, fieldValues, DBField_InviteeID + "=" + inviteeUserId, null);
        return  nResult > 0;
    }

    /**
     * Matches by local _id, unlike the gift, call-time, audio and delete methods below, which
     * match by ServerID.
     */
    public static Boolean UpdateInvitationZan(Long irId, Long zan)
    {
        long nResult = 0;
        ContentValues fieldValues = new ContentValues();
        fieldValues.put(DBField_Zan, zan);
        nResult = getPrivateDbHelper().Update_SQL(TB_NAME, fieldValues, DBField_ID + "=" + irId, null);
        return  nResult > 0;
    }

    public static Boolean UpdateInvitationStatus(Long irId, Long status)
    {
        long nResult = 0;
        ContentValues fieldValues = new ContentValues();
        fieldValues.put(DBField_Status, status);
        nResult = getPrivateDbHelper().Update_SQL(TB_NAME, fieldValues, DBField_ID + "=" + irId, null);
        return  nResult > 0;
    }

    /**
     * Changes every row carrying that server id and returns false when none matches. No row is
     * inserted in that case.
     */
    public static Boolean UpdateInvitationGiftStatus(Long invitationServerId, Long giftStatus)
    {
        long nResult = 0;
        ContentValues fieldValues = new ContentValues();
        fieldValues.put(DBField_GiftStatus, giftStatus);
        nResult = getPrivateDbHelper().Update_SQL(TB_NAME, fieldValues, DBField_ServerID + "=" + invitationServerId, null);
        return  nResult > 0;
    }

    /**
     * Sets both times and the status in one update, so all three change together or not at all.
     */
    public static Boolean UpdateInvitationCallTimeAndStatus(Long invitationServerId,String startTime,String stopTime,Long status)
    {
        long nResult = 0;
        ContentValues fieldValues = new ContentValues();
        fieldValues.put(DBField_StartTime, startTime);
        fieldValues.put(DBField_StopTime, stopTime);
        fieldValues.put(DBField_Status,status);
        nResult = getPrivateDbHelper().Update_SQL(TB_NAME, fieldValues, DBField_ServerID + "=" + invitationServerId, null);
        return  nResult > 0;
    }

    public static Boolean UpdateInvitationAudio(long serverId,String path){
        long nResult = 0;
        ContentValues fieldValues = new ContentValues();
        fieldValues.put(DBField_Audio,path);
        nResult = getPrivateDbHelper().Update_SQL(TB_NAME, fieldValues, DBField_ServerID + "=" + serverId, null);
        return  nResult > 0;
    }
    /**
     * Removes every row with that server id, not just the first one.
     */
    public  static boolean DeleteInvitationByServerID(Long inviteServerId)
    {
        long nResult = 0;
        String clause = DBField_ServerID + "=" + inviteServerId;
        nResult = getPrivateDbHelper().Delete_SQL(TB_NAME, clause, null);
        return nResult > 0;
    }

    /**
     * Returns false when the table was already empty, since no rows were deleted.
     */
    public static Boolean clearInvitationList()
    {
        long nResult = 0;
        nResult = getPrivateDbHelper().Delete_SQL(TB_NAME, null, null);
        return nResult > 0;
    }

    /**
     * Returns rows with a positive audio length, highest local id first. Unlike QueryIR, it
     * neither filters by creator nor reads or moves m_maxCallId.
     */
    public static ArrayList<IRInfo> GetAllIRWithAudio()
    {
        ArrayList<IRInfo> nData = new ArrayList<IRInfo>();
        String orderBy = DBField_ID + " desc";
        String[] selectionArgs = {String.valueOf(0),"0"};
        Cursor cursor = getPrivateDbHelper().query(TB_NAME, null, DBField_ID + " >?  and " + DBField_AudioLasting + " >? ", selectionArgs, orderBy);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                IRInfo item = new IRInfo();
                if (getInvitationItem(item, cursor)){
                    nData.add(item);
                }
            } while (cursor.moveToNext());
        }
        closeCursor(cursor);
        return nData;
    }


    /**
     * Builds the whole CSV in memory with 16 fields per line, in the same order as the header. The
     * IMGURL column holds the other party's small avatar URL, CREDIT holds their credit, SETTING
     * holds the audio path and FLAG holds the audio length.
     */
    public static void packData(Context context) {
        StringBuilder strBuilder = new StringBuilder();
        //title row
        strBuilder.append("ID,CREATORID,INVITEEID,NICKNAME,IMGURL,SUBJECT,MINTIME,MESSAGE,GIFTID,STATUS," +
                "CREATETIME,CREDIT,ZAN,SERVERIRID,SETTING,FLAG" + "\n");
        //data row
        String FixRequestExtData = DBField_ID + " >?  and " + DBField_CreatorID + " <>? ";
        // Uses the same creator filter as QueryIR but starts from _id 0 in ascending order, so it
        // exports every such row without touching m_maxCallId.
        String []selectionArgs = {String.valueOf(0),"100000"};
        String orderBy = DBField_ID + " asc";
        Cursor cursor = getPrivateDbHelper().query(TB_NAME, null, FixRequestExtData, selectionArgs, orderBy);
        if (cursor != null && cursor.getCount() > 0){
            if (cursor.moveToFirst()) {
                do {
                    IRInfo item = new IRInfo();
                    if (getInvitationItem(item, cursor)){
                        // Writes the other party as seen by the logged-in user: the invitee's
                        // nickname, avatar and credit when the user created the invitation, and
                        // the creator's otherwise. restoreData reverses this with the same test,
                        // so after a round trip only the other party's nickname and credit are
                        // filled in. Nickname, subject and message go through noComma because
                        // restoreData splits each line on every comma, and a stray comma would
                        // shift every later column. Long.valueOf throws if the other party's id is
                        // not a decimal number.
                        if (LoginUserSession.getUserId().equals(item.creatorId)) {
                            strBuilder.append(item.irId).append(",")
                                    .append(item.creatorId).append(",")
                                    .append(item.inviteeId).append(",")
                                    .append(DB_FollowedList.noComma(item.inviteeNickname)).append(",")
                                    .append(DB_UserHeader.getUserHeaderSmallPicUrl(Long.valueOf(item.inviteeId))).append(",")
                                    .append(DB_FollowedList.noComma(item.subject)).append(",")
                                    .append(item.minTime).append(",")
                                    .append(DB_FollowedList.noComma(item.message)).append(",")
                                    .append(item.giftId).append(",")
                                    .append(item.status).append(",")
                                    .append(DateTimerUtil.GetDataBaseDataTime(item.createTime).getTime() / 1000).append(",")
                                    .append(item.inviteeCredit).append(",")
                                    .append(item.zan).append(",")
                                    .append(item.serverIrId).append(",")
                                    .append(item.audio).append(",")
                                    .append(item.audioLasting).append("\n");
                        }else{
                            // The create time is exported in whole seconds: for example, a parsed
                            // time of 1500000000123 ms becomes 1500000000. restoreData multiplies
                            // by 1000 again, so the milliseconds are lost.
                            strBuilder.append(item.irId).append(",")
                                    .append(item.creatorId).append(",")
                                    .append(item.inviteeId).append(",")
                                    .append(DB_FollowedList.noComma(item.creatorNickname)).append(",")
                                    .append(DB_UserHeader.getUserHeaderSmallPicUrl(Long.valueOf(item.creatorId))).append(",")
                                    .append(DB_FollowedList.noComma(item.subject)).append(",")
                                    .append(item.minTime).append(",")
                                    .append(DB_FollowedList.noComma(item.message)).append(",")
                                    .append(item.giftId).append(",")
                                    .append(item.status).append(",")
                                    .append(DateTimerUtil.GetDataBaseDataTime(item.createTime).getTime() / 1000).append(",")
                                    .append(item.creatorCredit).append(",")
                                    .append(item.zan).append(",")
                                    .append(item.serverIrId).append(",")
                                    .append(item.audio).append(",")
                                    .append(item.audioLasting).append("\n");
                        }
                    }
                } while (cursor.moveToNext());
            }
        }
        closeCursor(cursor);
        // getExternalFilesDir returns null when shared storage is unavailable, and getPath would
        // then throw before anything is written.
        WriteData2CSV write2CSV = new WriteData2CSV(strBuilder.toString(),
                context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getPath(),
                "ivrs.csv");
        write2CSV.run();
    }

    /**
     * Empties the table once ivrs.csv is open; a missing file leaves the records as they are.
     * Only IOException is caught, and rows inserted before a failure stay in the table.
     * csvDir is joined directly to the file name, so it must end with a separator.
     */
    public static void restoreData(String csvDir) {
        BufferedReader reader = null;
        try {
            String[] values;
            // Destination folder for audio files named in the backup.
            File csvDirFile = AppSetting.ThisApplication.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
            File contactListCSV = new File(csvDir + "ivrs.csv");
            reader = new BufferedReader(new FileReader(contactListCSV));
            clearInvitationList();

            CSVReader csvReader = new CSVReader(reader);
            while ((values = csvReader.readNext()) != null) {
                // The header is recognised by its prefix, and the fields are taken by splitting
                // values[0] on commas. Field 0 (the old row id) and field 4 (the avatar URL) are
                // not read, so each restored row gets a new local _id.
                if (!values[0].startsWith("ID,CREATORID")) {
                    String[] csvLines = values[0].split(",");

                    IRInfo item = new IRInfo();
                    item.creatorId = csvLines[1];
                    // Turns the exported seconds back into milliseconds and then into the stored
                    // date text.
                    item.createTime = DateTimerUtil.getUnixToFormatDate(Long.parseLong(csvLines[10]) * 1000);
                    // Gift id and minimum time go through Integer.parseInt, so values outside the
                    // int range throw NumberFormatException, which this method does not catch.
                    item.giftId = Integer.parseInt(csvLines[8]);
                    item.inviteeId = csvLines[2];
                    item.message = csvLines[7];
                    item.minTime = Integer.parseInt(csvLines[6]);
                    item.subject = csvLines[5];
                    item.serverIrId = Long.parseLong(csvLines[13]);
                    item.audioLasting=Integer.parseInt(csvLines[15]);
                    item.audio=csvLines[14];
                    item.status=Long.parseLong(csvLines[9]);
                    item.zan = Long.parseLong(csvLines[12]);
                    // Mirrors the test in packData: field 3 and field 11 are put back on whichever
                    // side is not the logged-in user, and the other side keeps its empty defaults.
                    if (LoginUserSession.getUserId().equals(item.creatorId)) {
                        item.inviteeNickname = csvLines[3];
                        item.inviteeCredit = Float.parseFloat(csvLines[11]);
                    } else {
                        item.creatorNickname = csvLines[3];
                        item.creatorCredit = Float.parseFloat(csvLines[11]);
                    }
                    // Only rows with a positive audio length have a file. The stored path is cut
                    // to its last segment, so "a/b/rec.amr" becomes "rec.amr". That file is moved
                    // from the backup folder into the music folder, and only the bare name is
                    // saved in the row.
                    if(item.audioLasting>0){
                        String audioPathTrim=item.audio;
                        if(item.audio.contains("/")){
                            audioPathTrim=item.audio.split("/")[item.audio.split("/").length-1];
                        }
                        item.audio=audioPathTrim;
                        MediaManager.MoveFile(csvDir+"/"+audioPathTrim,csvDirFile.getPath()+"/"+audioPathTrim);
                    }
                    InsertInvitation(item);
                }
            }
        } catch (IOException e) {
            // The error is only logged, and the method returns normally, so callers cannot tell a
            // failed restore from a successful one.
            Log.e("DB_InvitationRecord", e.toString());
        } finally {
            if (null != reader) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e("DB_InvitationRecord", e.toString());
                }
            }
        }
    }
}
