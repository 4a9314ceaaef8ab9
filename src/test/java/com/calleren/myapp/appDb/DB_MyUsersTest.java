package com.calleren.myapp.appDb;

import static org.junit.Assert.assertEquals;

import com.calleren.myapp.appBase.LoginUserSession;
import com.calleren.myapp.tools.lib.DB_Base;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DB_MyUsersTest {

	@After
	public void tearDown() {
		DB_Base.closeDbHelper();
		LoginUserSession.userName = "";
	}

	/** 自动登录用存储的 uLink devId/appId；之后只更新登录状态时不丢失 */
	@Test
	public void storesUlinkIdsForAutoLogin() {
		DB_MyUsers db = new DB_MyUsers();
		DB_MyUsers.MyUsersInfo info = new DB_MyUsers.MyUsersInfo();
		info.userID = 10002;
		info.loginUserName = "13800000002";
		info.userPassword = "pwd";
		info.ulinkDevId = "dev-10002";
		info.ulinkAppId = "app-1";
		db.InsertUser(info);

		DB_MyUsers.MyUsersInfo relog = new DB_MyUsers.MyUsersInfo();
		relog.userID = info.userID;
		relog.loginUserName = info.loginUserName;
		relog.userPassword = "pwd2";
		db.logUser(relog);

		DB_MyUsers.MyUsersInfo read = db.getUserInfo(null, false);
		assertEquals("dev-10002", read.ulinkDevId);
		assertEquals("app-1", read.ulinkAppId);
		assertEquals("pwd2", read.userPassword);
	}
}
