package com.calleren.myapp.jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.SSPeer;

/** 对方拒绝共享请求：请求方看到“对方拒绝了投屏请求” */
public class ShareScreenRefusedJobTest extends ShareCall {
	@Test
	public void refusedShare() throws Exception {
		inCall("13900001221", "13900001222");
		host.tap("ib_ext_control_bc");
		Map<String, Object> ev = peerEvent("shareScreen", 10000);
		assertNotNull("对方没有收到共享请求", ev);

		SSPeer viewer = new SSPeer((String) ev.get("tIp"), port(ev), "A-1-SS-Reject");
		assertTrue(host.screen(), host.waitUntil(() -> ShadowToast.showedToast("对方拒绝了投屏请求"), 10000));
		assertTrue("拒绝后中转没有断开", host.waitUntil(() -> viewer.m_disconnected, 5000));
	}
}
