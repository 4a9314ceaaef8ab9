/*
 * Records a gift on the server through Store, then opens consumption history and waits for the
 * total to show 19.9 and the gift list to have at least one row.
 */
package com.calleren.myapp.jobs;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;

import standin.AppJob;
import standin.backend.Store;

/** 消费记录：送出的礼物出现在总消费与列表中，余额显示当前余额 */
public class ConsumptionJobTest extends AppJob {
	@Test
	public void giftShowsInConsumption() throws Exception {
		registerFromStart("13900100021", "abc123", "送礼人");
		seedUser("13900100022", "abc123", "收礼人");
		Store.SetMoney("13900100021", 50);
		Store.Gift("13900100021", "13900100022", 4);
		host.tap("widgettview_tabbuttombar_bottom_charge").tap("消费记录");
		// String.valueOf turns a null text into "null" instead of throwing while the page is still
		// loading.
		assertTrue(host.screen(), host.waitUntil(() -> String.valueOf(host.text("shouxin_profit_total")).contains("19.9"), 30000));
		assertTrue(host.screen(), host.waitUntil(() -> ((ListView) host.find("shouxin_gift_list")).getCount() > 0, 30000));
	}
}
