/*
 * Base class for screen-share tests. inCall seeds the peer, registers the app user, gives both
 * accounts 100 share credit and dials the peer from its detail page; the ImPeer responds and
 * answers, and inCall returns once the call timer runs. Subclasses call inCall first, because
 * m_peer, m_peerId and m_me are set there and peerEvent reads m_peer.
 */
package com.calleren.myapp.jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.calleren.myapp.appBase.LoginUserSession;
import com.google.gson.Gson;

import java.util.Map;

import standin.AppJob;
import standin.ImPeer;
import standin.backend.Store;

/** 屏幕共享的工作都在通话中：小明（应用）呼叫小红（测试里的另一个用户），小红接听；双方都有共享流量 */
abstract class ShareCall extends AppJob {
	protected ImPeer m_peer;
	protected long m_peerId, m_me;

	protected void inCall(String peerMobile, String myMobile) throws Exception {
		m_peerId = seedUser(peerMobile, "abc123", "小红");
		m_peer = new ImPeer(m_peerId);
		registerFromStart(myMobile, "abc123", "小明");
		m_me = Long.parseLong(LoginUserSession.getUserId());
		Store.SetSsCredit(myMobile, 100);
		Store.SetSsCredit(peerMobile, 100);
		host.tap("widgettview_tabbuttombar_contact").waitMs(3000);
		host.tap("小红").waitMs(2000).tap("ui_view_show_friend_call");
		assertNotNull("对方没有收到呼叫", m_peer.Await("CallInvite", 10000, host));
		m_peer.Respond();
		m_peer.Answer();
		assertTrue(host.screen(), host.waitUntil(() -> host.text("call_status_info").matches("00:00:0[1-9]"), 30000));
	}

	/** 对方收到的 type 服务器事件（tIp、tPort、serverRqId…）；没收到为 null */
	@SuppressWarnings("unchecked")
	protected Map<String, Object> peerEvent(String type, long ms) {
		// Each Await gets the time left before the deadline, at least 1 ms. Events of other types
		// are skipped, and an Await that returns null ends the search with null.
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			Map<String, String> m = m_peer.Await("ServerEvent", Math.max(1, end - System.currentTimeMillis()), host);
			if (m == null)
				return null;
			// Gson parses into a plain Map, so numbers arrive as Double; port() therefore reads
			// tPort through Number.
			Map<String, Object> ev = new Gson().fromJson(m.get("Event"), Map.class);
			if (type.equals(ev.get("type")))
				return ev;
		}
		return null;
	}

	protected static int port(Map<String, Object> ev) {
		return ((Number) ev.get("tPort")).intValue();
	}
}
