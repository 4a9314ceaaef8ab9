/*
 * Logs in, deletes the account from settings, and checks that the app is back at the login view
 * with no session and that the server reports the account missing.
 */
package com.calleren.myapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.calleren.myapp.appBase.LoginUserSession;
import com.calleren.myapp.appNetwork.server.ActionServerHelper;

import org.junit.Test;

import standin.AppJob;

/** 注销账号：“我的”页“设置”，“注销账号”并确认；回到登录页，服务器上账号已不存在 */
public class DeleteAccountJobTest extends AppJob {
	@Test
	public void accountDeleted() {
		seedUser("13900000818", "pass818", "小注");
		loginFromStart("13900000818", "pass818");
		assertTrue(host.screen(), loggedIn(60000));
		host.tap("widgettview_tabbuttombar_more").tap("设置");
		host.tap("ui_tab_more_unreg_app").tap("确定");
		assertNotNull(host.screen(), host.waitFor("view_user_login_username", 30000));
		assertFalse(LoginUserSession.CheckUserLogin());
		// On a failed login getEventAges carries the server's message rather than user info.
		assertEquals("该账号不存在", ActionServerHelper.userLogin("13900000818", "pass818").getEventAges());
	}
}
