/*
 * Checks buying screen-share traffic from the More tab: the status first reads not subscribed,
 * then the 100M option is subscribed, and both the screen and the server store must show it.
 */
package com.calleren.myapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import standin.AppJob;
import standin.backend.Store;

/** 投屏流量：未开通；买 100M（0.5 元），服务器记下流量，界面显示剩余流量 */
public class ShareScreenTrafficJobTest extends AppJob {
	@Test
	public void buyTraffic() throws Exception {
		registerFromStart("13900100051", "abc123", "投屏");
		Store.SetMoney("13900100051", 10);
		host.tap("widgettview_tabbuttombar_bottom_more").tap("我的投屏流量");
		assertTrue(host.screen(), host.waitUntil(() -> "未开通".equals(host.text("tv_cloud_storage_status")), 30000));
		host.tap("100M").tap("bt_cloud_storage_subscribe");
		assertTrue(host.screen(), host.waitUntil(() -> String.valueOf(host.text("tv_cloud_storage_status")).contains("100M"), 30000));
		assertEquals(100, Store.SsCredit("13900100051"));
		// The balance was set to 10, so paying 0.5 leaves 9.5; the delta allows float rounding.
		assertEquals(9.5, Store.Money("13900100051"), 0.001);
	}
}
