package com.calleren.myapp.jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.calleren.myapp.appUi.activity.UiCallMain;

import org.junit.Test;

import java.util.Map;

import standin.SSPeer;

/** 共享中关掉共享开关：对方收到停止，不再有画面；挂断电话：共享结束，中转断开对方 */
public class ShareScreenStopJobTest extends ShareCall {
	@Test
	public void stopThenFinish() throws Exception {
		inCall("13900001231", "13900001232");
		host.tap("ib_ext_control_bc");
		Map<String, Object> ev = peerEvent("shareScreen", 10000);
		assertNotNull("对方没有收到共享请求", ev);
		SSPeer viewer = new SSPeer((String) ev.get("tIp"), port(ev), "A-1-SS-Accept");
		assertTrue(host.waitUntil(() -> viewer.Count(1) > 0, 15000));

		host.tap("call_bc_switch_on");
		assertNotNull("对方没有收到停止", peerEvent("ssStop", 10000));
		host.waitMs(1500);
		int frames = viewer.Count(1);
		host.waitMs(1500);
		assertTrue("停止后还有画面", viewer.Count(1) == frames);

		host.tap("call_control_hangup");
		assertTrue("挂断后中转没有断开对方", host.waitUntil(() -> viewer.m_disconnected, 10000));
		assertTrue(host.waitUntil(() -> !(host.current() instanceof UiCallMain), 3000));
	}
}
