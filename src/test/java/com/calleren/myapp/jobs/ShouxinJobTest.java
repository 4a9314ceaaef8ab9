/*
 * Checks received gifts: after a gift from another user is stored, the gifts page must show the
 * withdrawable income and a non-empty gift list.
 */
package com.calleren.myapp.jobs;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;

import standin.AppJob;
import standin.backend.Store;

/** 收到的礼物：别人送的礼物出现在收益里（可提现收益为礼物价的一半）与列表中 */
public class ShouxinJobTest extends AppJob {
	@Test
	public void giftShowsInIncome() throws Exception {
		registerFromStart("13900100011", "abc123", "收礼人");
		seedUser("13900100012", "abc123", "送礼人");
		Store.SetMoney("13900100012", 50);
		Store.Gift("13900100012", "13900100011", 4);
		host.tap("widgettview_tabbuttombar_bottom_charge").tap("收到的礼物");
		// Gift 4 costs 19.9 and the receiver gets half, so the income reads 9.95.
		assertTrue(host.screen(), host.waitUntil(() -> String.valueOf(host.text("shouxin_profit")).contains("9.95"), 30000));
		assertTrue(host.screen(), host.waitUntil(() -> ((ListView) host.find("shouxin_gift_list")).getCount() > 0, 30000));
	}
}
