/*
 * Runs the login screen through two failures in one sequence. An empty password must show the
 * password hint, and a wrong password must show the server's error and leave no session. Back is
 * then pressed, and a menu key event is sent straight to the current activity so the log-out item
 * can be tapped and its confirmation appears.
 */
package com.calleren.myapp.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.calleren.myapp.appBase.LoginUserSession;

import org.junit.Test;

import standin.AppJob;

/** 登录页的错误：密码为空时的提示、密码错误时服务器的回复；登录页菜单的“退出登录”弹出退出确认 */
public class LoginErrorsJobTest extends AppJob {
	@Test
	public void emptyAndWrongPasswordShown() {
		seedUser("13900000812", "pass812", "小错");
		loginFromStart("13900000812", "");
		assertTrue(host.waitUntil(() -> host.screen().contains("请输入正确的密码"), 30000));
		host.type("view_user_login_pwd", "wrong812").tap("view_user_login_goto_login");
		assertTrue(host.screen(), host.waitUntil(() -> host.find("密码错误") != null, 30000));
		assertFalse(LoginUserSession.CheckUserLogin());
		host.back();
		// onKeyDown is called directly on the activity, and settle() lets the menu appear before
		// it is tapped.
		host.current().onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		host.settle();
		host.tap("退出登录");
		assertNotNull(host.screen(), host.waitFor("确定要退出吗？", 30000));
	}
}
