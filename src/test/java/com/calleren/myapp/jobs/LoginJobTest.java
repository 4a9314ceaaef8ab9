/*
 * Logs a seeded account in from app start and checks what is stored afterwards: privacy consent
 * recorded as 1, the session user id equal to the id returned by seedUser, and the mobile number
 * saved as the last login name.
 */
package com.calleren.myapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calleren.myapp.appBase.AppData;
import com.calleren.myapp.appBase.LoginUserSession;
import com.calleren.myapp.appDb.DB_MyUsers;

import org.junit.Test;

import standin.AppJob;

/** 登录：已注册的账号在登录页输入账号密码，进入主界面；隐私政策的“同意”与账号都存下 */
public class LoginJobTest extends AppJob {
	@Test
	public void loginIntoMainShell() {
		long uid = seedUser("13900000811", "pass811", "小登");
		loginFromStart("13900000811", "pass811");
		assertTrue(host.screen(), loggedIn(60000));
		assertEquals(1, AppData.getAgreeToPrivacy());
		assertEquals(uid, LoginUserSession.userId);
		assertEquals("13900000811", DB_MyUsers.getLastLoginUserName());
	}
}
