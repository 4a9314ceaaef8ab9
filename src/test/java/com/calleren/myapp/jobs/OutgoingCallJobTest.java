/*
 * Dials a seeded peer from the user detail page and follows the call handshake with the ImPeer:
 * invite, response, ring, answer. After at least two seconds of talk the app hangs up, and the
 * peer must get CallBye. The call record must then show the peer's name and a length in seconds
 * before it is cleared.
 */
package com.calleren.myapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calleren.myapp.appUi.activity.UiCallMain;

import org.junit.Test;

import standin.AppJob;
import standin.ImPeer;

/** 从用户详情呼叫对方：连接、振铃、对方接听后计时、挂断；通话记录里出现这次通话，并能清空 */
public class OutgoingCallJobTest extends AppJob {
	@Test
	public void callFromDetailThenRecord() throws Exception {
		long peerId = seedUser("13900001101", "abc123", "小红");
		ImPeer peer = new ImPeer(peerId);
		registerFromStart("13900001102", "abc123", "小明");
		host.tap("widgettview_tabbuttombar_contact").waitMs(3000);
		host.tap("小红").waitMs(2000).tap("ui_view_show_friend_call");
		assertTrue(host.current() instanceof UiCallMain);

		assertNotNull("对方没有收到呼叫", peer.Await("CallInvite", 5000, host));
		peer.Respond();
		assertNotNull(peer.Await("CallRing", 5000, host));
		// After the peer rings, the status shows 正在呼叫… until the answer arrives.
		assertTrue(host.screen(), host.waitUntil(() -> "正在呼叫…".equals(host.text("call_status_info")), 30000));
		peer.Answer();
		// The pattern 00:00:0[2-9] waits until 2 to 9 seconds of talk have passed before hanging
		// up.
		assertTrue(host.screen(), host.waitUntil(() -> host.text("call_status_info").matches("00:00:0[2-9]"), 30000));

		host.tap("call_control_hangup");
		assertNotNull("对方没有收到挂断", peer.Await("CallBye", 5000, host));
		assertTrue(host.waitUntil(() -> !(host.current() instanceof UiCallMain), 30000));

		host.tap("view_title_back_button").tap("widgettview_tabbuttombar_charge").tap("通话记录").waitMs(2000);
		assertEquals("小红", host.text("widgetview_adpater_calllist_name"));
		assertTrue(host.text("widgetview_adpater_calllist_length"), host.text("widgetview_adpater_calllist_length").matches("通话\\d+秒"));
		// The title go button clears the records after the confirm dialog, so no name view may
		// remain.
		host.tap("view_title_go_button").tap("widgetiew_dialogs_dialogs_button_ok").waitMs(1000);
		assertNull(host.screen(), host.find("widgetview_adpater_calllist_name"));
	}
}
