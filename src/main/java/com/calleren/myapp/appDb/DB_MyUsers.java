/*
 * Persists user accounts in the shared database, one row per user id and login name, with each
 * named field mapped onto a generic column of the table. logUser and InsertUser build a set of
 * column values and pass it to editUser, which updates the matching row or inserts a new one.
 * getUserInfo and the small getters read rows back. The static updaters change single columns of
 * the row whose user id matches the current session in LoginUserSession. Every database call goes
 * through the helper from DB_Base, and each opened cursor is closed before the method returns.
 */
package com.calleren.myapp.appDb;

import android.content.ContentValues;
import android.database.Cursor;

import com.platform.codes.libs.DateTimerUtil;
import com.platform.codes.libs.StringUtil;
import com.calleren.myapp.appBase.LoginUserSession;
import com.calleren.myapp.tools.lib.DB_Base;

public class DB_MyUsers extends DB_Base {
	/**
	 * The constants below only map readable names to the table's generic column names; every query
	 * uses them, so changing one changes where data is stored and read.
	 */
	static final String TB_NAME = "dtable1_1";
	// 设备id
	static final String DBField_DevId = "data8";
	// app id
	static final String DBField_AppId = "data9";

	/// 用户id
	static final String DBField_UserID = "data1";
	// 登录名_用户名
	static final String DBField_LoginUserName = "data2";
	/// 昵称
	static final String DBField_NickName = "data3";
	/// 密码
	static final String DBField_Password = "data4";
	// AID 访问令牌
	static final String DBField_Token = "data7";
	// 最后登录时间
	static final String DBField_LastLoginTime = "data6";
	// 登陆人身份（用户，客服之类)
	static final String DBField_UserType = "int1";
	/// 自动登录
	static final String DBField_isAutoLogin = "data5";
	// 记住密码
	static final String DBField_IsSavepwd = "int2";
	// 用户状态
	static final String DBField_UserStatus = "int4";
	//是否退出了
	static final String DBField_Exit = "int3";
	// 余额
	static final String DBField_UserCharge = "int6";
	// 余额
	static final String DBField_UserMoney = "real1";
	// 性别
	static final String DBField_Sex = "int5";
	// 生日
	static final String DBField_Birthday = "data10";
	// 所在地-当前城市
	static final String DBField_City = "data11";
	/// 聊天体验服务，剩余天数
	static final String DBField_CsDays = "int7";
	/// 体验服务，过期时间戳
	static final String DBField_CsTimestamp = "int8";
	/// 聊天体验服务，提示链接
	static final String DBField_CsUrl = "data12";

	/**
	 * In-memory copy of one row. Save-password and auto-login default to true. Sex defaults to -1,
	 * which is also the fallback getUserInfo passes when it parses the stored sex.
	 */
	static public class MyUsersInfo
	{
		public  String ulinkDevId = "";
		public  String ulinkAppId = "";
		public String loginUserName;
		public long userID;
		public String userToken = null;
		public int userType = 0;
		public String userPassword;
		public boolean isSavePassword = true;
		public boolean isAutoLogin = true;
		public String lastLoginTime;
		/**
		 * getUserInfo sets this from the exit column; it stays true when that column is empty or
		 * holds 2.
		 */
		public boolean userExtStatus = true;

		public  String mCharge;

		public String nickName;
		public String city;
		public int sex = -1;
		public String birthday;

		public DB_UserHeader.UserHeaderInfo headerInfo = null;
		public Object Tag1 = null;

		public int mCsActiveDays = 0;
		public int mCsTimestamp = 0;
		public String mCsUrl = "";
	}

	/**
	 * Writes only login-related columns (token, password, flags, last login time), so an existing
	 * row keeps its profile columns; user type is always written as 0.
	 */
	public Boolean logUser(MyUsersInfo info)
	{
		ContentValues values = new ContentValues();
		values.put(DBField_Token, info.userToken);
		values.put(DBField_UserType, 0);
		values.put(DBField_Password, info.userPassword);
		values.put(DBField_IsSavepwd, info.isSavePassword?1:0);
		values.put(DBField_isAutoLogin, info.isAutoLogin?1:0);
		// Fills in the current formatted time when none was given and writes it back into info, so
		// the caller sees the value that was stored.
		if(StringUtil.StringEmpty(info.lastLoginTime))
			info.lastLoginTime = DateTimerUtil.GetFormatDateTime();
		values.put(DBField_LastLoginTime,info.lastLoginTime);

		// Chat trial columns are written only when the day count is positive, so zero or fewer
		// days leaves the stored values unchanged on update and unset on insert.
		if(info.mCsActiveDays>0)
		{
			values.put(DBField_CsDays,info.mCsActiveDays);
			values.put(DBField_CsTimestamp,info.mCsTimestamp);
			values.put(DBField_CsUrl,info.mCsUrl);
		}

		return editUser(info,values);
	}

