/*
 * Registers a user and stores one share log between that user and a second seeded user directly on
 * the server. The share log is then opened from the bottom bar, and the test waits until the
 * history list has at least one row.
 */
package com.calleren.myapp.jobs;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;

import standin.AppJob;
import standin.backend.Store;

/** 投屏记录：服务器上的一条投屏记录出现在列表中 */
public class ShareScreenLogJobTest extends AppJob {
	@Test
	public void logListed() throws Exception {
		registerFromStart("13900100061", "abc123", "投屏");
		seedUser("13900100062", "abc123", "对方");
		Store.SsLog("13900100061", "13900100062", 12);
		host.tap("widgettview_tabbuttombar_bottom_charge").tap("投屏记录");
		assertTrue(host.screen(), host.waitUntil(() -> ((ListView) host.find("ui_main_history_listview")).getCount() > 0, 30000));
	}
}
