/*
 * The peer plays the caller: it invites, waits for the app's response and rings. The test answers
 * on UiCallMain, checks the timer passes two seconds and has the peer hang up. A second invite is
 * declined with the hangup button, and the peer must get CallFail with code 487 while the call
 * screen closes.
 */
package com.calleren.myapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.calleren.myapp.appUi.activity.UiCallMain;

import org.junit.Test;

import java.util.Map;

import standin.AppJob;
import standin.ImPeer;

/** 来电：服务启动来电界面，接听后计时、对方挂断后界面关闭；再来一次，拒接，主叫收到 487 */
public class IncomingCallJobTest extends AppJob {
	@Test
	public void answerThenRefuse() throws Exception {
		long peerId = seedUser("13900001201", "abc123", "小红");
		ImPeer peer = new ImPeer(peerId);
		registerFromStart("13900001202", "abc123", "小明");
		long me = com.calleren.myapp.appBase.LoginUserSession.userId;
		// Attachment describing the caller with empty avatar and background, reused for both
		// calls.
		String att = "{\"userId\":\"" + peerId + "\",\"match\":\"0\",\"nickName\":\"小红\",\"avatar\":\"\",\"callBG\":\"\"}";

		peer.Invite(me, att);
		assertNotNull("被叫没有回应", peer.Await("CallResponse", 5000, host));
		peer.Ring();
		assertTrue(host.screen(), host.waitUntil(() -> host.current() instanceof UiCallMain && host.find("call_control_answer") != null, 30000));
		host.tap("call_control_answer");
		assertNotNull("主叫没有收到接听", peer.Await("CallAnswer", 5000, host));
		// 00:00:0[2-9] means at least two seconds counted, so the timer is running and not only
		// shown.
		assertTrue(host.screen(), host.waitUntil(() -> host.text("call_status_info").matches("00:00:0[2-9]"), 30000));
		peer.Bye();
		// The call screen closing is what shows the hang-up was handled.
		assertTrue(host.screen(), host.waitUntil(() -> !(host.current() instanceof UiCallMain), 30000));

		peer.Invite(me, att);
		assertNotNull(peer.Await("CallResponse", 5000, host));
		peer.Ring();
		// The answer button being present marks the ringing screen as ready before it is declined.
		assertTrue(host.waitUntil(() -> host.find("call_control_answer") != null, 30000));
		host.tap("call_control_hangup");
		Map<String, String> fail = peer.Await("CallFail", 5000, host);
		assertNotNull("主叫没有收到拒接", fail);
		assertEquals("487", fail.get("Scode"));
		assertTrue(host.waitUntil(() -> !(host.current() instanceof UiCallMain), 30000));
	}
}