	/**
	 * Same as logUser plus the profile columns nickname, city, sex, birthday and charge; it can
	 * also update an existing row, because editUser chooses between insert and update.
	 */
	public Boolean InsertUser(MyUsersInfo info)
	{
		ContentValues values = new ContentValues();
		values.put(DBField_NickName, info.nickName);
		values.put(DBField_City, info.city);
		values.put(DBField_Sex, info.sex);
		values.put(DBField_Birthday, info.birthday);
		values.put(DBField_UserCharge, info.mCharge);
		values.put(DBField_Token, info.userToken);
		values.put(DBField_UserType, 0);
		values.put(DBField_Password, info.userPassword);
		values.put(DBField_IsSavepwd, info.isSavePassword?1:0);
		values.put(DBField_isAutoLogin, info.isAutoLogin?1:0);
		if(StringUtil.StringEmpty(info.lastLoginTime))
			info.lastLoginTime = DateTimerUtil.GetFormatDateTime();
		values.put(DBField_LastLoginTime,info.lastLoginTime);

		if(info.mCsActiveDays>0)
		{
			values.put(DBField_CsDays,info.mCsActiveDays);
			values.put(DBField_CsTimestamp,info.mCsTimestamp);
			values.put(DBField_CsUrl,info.mCsUrl);
		}

		return editUser(info,values);
	}

	/**
	 * Looks up the row keyed by both user id and login name; if one exists its columns are
	 * replaced by values, otherwise a new row is inserted. Returns true when the update changed at
	 * least one row or the insert returned a positive result.
	 */
	Boolean editUser(MyUsersInfo info,ContentValues values)
	{
		// uLink 的 devId/appId：自动登录直接用存储的值（UserLoginUtil.login），空值不覆盖已存的
		if(!StringUtil.StringEmpty(info.ulinkDevId)) values.put(DBField_DevId, info.ulinkDevId);
		if(!StringUtil.StringEmpty(info.ulinkAppId)) values.put(DBField_AppId, info.ulinkAppId);
		DataBaseForSQLite db = getPublicDbHelper();
		Cursor c = db.query(TB_NAME,new String[]{DBField_UserID},
				DBField_UserID+"=? and "+DBField_LoginUserName+"=?",
				new String[]{String.valueOf(info.userID),info.loginUserName});
		// A null cursor is treated like no match and leads to an insert.
		if(c!=null && c.getCount()>0)
		{
			closeCursor(c);
			c=null;
			// 更新
			if(getPublicDbHelper().Update_SQL(TB_NAME,values,DBField_UserID+"=? and "+DBField_LoginUserName+"=?",
					new String[]{String.valueOf(info.userID),info.loginUserName}) <= 0)
				return false;
			else
				return true;
		}
		else
		{
			closeCursor(c);
			c=null;
			// The key columns are added only for an insert; on update the where clause already
			// pins them.
			values.put(DBField_LoginUserName,info.loginUserName);
			values.put(DBField_UserID,info.userID);
			// 插入
			if(getPublicDbHelper().Insert_SQL(TB_NAME,values) <= 0)
				return false;
			else
				return true;
		}
	}

	/**
	 * Session user id as text, used as the where argument by the updaters just below.
	 */
	static String getUserId()
	{
		return String.valueOf(LoginUserSession.userId);
	}
	// 更新用户密码
	public static boolean updatePassword(String password) {
		// Each static updater here matches by user id alone, so every row with that id changes
		// whatever its login name. It returns false when no row matched, and nothing is inserted
		// in that case.
		ContentValues values = new ContentValues();
		values.put(DBField_Password, password);
		return (getPublicDbHelper().Update_SQL(TB_NAME, values,
				DBField_UserID+"=? ",new String[]{getUserId()}) > 0);
	}

	// 更新用户AID
	public static boolean setUserToken(String token) {
		ContentValues values = new ContentValues();
		values.put(DBField_Token, token);
		return (getPublicDbHelper().Update_SQL(TB_NAME, values,
				DBField_UserID+"=? ",new String[]{getUserId()}) > 0);
	}

	// 更新最后登陆时间
	public static boolean updateLastLoginTime() {
		ContentValues values = new ContentValues();
		values.put(DBField_LastLoginTime, DateTimerUtil.GetFormatDateTime());
		return (getPublicDbHelper().Update_SQL(TB_NAME, values,
				DBField_UserID+"=?",new String[]{getUserId()}) > 0);
	}

