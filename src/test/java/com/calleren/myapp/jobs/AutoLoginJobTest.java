/*
 * Recreates the state a previous run leaves behind, with privacy accepted, the intro marked shown
 * and the account saved for auto-login in DB_MyUsers. It then launches a fresh host and expects it
 * to land straight on MainTabUI, finish logging in and come online on the call server.
 */
package com.calleren.myapp.jobs;

import static org.junit.Assert.assertTrue;

import com.calleren.myapp.appBase.AppData;
import com.calleren.myapp.appBase.LoginUserSession;
import com.calleren.myapp.appDb.DB_MyUsers;
import com.calleren.myapp.appNetwork.server.ActionServerHelper;
import com.calleren.myapp.appUi.MainTabUI;

import org.junit.Test;

import standin.AppHost;
import standin.AppJob;
import standin.callsvc.CallServer;

/** 自动登录：上次登录存下的账号（如 UiLogin 登录成功后那样写入 DB_MyUsers），下次启动不经闪屏与登录页直接进主界面，并登上呼叫服务 */
public class AutoLoginJobTest extends AppJob {
	@Test
	public void storedAccountLogsInAtStart() {
		long uid = seedUser("13900000814", "pass814", "小自");
		// 上一次运行：同意了隐私政策，登录成功后存下账号
		AppData.setAgreeToPrivacy(1);
		AppData.UpdateShowIntroduce();
		// A real login supplies the MyUsersInfo object that is stored, the same kind the login
		// page saves.
		DB_MyUsers.MyUsersInfo me = (DB_MyUsers.MyUsersInfo) ActionServerHelper.userLogin("13900000814", "pass814").getEventAges();
		me.isAutoLogin = true;
		me.isSavePassword = true;
		new DB_MyUsers().logUser(me);
		// The session id is set only while exit status 0 is recorded for this user, then cleared,
		// so the launch starts with no session in memory and must restore it from the stored
		// account.
		LoginUserSession.userId = me.userID;
		DB_MyUsers.updateExitStatus(0);
		LoginUserSession.userId = 0;

		host = new AppHost().launch();
		// Checked immediately after launch with no wait, so the splash and login screens must be
		// skipped outright.
		assertTrue(host.screen(), host.current() instanceof MainTabUI);
		assertTrue(host.screen(), loggedIn(60000));
		assertTrue(host.waitUntil(() -> CallServer.isOnline(String.valueOf(uid)), 30000));
	}
}
