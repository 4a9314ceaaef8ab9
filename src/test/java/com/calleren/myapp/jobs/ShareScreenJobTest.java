package com.calleren.myapp.jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.SSPeer;

/** 通话中请求向对方共享屏幕，对方接受：录屏授权后，画面与声音经中转到达对方 */
public class ShareScreenJobTest extends ShareCall {
	@Test
	public void requestAcceptedAndFramesReachPeer() throws Exception {
		inCall("13900001201", "13900001202");
		host.tap("ib_ext_control_bc");
		assertTrue(host.waitUntil(() -> ShadowToast.showedToast("已发送投屏请求"), 10000));
		Map<String, Object> ev = peerEvent("shareScreen", 10000);
		assertNotNull("对方没有收到共享请求", ev);

		SSPeer viewer = new SSPeer((String) ev.get("tIp"), port(ev), "A-1-SS-Accept");
		assertTrue("对方没有收到画面与声音", host.waitUntil(() -> viewer.Count(1) > 0 && viewer.Count(2) > 0, 15000));
	}
}