	/**
	 * Stores the exit code that getUserInfo reads back; any code other than 2 makes userExtStatus
	 * false there.
	 */
	public static boolean updateExitStatus(int excode)
	{
		ContentValues values = new ContentValues();
		values.put(DBField_Exit, excode);
		return (getPublicDbHelper().Update_SQL(TB_NAME, values,
				DBField_UserID+"=?",new String[]{getUserId()}) > 0);
	}
	// 可登陆用户数量
	public static int getCanLoginUserCount() {
		// Counts every row in the table; returns 0 when the query yields no cursor or no rows.
		int result = 0;
		DataBaseForSQLite db = getPublicDbHelper();
		Cursor c = db.query(TB_NAME,
				new String[] { DBField_UserID }, null, null);
		if (c != null) {
			if (c.getCount() > 0) {
				if (c.moveToFirst()) {
					result = c.getCount();
				}
			}
			closeCursor(c);
			c = null;
		}
		return result;
	}

	// 最后登陆的用户名
	public static String getLastLoginUserName() {
		String result = null;
		DataBaseForSQLite db = getPublicDbHelper();

		// Sorts by last login time descending and limits to offset 0, count 1, so only the newest
		// row is read; returns null for an empty table.
		Cursor c = db.query(TB_NAME, new String[] { DBField_LoginUserName },
				null, null, DBField_LastLoginTime + " DESC", "0,1");
		if (c != null) {
			if (c.getCount() > 0) {
				if (c.moveToFirst()) {
					result = c.getString(0);
				}
			}

			closeCursor(c);
			c = null;
		}

		return result;
	}
	// 获取用户概要信息
	public MyUsersInfo getUserInfo(String loginUserName,boolean isHeader)
	{
		MyUsersInfo result = null;
		DataBaseForSQLite db = getPublicDbHelper();
		// An empty login name drops the filter, so the row with the latest login time across all
		// users is returned; with a name, the newest matching row is returned. Returns null when
		// nothing matches.
		Cursor c = db.query(TB_NAME, null,
				StringUtil.StringEmpty(loginUserName)?null:DBField_LoginUserName + "=?",
				StringUtil.StringEmpty(loginUserName)?null:new String[]{loginUserName},
				DBField_LastLoginTime + " DESC");
		if (c != null) {
			if (c.getCount() > 0) {
				if (c.moveToFirst())
				{
					result = new MyUsersInfo();
					result.ulinkDevId = c.getString(c.getColumnIndex(DBField_DevId));
					result.ulinkAppId = c.getString(c.getColumnIndex(DBField_AppId));
					result.loginUserName = c.getString(c.getColumnIndex(DBField_LoginUserName));
					result.userID = c.getLong(c.getColumnIndex(DBField_UserID));
					result.userToken = c.getString(c.getColumnIndex(DBField_Token));
					result.userType = c.getInt(c.getColumnIndex(DBField_UserType));
					result.userPassword = c.getString(c.getColumnIndex(DBField_Password));
					result.isSavePassword = c.getInt(c.getColumnIndex(DBField_IsSavepwd))==1?true:false;
					result.isAutoLogin = c.getInt(c.getColumnIndex(DBField_isAutoLogin))==1?true:false;
					result.lastLoginTime = c.getString(c.getColumnIndex(DBField_LastLoginTime));
					result.mCsActiveDays = c.getInt(c.getColumnIndex(DBField_CsDays));
					result.mCsTimestamp = c.getInt(c.getColumnIndex(DBField_CsTimestamp));
					result.mCsUrl = c.getString(c.getColumnIndex(DBField_CsUrl));
					String ext = c.getString(c.getColumnIndex(DBField_Exit));
					// Example: an exit column that is null, empty or 2 gives true; 1 gives false.
					if(ext == null || ext.isEmpty() || "2".equals(ext))
						result.userExtStatus = true;
					else
						result.userExtStatus = false;

					// Profile columns are read only when isHeader is set; otherwise they stay null
					// and sex stays -1.
					if(isHeader)
					{
						result.mCharge = c.getString(c.getColumnIndex(DBField_UserCharge));
						result.nickName = c.getString(c.getColumnIndex(DBField_NickName));
						result.city = c.getString(c.getColumnIndex(DBField_City));
						result.birthday = c.getString(c.getColumnIndex(DBField_Birthday));
						result.sex = StringUtil.StringToInt(c.getString(c.getColumnIndex(DBField_Sex)),-1);
					}
				}
			}

			closeCursor(c);
			c = null;
		}

		return result;
	}

