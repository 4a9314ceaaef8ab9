/*
 * Checks the user detail menu and the blacklist page. Reporting must add one report on the server,
 * and blocking twice must leave one local blacklist row. The blacklist page must list that user
 * and, after confirmation, clear both the table and its list.
 */
package com.calleren.myapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.ListView;

import com.calleren.myapp.appDb.DB_BlackList;

import org.junit.Test;

import standin.AppJob;
import standin.backend.Store;

/** 用户详情的菜单：举报到服务器，加入黑名单；黑名单页列出并清空 */
public class UserBlockJobTest extends AppJob {
	@Test
	public void reportBlockThenClearBlacklist() throws Exception {
		seedUser("13900001302", "abc123", "小红");
		registerFromStart("13900001301", "abc123", "小明");
		host.tap("widgettview_tabbuttombar_contact").waitMs(2000);
		host.tap("小红").waitMs(2000);

		host.tap("view_title_go_button").tap("举报").tap("色情低俗").waitMs(1500);
		assertEquals(1, Store.Reports());

		host.tap("view_title_go_button").tap("加入黑名单").waitMs(1500);
		host.tap("view_title_go_button").tap("加入黑名单").waitMs(1500);// 再拉黑一次，黑名单里仍只有一条
		assertEquals(1, DB_BlackList.getSize());

		host.tap("view_title_back_button").tap("widgettview_tabbuttombar_charge").tap("黑名单").waitMs(500);
		assertNotNull("黑名单\n" + host.screen(), host.find("小红"));
		// The adapter count, not only the found row, proves there is exactly one entry.
		assertEquals(1, ((ListView) host.find("ui_black_list_view")).getAdapter().getCount());
		// The title's go button asks for confirmation, and OK clears the list.
		host.tap("view_title_go_button").tap("widgetiew_dialogs_dialogs_button_ok").waitMs(300);
		assertEquals(0, DB_BlackList.getSize());
		assertEquals(0, ((ListView) host.find("ui_black_list_view")).getAdapter().getCount());
	}
}
