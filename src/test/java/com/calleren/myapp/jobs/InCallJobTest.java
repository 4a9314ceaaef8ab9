/*
 * A seeded ImPeer plays the callee: the app dials it from the profile and the peer is stepped
 * through invite, response, ring and answer until the call timer runs. The test then toggles mute
 * and speaker and reads the state back from YLYService. It sends a gift and a screen GIF from the
 * call controls and checks that each reaches the peer as a ServerEvent with the expected type.
 */
package com.calleren.myapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.allebex.ulss.api.YLYService;
import com.calleren.myapp.appBase.LoginUserSession;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Map;

import standin.AppJob;
import standin.ImPeer;
import standin.backend.Store;

/** 通话中：静音、免提；送礼物（对方收到礼物与通知事件）；发屏显动图（作为通话事件送到对方） */
public class InCallJobTest extends AppJob {
	@Test
	public void muteSpeakerGiftGif() throws Exception {
		long peerId = seedUser("13900001401", "abc123", "小红");
		ImPeer peer = new ImPeer(peerId);
		registerFromStart("13900001402", "abc123", "小明");
		Store.SetMoney("13900001402", 100);
		host.tap("widgettview_tabbuttombar_contact").waitMs(3000);
		host.tap("小红").waitMs(2000).tap("ui_view_show_friend_call");
		// Each peer step waits for the matching signal from the app, so the invite, response,
		// ring, answer order is kept.
		assertNotNull(peer.Await("CallInvite", 5000, host));
		peer.Respond();
		assertNotNull(peer.Await("CallRing", 5000, host));
		peer.Answer();
		// A timer in hh:mm:ss form means the call is connected.
		assertTrue(host.screen(), host.waitUntil(() -> host.text("call_status_info").matches("\\d\\d:\\d\\d:\\d\\d"), 30000));

		YLYService ulss = YLYService.Companion.getInstance();
		host.tap("call_control_mute");
		// getMuteValue must read false after one tap and true after the second.
		assertFalse("静音后麦克风仍开着", ulss.getMuteValue());
		host.tap("call_control_mute");
		assertTrue(ulss.getMuteValue());
		host.tap("call_control_speaker");
		assertTrue("免提没有打开", ulss.getHandfreeValue());
		host.tap("call_control_speaker");
		assertFalse(ulss.getHandfreeValue());
		// Turning hands-free off while it is already off must leave it off; a toggle would switch
		// it on.
		ulss.setHandfree(false);
		assertFalse("再关一次免提，免提反而打开了", ulss.getHandfreeValue());

		host.tap("call_control_gift").waitMs(500);
		host.tapItem("widget_view_girft_list", 0).waitMs(2000);
		// The gift is recorded under the callee's phone number.
		assertEquals(1, Store.Gifts("13900001401").size());
		Map<String, String> ev = peer.Await("ServerEvent", 5000, host);
		assertNotNull("对方没有收到礼物事件", ev);
		// The Event entry is a JSON string whose type names the event.
		assertEquals("giveGift", new JSONObject(ev.get("Event")).getString("type"));

		host.tap("ext_control_choke").waitMs(500);
		host.tapItem("widget_view_girft_list", 0).waitMs(1000);
		ev = peer.Await("ServerEvent", 5000, host);
		assertNotNull("对方没有收到屏显事件", ev);
		// The screen GIF uses the same picker list as gifts and must reach the peer as a callBG
		// event.
		JSONObject bg = new JSONObject(ev.get("Event"));
		assertEquals("callBG", bg.getString("type"));
		// chokerid must be the caller's own session user id.
		assertEquals(String.valueOf(LoginUserSession.userId), bg.getString("chokerid"));
		assertFalse(bg.getString("avatar").isEmpty());
	}
}
