/*
 * Stores snapshots of eight add/delete counters, together with a pack time and a last-update time,
 * as rows of a table in the private database. InsertRdb appends a row, UpdateRdb rewrites the
 * counters of a row chosen by its _id, and getLastRdb reads the row with the highest _id into an
 * RDBItem. All numbers are written as text and read back with getLong and getInt, which SQLite
 * converts from numeric text.
 */
package com.calleren.myapp.appDb;

import android.content.ContentValues;
import android.database.Cursor;

import com.calleren.myapp.tools.lib.DB_Base;

import java.io.Serializable;

public class DB_RemoteDataBackup extends DB_Base {
	public static final String TB_NAME = "dtable1_9";
	public static final String DBField_ID = "_id";
	public static final String DBField_PackTime = "data1"; // 数据包打包时间
    public static final String DBField_InvAdd = "data2"; // 邀请范围添加
    public static final String DBField_InvDel = "data3"; // 邀请范围删除
    public static final String DBField_CdrAdd = "data4"; // 日历管理新增
    public static final String DBField_CdrDel = "data5"; // 日历管理删除
    public static final String DBField_FlrAdd = "data6"; // 关注粉丝新增
    public static final String DBField_FlrDel = "data7"; // 关注粉丝删除
    public static final String DBField_BltAdd = "data8"; // 黑名单新增
    public static final String DBField_BltDel = "data9"; // 黑名单删除
    public static final String DBField_LastUpdate = "data10"; // 最后更新时间

	/**
	 * Row holder; id is null until it is filled from a stored row, and every counter and time
	 * starts at 0.
	 */
	public static class RDBItem implements Serializable {
		public Long id;
		public Long packTime = 0l;
        public int invAdd = 0;
        public int invDel = 0;
        public int cdrAdd = 0;
        public int cdrDel = 0;
        public int flrAdd = 0;
        public int flrDel = 0;
        public int bltAdd = 0;
        public int bltDel = 0;
		public Long lastUpdate = 0l;
	}

	/**
	 * Always appends a new row holding both times and all eight counters as text.
	 */
	public static void InsertRdb(RDBItem data)
	{
		ContentValues values = new ContentValues();
		values.put(DBField_PackTime, String.valueOf(data.packTime));
		values.put(DBField_LastUpdate, String.valueOf(data.lastUpdate));

		values.put(DBField_InvAdd, String.valueOf(data.invAdd));
		values.put(DBField_InvDel, String.valueOf(data.invDel));

		values.put(DBField_CdrAdd, String.valueOf(data.cdrAdd));
		values.put(DBField_CdrDel, String.valueOf(data.cdrDel));

		values.put(DBField_FlrAdd, String.valueOf(data.flrAdd));
		values.put(DBField_FlrDel, String.valueOf(data.flrDel));

		values.put(DBField_BltAdd, String.valueOf(data.bltAdd));
		values.put(DBField_BltDel, String.valueOf(data.bltDel));

		getPrivateDbHelper().Insert_SQL(TB_NAME, values);
	}

	/**
	 * Rewrites only the eight counters of the row whose _id equals id; pack time and last update
	 * keep their stored values. The id is concatenated into the where clause, and the result is
	 * true when at least one row changed.
	 */
	public static Boolean UpdateRdb(Long id,RDBItem data) {
		ContentValues values = new ContentValues();
		values.put(DBField_InvAdd, String.valueOf(data.invAdd));
		values.put(DBField_InvDel, String.valueOf(data.invDel));

		values.put(DBField_CdrAdd, String.valueOf(data.cdrAdd));
		values.put(DBField_CdrDel, String.valueOf(data.cdrDel));

		values.put(DBField_FlrAdd, String.valueOf(data.flrAdd));
		values.put(DBField_FlrDel, String.valueOf(data.flrDel));

		values.put(DBField_BltAdd, String.valueOf(data.bltAdd));
		values.put(DBField_BltDel, String.valueOf(data.bltDel));

		return (getPrivateDbHelper().Update_SQL(TB_NAME, values,
				DBField_ID+"="+ id, null) > 0);
	}

	public static RDBItem getLastRdb() {
		RDBItem cinfo = new RDBItem();

		DataBaseForSQLite db = getPrivateDbHelper();
		// Sorted by _id descending, so the first row is the one with the highest id.
		Cursor c = db.query(TB_NAME,null,null,null,DBField_ID + " desc");
		// On an empty table or a null cursor the fresh item is returned as is, with id null and
		// all values 0, so callers must check id to tell a stored row from the defaults.
		if (c != null && c.moveToFirst()) {
			cinfo.packTime = c.getLong(c.getColumnIndex(DBField_PackTime));
			cinfo.lastUpdate = c.getLong(c.getColumnIndex(DBField_LastUpdate));
			cinfo.invAdd = c.getInt(c.getColumnIndex(DBField_InvAdd));
			cinfo.invDel = c.getInt(c.getColumnIndex(DBField_InvDel));
			cinfo.cdrAdd = c.getInt(c.getColumnIndex(DBField_CdrAdd));
			cinfo.cdrDel = c.getInt(c.getColumnIndex(DBField_CdrDel));
			cinfo.flrAdd = c.getInt(c.getColumnIndex(DBField_FlrAdd));
			cinfo.flrDel = c.getInt(c.getColumnIndex(DBField_FlrDel));
			cinfo.bltAdd = c.getInt(c.getColumnIndex(DBField_BltAdd));
			cinfo.bltDel = c.getInt(c.getColumnIndex(DBField_BltDel));
			cinfo.id = c.getLong(c.getColumnIndex(DBField_ID));
		}
		closeCursor(c); c=null;
		return cinfo;
	}
}
