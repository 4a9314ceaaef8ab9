package com.calleren.myapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.calleren.myapp.appBase.AppSetting;
import com.calleren.myapp.appBase.LoginUserSession;
import com.calleren.myapp.appDb.DB_MyUsers;
import com.calleren.myapp.appUi.MainTab;
import com.calleren.myapp.tools.lib.DB_Base;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AppHost;

/**
 * 启动：清单里的 Application 与启动 Activity，MainTab 的用户状态
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@After
	public void tearDown() {
		DB_Base.closeDbHelper();
		AppSetting.g_runCheckUserState = -1;
		LoginUserSession.userName = "";
	}

	@Test
	public void launcherShowsSplash() {
		AppHost host = new AppHost().launch();
		assertTrue(AppSetting.ThisApplication != null);
		assertTrue(host.current() instanceof MainTab);
		assertNotNull(host.find("view_user_login_load"));
	}

	@Test
	public void checkUserStateFollowsStoredAccount() {
		assertEquals(0, MainTab.checkUserState());

		DB_MyUsers.MyUsersInfo info = new DB_MyUsers.MyUsersInfo();
		info.userID = 10001;
		info.loginUserName = "13800000001";
		info.userPassword = "pwd";
		new DB_MyUsers().InsertUser(info);
		LoginUserSession.userId = info.userID;
		// 登录成功后 exit 记为 0：正常的已存账号
		DB_MyUsers.updateExitStatus(0);
		assertEquals(1, MainTab.checkUserState());
		// 被踢或注销后记为 2：掉线
		DB_MyUsers.updateExitStatus(2);
		assertEquals(2, MainTab.checkUserState());
	}
}