	public static boolean updateCharge(String charge)
	{
		ContentValues values = new ContentValues();
		values.put(DBField_UserCharge, charge);

		return (getPublicDbHelper().Update_SQL(TB_NAME, values,
				DBField_UserID+"=? ",new String[]{LoginUserSession.getUserId()}) > 0);
	}

	/**
	 * Reads the charge column of the session user's row and falls back to "0" when there is no row
	 * or the stored text is empty.
	 */
	public static String getUserCharge(long userId)
	{
		String result = "0";
		DataBaseForSQLite db = getPublicDbHelper();
		Cursor c = db.query(TB_NAME, new String[] { DBField_UserCharge },
				DBField_UserID+ "=?",
				new String[] { LoginUserSession.getUserId() });
		if (c != null) {
			if (c.getCount() > 0) {
				if (c.moveToFirst())
				{
					result = c.getString(0);
				}
			}
			closeCursor(c);
			c = null;
		}

		if(StringUtil.StringEmpty(result))
			result = "0";

		return result;
	}

	/**
	 * Reads the nickname of the session user's row; returns null when that row does not exist.
	 */
	public static String getNickname(long userId)
	{
		String result = null;
		DataBaseForSQLite db = getPublicDbHelper();
		Cursor c = db.query(TB_NAME, new String[] { DBField_NickName },
				DBField_UserID+ "=?",
				new String[] { LoginUserSession.getUserId() });
		if (c != null) {
			if (c.getCount() > 0) {
				if (c.moveToFirst())
				{
					result = c.getString(0);
				}
			}
			closeCursor(c);
			c = null;
		}
		return result;
	}

	public static boolean updateCity(String city)
	{
		ContentValues values = new ContentValues();
		values.put(DBField_City, city);

		return (getPublicDbHelper().Update_SQL(TB_NAME, values,
				DBField_UserID+"=?",new String[]{LoginUserSession.getUserId()}) > 0);
	}
	public static boolean updateSex(int sex)
	{
		ContentValues values = new ContentValues();
		values.put(DBField_Sex, sex);
		return (getPublicDbHelper().Update_SQL(TB_NAME, values,
				DBField_UserID+"=?",new String[]{LoginUserSession.getUserId()}) > 0);
	}
	public static boolean updateBirthday(String birthday)
	{
		ContentValues values = new ContentValues();
		values.put(DBField_Birthday, birthday);

		return (getPublicDbHelper().Update_SQL(TB_NAME, values,
				DBField_UserID+"=?",new String[]{LoginUserSession.getUserId()}) > 0);
	}
	public static boolean updateNickname(String nickname)
	{
		ContentValues values = new ContentValues();
		values.put(DBField_NickName, nickname);

		return (getPublicDbHelper().Update_SQL(TB_NAME, values,
				DBField_UserID+"=?",new String[]{LoginUserSession.getUserId()}) > 0);
	}

	/**
	 * Unlike logUser, writes all three chat trial columns unconditionally, even when the day count
	 * is zero.
	 */
	public static boolean updateCsInfo(int csDays,int csTimestamp,String csUrl)
	{
		ContentValues values = new ContentValues();
		values.put(DBField_CsDays, csDays);
		values.put(DBField_CsTimestamp, csTimestamp);
		values.put(DBField_CsUrl, csUrl);

		return (getPublicDbHelper().Update_SQL(TB_NAME, values,
				DBField_UserID+"=?",new String[]{LoginUserSession.getUserId()}) > 0);
	}

	/**
	 * Writes to the real-valued money column, which is separate from the charge column that
	 * updateCharge uses.
	 */
	public static boolean updateBalance(String balance)
	{
		ContentValues values = new ContentValues();
		values.put(DBField_UserMoney, balance);

		return (getPublicDbHelper().Update_SQL(TB_NAME, values,
				DBField_UserID+"=?",new String[]{LoginUserSession.getUserId()}) > 0);
	}

	/**
	 * Converts the stored money text through StringUtil with 0f and the requested digit count;
	 * returns "0" when the session user has no row.
	 */
	public static String getBalance(int length)
	{
		String result = "0";
		DataBaseForSQLite db = getPublicDbHelper();
		Cursor c = db.query(TB_NAME, new String[] { DBField_UserMoney },
				DBField_UserID+ "=?",
				new String[] { LoginUserSession.getUserId() });
		if (c != null) {
			if (c.getCount() > 0) {
				if (c.moveToFirst())
				{
					result = StringUtil.StringToFloatDigitsString(c.getString(0),0f, length);
				}
			}
			closeCursor(c);
			c = null;
		}

		return result;
	}
}
