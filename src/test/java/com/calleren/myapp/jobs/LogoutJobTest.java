/*
 * Logs in, then logs out through the More tab's settings and the confirm button. Both sides are
 * checked: the app returns to the login screen with no session, and CallServer stops listing the
 * user id as online.
 */
package com.calleren.myapp.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.calleren.myapp.appBase.LoginUserSession;

import org.junit.Test;

import standin.AppJob;
import standin.callsvc.CallServer;

/** 退出登录：“我的”页“设置”，“退出登录”并确认；回到登录页，呼叫服务上不再在线 */
public class LogoutJobTest extends AppJob {
	@Test
	public void logoutBackToLogin() {
		long uid = seedUser("13900000817", "pass817", "小退");
		loginFromStart("13900000817", "pass817");
		assertTrue(host.screen(), loggedIn(60000));
		host.tap("widgettview_tabbuttombar_more").tap("设置");
		host.tap("ui_tab_more_exit_app").tap("确定");
		assertNotNull(host.screen(), host.waitFor("view_user_login_username", 30000));
		assertFalse(LoginUserSession.CheckUserLogin());
		// The offline state is polled for up to 30 s rather than asserted once, because the call
		// service sees the disconnect after the UI has changed.
		assertTrue(host.waitUntil(() -> !CallServer.isOnline(String.valueOf(uid)), 30000));
	}
}
