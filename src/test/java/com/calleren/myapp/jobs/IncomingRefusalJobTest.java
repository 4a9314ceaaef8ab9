/*
 * Switches on one refusal rule at a time, first do not disturb, then no strangers, then
 * blacklisting the peer. After each, the peer calls in and must get 406 with no call screen. Each
 * setting is switched back off before the next, so every refusal is caused by the one rule under
 * test.
 */
package com.calleren.myapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.calleren.myapp.appBase.LoginUserSession;
import com.calleren.myapp.appUi.activity.UiCallMain;

import org.junit.Test;

import java.util.Map;

import standin.AppJob;
import standin.ImPeer;

/** 来电的拒接规则：免打扰、只接关注的人（对方是陌生人）、对方在黑名单里，来电都以 406 拒绝，不弹来电界面 */
public class IncomingRefusalJobTest extends AppJob {
	/**
	 * Kept as fields so assertRefused can place the same call for each rule.
	 */
	ImPeer m_peer;
	String m_att;

	@Test
	public void notDisturbNoStrangerBlacklistRefuse406() throws Exception {
		long peerId = seedUser("13900001301", "abc123", "小红");
		m_peer = new ImPeer(peerId);
		m_att = "{\"userId\":\"" + peerId + "\",\"match\":\"0\",\"nickName\":\"小红\",\"avatar\":\"\",\"callBG\":\"\"}";
		registerFromStart("13900001302", "abc123", "小明");

		host.tap("widgettview_tabbuttombar_more").tap("设置").waitMs(500);
		host.tap("ui_view_not_disturb_layout");
		assertRefused("免打扰");
		// Do not disturb is switched off again before the no-stranger rule is enabled.
		host.tap("ui_view_not_disturb_layout").tap("ui_view_no_stranger_layout");
		assertRefused("不接陌生人");
		// No-stranger is switched off before blacklisting, so only the blacklist can cause the
		// last refusal.
		host.tap("ui_view_no_stranger_layout").tap("view_title_back_button").waitMs(500);

		host.tap("widgettview_tabbuttombar_contact").waitMs(2000).tap("小红").waitMs(2000);
		host.tap("view_title_go_button").tap("加入黑名单").waitMs(1500);
		assertRefused("黑名单");
	}

	/**
	 * Calls the logged-in user and checks, when CallFail arrives, that no call screen is showing.
	 */
	void assertRefused(String rule) throws Exception {
		m_peer.Invite(LoginUserSession.userId, m_att);
		Map<String, String> fail = m_peer.Await("CallFail", 5000, host);
		assertNotNull(rule + "：来电没有被拒绝\n" + host.screen(), fail);
		assertEquals(rule, "406", fail.get("Scode"));
		assertFalse(rule, host.current() instanceof UiCallMain);
	}
}
