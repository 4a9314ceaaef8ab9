/*
 * Opens either a shared SQLite file or one per login user through an inner SQLiteOpenHelper, and
 * keeps one read handle and one write handle for callers. The constructor picks the file name,
 * openThisConntent (also reached through tryDbCreateSuccess) builds the helper once and refreshes
 * both handles, and GetSQLiteHandler returns whichever handle is asked for. When the file is first
 * created, the helper builds 20 identical generic tables in one transaction; an upgrade creates
 * nothing.
 */
package com.calleren.myapp.appDb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.platform.codes.libs.SQLiteApi;
import com.calleren.myapp.tools.lib.AppLogs;

/**
 * DB文件名称为用户名+user，公共库为app
 */
public class DataBaseForSQLite extends SQLiteApi {

	private Context context = null;
	/**
	 * Passed to the helper only when openThisConntent first builds it, so changing it afterwards
	 * has no effect on that instance; a value above the stored file version makes the helper call
	 * onUpgrade.
	 */
	public int version = 2;

	public DataBaseForSQLite(Context _context, boolean isPublicDb, String loginUserName) {
		context = _context;
		if (isPublicDb) {
			dataFileName = "app";
		} else {
			bindLoginUserName = loginUserName;
			// For example, login name "u1" gives the file "u1user". A user file always ends in
			// "user", so it can never be the shared "app" file.
			dataFileName = bindLoginUserName + "user";
		}
	}

	public DataBaseForSQLite(Context _context, String loginUserName) {
		this(_context, false, loginUserName);
	}

	private String dataFileName;
	public String bindLoginUserName = null;
	SQLiteDatabase sqliteInstance_Read = null;
	SQLiteDatabase sqliteInstance_Write = null;
	MySqliteHelper mySQLiteHelper = null;

	@Override
	public SQLiteDatabase GetSQLiteHandler(boolean isreadonly) {
		if (isreadonly) {
			return sqliteInstance_Read;
		} else {
			return sqliteInstance_Write;
		}
	}

	@Override
	public void tryDbCreateSuccess() {
		openThisConntent();
	}

	public class MySqliteHelper extends SQLiteOpenHelper {
		private Context OperateContext = null;
		boolean IsPublicDb = false;

		public MySqliteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
			// True only for the shared file, because user file names always end in "user".
			IsPublicDb = name.equals("app");
			OperateContext = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			DataTableChange(db, true, 0, 0);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			DataTableChange(db, false, oldVersion, newVersion);
		}

		private void DataTableChange(SQLiteDatabase db, boolean isCreate, int oldversion, int newversion) {
			// If the handle passed in is read-only, it tries to get a writable one from the
			// helper. If that returns null or throws, the original handle is kept and the
			// exception is only logged.
			if (db.isReadOnly()) {
				try {
					SQLiteDatabase sq = getWritableDatabase();
					if (sq != null) {
						db = sq;
					}
				} catch (Exception e) {
					AppLogs.PrintException(e);
				}
			}
			if (isCreate) {// 处理数据库表
				// Creates tables dtable1_1 through dtable1_20. The boolean result is not checked
				// here, so a failure shows up only in the log written by CreateExtTable.
				CreateExtTable(db, 1, 20);
			}
		}

		/**
		 * The shared column body is built once and appended after each table header. All
		 * statements run in one transaction, so if one fails every table is rolled back, and the
		 * method returns true only if all of them ran. Because of IF NOT EXISTS, tables that
		 * already exist are skipped.
		 */
		private boolean CreateExtTable(SQLiteDatabase db, int tableGroup, int countTable) {
			StringBuilder tableBody = ext_table_Body_Sql();

			StringBuilder sbCreateTable = new StringBuilder();

			boolean created = false;
			try {
				db.beginTransaction();
				for (int i = 1; i <= countTable; i++) {
					sbCreateTable.append(ext_table_Header_Sql(tableGroup, i)).append(tableBody);
					db.execSQL(sbCreateTable.toString());
					// Clears the builder so the next statement does not carry the previous header
					// and body.
					sbCreateTable.setLength(0);
				}
				db.setTransactionSuccessful();
				created = true;
			} catch (Exception e) {
				AppLogs.PrintException(e);
			} finally {
				try {
					// If setTransactionSuccessful was not reached, ending the transaction rolls
					// back every table created so far.
					db.endTransaction();
					sbCreateTable.setLength(0);
					tableBody.setLength(0);
				} catch (Exception ex) {}
			}
			return created;
		}

		private String ext_table_Header_Sql(int group, int index_table) {
			// For example, group 1 and index 3 give "CREATE TABLE IF NOT EXISTS `dtable1_3` (",
			// which the body later closes with ");".
			return "CREATE TABLE IF NOT EXISTS `dtable" + group + "_" + index_table + "` (";
		}

		private StringBuilder ext_table_Body_Sql() {
			// Builds 86 columns: _id, then 30 data, 10 int, 5 real, 10 text, 10 blob and 20 ext
			// columns. Each column except the last ext one is followed by a comma.
			StringBuilder sqlBody = new StringBuilder();
			//主键
			sqlBody.append("`_id` INTEGER PRIMARY KEY AUTOINCREMENT COLLATE BINARY,");
			//字符列
			for (int i = 1; i <= 30; i++) {
				sqlBody.append("`data").append(i).append("`").append(" varchar(500),");// 一般大小
			}
			//数字类型
			for (int i = 1; i <= 10; i++) {
				sqlBody.append("`int").append(i).append("` INTEGER,");// 一般数字
			}

			for (int i = 1; i <= 5; i++) {
				sqlBody.append("`real").append(i).append("` TEXT,");// 小数点
			}
			for (int i = 1; i <= 10; i++) {
				sqlBody.append("`text").append(i).append("` TEXT,");// 较大数据，如备注，内容
			}

			for (int i = 1; i <= 10; i++) {
				sqlBody.append("`blob").append(i).append("` blob,");
			}
			//扩展
			for (int i = 1; i <= 20; i++) {
				sqlBody.append("`ext").append(i).append("`").append(" varchar(1000)");
				if (i < 20) {
					sqlBody.append(",");
				}
			}
			sqlBody.append(");");
			return sqlBody;

		}
	};

	@Override
	public boolean openThisConntent() {
		// The helper is built once per instance and reused, so a later reopen keeps the file name
		// and version it was first given.
		if (mySQLiteHelper == null) {
			mySQLiteHelper = new MySqliteHelper(context, dataFileName, null, version);
		}
		// The first open creates or upgrades the file through onCreate/onUpgrade. Both handles are
		// fetched again if either one is missing or closed.
		if (sqliteInstance_Write == null || sqliteInstance_Read == null
				|| !sqliteInstance_Write.isOpen() || !sqliteInstance_Read.isOpen()) {
			sqliteInstance_Write = mySQLiteHelper.getWritableDatabase();
			sqliteInstance_Read = mySQLiteHelper.getReadableDatabase();
		}
		// Reports failure through SetDataBaseLastMessage and returns false if either handle is
		// still null after the fetch.
		if (sqliteInstance_Write == null || sqliteInstance_Read == null) {
			SetDataBaseLastMessage("Sqlite helper error");
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void CloaseConntent() {
		if (sqliteInstance_Write != null && sqliteInstance_Write.isOpen())
			mySQLiteHelper.close();
		if (sqliteInstance_Read != null && sqliteInstance_Read.isOpen())
			mySQLiteHelper.close();
	}

}
