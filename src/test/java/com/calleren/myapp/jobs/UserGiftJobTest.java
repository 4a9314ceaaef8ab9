/*
 * Checks the gift and invite buttons on a user's detail page. The viewer starts with 10, sends the
 * gift at position 2 of the list, and then opens the invitation screen.
 */
package com.calleren.myapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.calleren.myapp.appNetwork.server.UserInfoServerHelper;

import org.junit.Test;

import standin.AppJob;
import standin.backend.Store;

/** 用户详情：送礼物（扣余额，对方收到）；约聊打开创建邀约 */
public class UserGiftJobTest extends AppJob {
	@Test
	public void sendGiftThenInvite() throws Exception {
		long red = seedUser("13900001402", "abc123", "小红");
		as(red);
		assertTrue((Boolean) UserInfoServerHelper.updateUserInfoHeader(photo().getPath(), red).getSender());
		as(0);
		registerFromStart("13900001401", "abc123", "小明");
		Store.SetMoney("13900001401", 10);
		host.tap("widgettview_tabbuttombar_contact").waitMs(2000);
		host.tap("小红").waitMs(2000);

		host.tap("ui_view_show_friend_gift").waitMs(300).tapItem("widget_view_girft_list", 2).waitMs(1500);
		// Position 2 must be gift id 3, which costs 2.9, so 10 drops to 7.1 and the receiver's
		// gifts hold just 3.
		assertEquals(7.1, Store.Money("13900001401"), 0.001);
		assertEquals("[3]", Store.Gifts("13900001402").toString());

		host.tap("ui_view_show_friend_invite").waitMs(1500);
		assertEquals(host.screen(), "UiCreateInvitation", host.current().getClass().getSimpleName());
	}
}
