/*
 * Keeps one free-text mark per user id, stored in the table's data1 and data2 columns.
 * getMarkByYlId returns "" when no mark exists, and updateMark changes only rows that already
 * exist. packData exports the marks to mkls.csv in the app's documents folder, and restoreData
 * clears the table and reloads it from that file.
 */
package com.calleren.myapp.appDb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.util.Log;

import com.calleren.myapp.tools.CSVReader;
import com.calleren.myapp.tools.WriteData2CSV;
import com.calleren.myapp.tools.lib.DB_Base;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;

public class DB_MarkList extends DB_Base {
    public static class MarkListItem implements Serializable {
        public Long ylId;
        public String mark;
    }

    public static final String TB_NAME = "dtable1_10";

    public static final String DBField_ID = "_id";
    public static final String DBField_UserID = "data1";
    public static final String DBField_Mark = "data2";

    /**
     * Writes through Replace_SQL rather than an insert and returns whatever that call returns.
     */
    public static long insert(Long ylId, String mark) {
        ContentValues values = new ContentValues();
        values.put(DBField_UserID, ylId);
        values.put(DBField_Mark, mark);
        return getPrivateDbHelper().Replace_SQL(TB_NAME, values);
    }

    public static String getMarkByYlId(Long ylId){
        Cursor cursor = getPrivateDbHelper().query(TB_NAME, null,
                DBField_UserID + "=?", new String[]{String.valueOf(ylId)});
        String ret = "";
        if (cursor != null && cursor.moveToFirst()) {
            // Reads the third column by position rather than by name, so it depends on the table's
            // column order, with the mark third.
            ret = cursor.getString(2);
        }
        closeCursor(cursor);
        return ret;
    }

    /**
     * Returns false when no row has that user id and adds no row in that case; insert is the way
     * to create a mark.
     */
    public  static Boolean updateMark(Long ylId, String mark){
        long nResult = 0;
        ContentValues fieldValues = new ContentValues();
        fieldValues.put(DBField_Mark, mark);
        nResult = getPrivateDbHelper().Update_SQL(TB_NAME, fieldValues, DBField_UserID + "=" + ylId, null);
        return nResult > 0;
    }

    public  static Boolean deleteByYlId(Long ylId){
        long nResult = getPrivateDbHelper().Delete_SQL(TB_NAME,DBField_UserID + "=?",new String[]{String.valueOf(ylId)});
        return nResult > 0;
    }

    public static Boolean clearMarkList()
    {
        long nResult;
        nResult = getPrivateDbHelper().Delete_SQL(TB_NAME, null, null);
        return nResult > 0;
    }

    public static void packData(Context context) {
        StringBuilder strBuilder = new StringBuilder();
        //title row
        strBuilder.append("ID,USERID,MARK"+"\n");
        //data row
        Cursor cursor = getPrivateDbHelper().query(TB_NAME,new String []{DBField_UserID,DBField_Mark},null,null);
        if (cursor != null && cursor.getCount() > 0){
            if (cursor.moveToFirst()) {
                // The ID field is a running counter starting at 0, not the row id, and restoreData
                // ignores it.
                int i = 0;
                do {
                        strBuilder.append(i++).append(",")
                                .append(cursor.getLong(0)).append(",")
                                .append(cursor.getString(1)).append("\n");
                } while (cursor.moveToNext());
            }
        }
        closeCursor(cursor);
        WriteData2CSV write2CSV = new WriteData2CSV(strBuilder.toString(),
                context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getPath(),
                "mkls.csv");
        write2CSV.run();
    }

    /**
     * Clears all marks once the file is open; a missing file leaves the marks as they are. csvDir
     * must end with a separator.
     */
    public static void restoreData(String csvDir){
        BufferedReader reader = null;
        try{
            String[] values;
            File contactListCSV = new File(csvDir + "mkls.csv");
            reader = new BufferedReader(new FileReader(contactListCSV));
            clearMarkList();
            CSVReader csvReader = new CSVReader(reader);

            while ((values = csvReader.readNext()) != null)
            {
                if (!values[0].startsWith("ID,USERID")) {
                    // The limit of 3 keeps commas inside the mark, since the mark is the last
                    // field: "0,42,a,b" becomes "0", "42" and "a,b". Long.valueOf throws
                    // NumberFormatException on a non-numeric user id, and only IOException is
                    // caught here.
                    String[] csvLines = values[0].split(",", 3);
                    insert(Long.valueOf(csvLines[1]),csvLines[2]);
                }
            }
        }catch (IOException e) {
            Log.e("DB_MarkList", e.toString());
        } finally {
            if (null != reader) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e("DB_MarkList", e.toString());
                }
            }
        }
    }
}
