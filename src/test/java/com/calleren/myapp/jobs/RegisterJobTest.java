/*
 * Registers through the full UI flow with registerFromStart, then checks that the session is
 * logged in and that the server profile holds the nickname and sex value 1.
 */
package com.calleren.myapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calleren.myapp.appBase.LoginUserSession;
import com.calleren.myapp.appDb.DB_MyUsers;
import com.calleren.myapp.appNetwork.server.ActionServerHelper;

import org.junit.Test;

import standin.AppJob;

/** 注册：验证码、手机号与密码、昵称生日性别头像，然后自动登录进主界面；服务器存下了所填资料 */
public class RegisterJobTest extends AppJob {
	@Test
	public void registerThenLoggedIn() throws Exception {
		registerFromStart("13900000001", "abc123", "小明");
		assertTrue(LoginUserSession.CheckUserLogin());
		DB_MyUsers.MyUsersInfo me = ActionServerHelper.getUserInfo();
		assertEquals("小明", me.nickName);
		assertEquals(1, me.sex);
	}
}
