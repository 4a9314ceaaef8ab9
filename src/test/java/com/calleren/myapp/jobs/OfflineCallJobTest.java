/*
 * Calls a seeded user who has a push token but no connection to the call service. The peer's
 * ImPeer is created only after the call screen is up, so it can receive only a later invite. That
 * redial must arrive within 10 s; the peer then responds and rings, and the app shows the calling
 * status.
 */
package com.calleren.myapp.jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.calleren.myapp.appUi.activity.UiCallMain;

import org.junit.Test;

import standin.AppJob;
import standin.ImPeer;
import standin.backend.Store;

/** 呼叫不在呼叫服务上的用户：服务回 404，应用请后台推送唤醒对方，5 秒后重拨；对方上线后收到呼叫 */
public class OfflineCallJobTest extends AppJob {
	@Test
	public void pushThenRedial() throws Exception {
		long peerId = seedUser("13900001701", "abc123", "小红");
		Store.SetPushToken("13900001701", "push-13900001701");// 对方手机绑定了推送，但没连着呼叫服务
		registerFromStart("13900001702", "abc123", "小明");
		host.tap("widgettview_tabbuttombar_contact").waitMs(3000);
		host.tap("小红").waitMs(2000).tap("ui_view_show_friend_call").waitMs(1500);
		assertTrue(host.current() instanceof UiCallMain);
		// Creating the peer here, after dialling, makes the first attempt find the peer offline,
		// so the redial path is exercised.
		ImPeer peer = new ImPeer(peerId);// 被推送唤醒后上线
		assertNotNull("推送后没有重拨\n" + host.screen(), peer.Await("CallInvite", 10000, host));
		peer.Respond();
		assertNotNull(peer.Await("CallRing", 5000, host));
		assertTrue(host.screen(), host.waitUntil(() -> "正在呼叫…".equals(host.text("call_status_info")), 30000));
	}
}
