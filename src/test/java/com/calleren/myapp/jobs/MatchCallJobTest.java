/*
 * Puts a peer in the match queue through the HTTP API while acting as that peer with as(peerId),
 * then switches back with as(0). A fresh user is registered in the app and starts matching from a
 * circle. The peer's ImPeer must receive a CallInvite marked as a match, then respond and answer;
 * after that the call timer runs and the matching page is no longer on top.
 */
package com.calleren.myapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.calleren.myapp.appNetwork.HttpInterfaceUri;
import com.calleren.myapp.appUi.activity.UiCallMain;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Map;

import standin.AppJob;
import standin.ImPeer;

/** 随机匹配：对方已在匹配队列里，我从圈子进入匹配，服务器的 matchOk 事件关掉匹配页、自动拨给对方，对方接听后通话 */
@Config(qualifiers = "w360dp-h640dp-xxhdpi")// 手机屏幕（圈子成员头像按屏宽算大小）
public class MatchCallJobTest extends AppJob {
	@Test
	public void matchStartsCall() throws Exception {
		long peerId = seedUser("13900001501", "abc123", "小红");
		ImPeer peer = new ImPeer(peerId);
		as(peerId);
		assertTrue(HttpInterfaceUri.matchStart().checkServerCmdStatus());
		as(0);
		registerFromStart("13900001502", "abc123", "小明");

		host.tap("情感倾诉").waitMs(2000);
		host.tap("ui_view_room_meet");
		assertTrue(host.screen(), host.waitUntil(() -> host.current() instanceof UiCallMain, 30000));
		Map<String, String> invite = peer.Await("CallInvite", 5000, host);
		assertNotNull("匹配后没有拨给对方", invite);
		// AttData is itself JSON; its match value "1" marks the invite as coming from matching.
		assertEquals("1", new JSONObject(invite.get("AttData")).getString("match"));
		peer.Respond();
		assertNotNull(peer.Await("CallRing", 5000, host));
		peer.Answer();
		// Once connected, the status text becomes an hh:mm:ss timer such as 00:00:03.
		assertTrue(host.screen(), host.waitUntil(() -> host.text("call_status_info").matches("\\d\\d:\\d\\d:\\d\\d"), 30000));
		// Only the first line of the screen dump is checked for the matching page's name.
		assertFalse("匹配页没有关闭", host.screen().split("\n")[0].contains("UiMatchIng"));
	}
}
