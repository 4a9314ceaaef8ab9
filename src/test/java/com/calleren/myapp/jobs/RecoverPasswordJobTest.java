/*
 * Resets a seeded user's password through the login screen's forgotten-password link. The new
 * password is read from the last SMS that BackendServer recorded for that number, and the user
 * logs in with it.
 */
package com.calleren.myapp.jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import standin.AppJob;
import standin.backend.BackendServer;

/** 找回密码：登录页“忘记密码”，输入手机号提交，短信收到新密码，用它登录成功 */
public class RecoverPasswordJobTest extends AppJob {
	@Test
	public void newPasswordBySmsLogsIn() {
		seedUser("13900000815", "pass815", "小找");
		// button1 is the standard positive button id of an Android dialog.
		start().tap("app_preivew_button_login").tap("button1");
		host.tap("view_user_login_lock_text");
		host.type("ui_view_getpwd_input", "13900000815").tap("ui_view_getpwd_submit");
		assertTrue(host.screen(), host.waitUntil(() -> host.screen().contains("新密码已通过短信发送"), 30000));
		String sms = BackendServer.LastSms("13900000815");
		assertNotNull(sms);
		// The regex keeps the first run of six digits after leading non-digits, so "新密码123456，请登录"
		// becomes "123456"; with no match, replaceAll returns the text unchanged.
		String pwd = sms.replaceAll("\\D*(\\d{6}).*", "$1");
		host.tap("view_title_back_button");
		assertNotNull(host.screen(), host.waitFor("view_user_login_username", 30000));
		host.type("view_user_login_username", "13900000815").type("view_user_login_pwd", pwd).tap("view_user_login_goto_login");
		assertTrue(host.screen(), loggedIn(60000));
	}
}
