/*
 * After login, the main screen pops a system notice whose body must start with the welcome text.
 * Once it is dismissed, four bottom-bar buttons are tapped in turn, and a view belonging to each
 * tab is looked up to prove the switch happened.
 */
package com.calleren.myapp.jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import standin.AppJob;

/** 主界面：登录后弹出后台的系统公告；底栏切换四个页面（圈子、在线、发现、我的） */
public class MainShellJobTest extends AppJob {
	@Test
	public void systemTipAndFourTabs() {
		seedUser("13900000813", "pass813", "小壳");
		loginFromStart("13900000813", "pass813");
		// 进了主界面，1.5 秒后弹出公告
		assertNotNull(host.screen(), host.waitFor("widgetview_dialogs_systemtip_body", 60000));
		assertTrue(host.text("widgetview_dialogs_systemtip_body").startsWith("欢迎使用"));
		host.tap("widgetview_dialogs_systemtip_ok");
		// Only 1 s is allowed here because the shell was already on screen when the notice
		// appeared.
		assertTrue(host.screen(), loggedIn(1000));
		host.tap("widgettview_tabbuttombar_contact");
		assertNotNull(host.screen(), host.find("view_title_tab"));
		host.tap("widgettview_tabbuttombar_charge");
		assertNotNull(host.screen(), host.find("ui_tab_discovery_list_one"));
		host.tap("widgettview_tabbuttombar_more");
		assertNotNull(host.screen(), host.find("ui_tab_more_list_one"));
		host.tap("widgettview_tabbuttombar_call");
		assertNotNull(host.screen(), host.find("view_title_search_text"));
	}
}
