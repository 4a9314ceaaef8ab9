/*
 * Checks that a server ssTimeout ends a running share but not the call. After a viewer connects
 * and the share button hides, the timeout must make the relay drop the viewer and bring the button
 * back. The status must still show an hh:mm:ss timer.
 */
package com.calleren.myapp.jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Map;

import standin.SSPeer;
import standin.callsvc.CallServer;

/** 共享中服务器发来 ssTimeout：通话界面结束共享（断开中转、投屏按钮回来），通话继续 */
public class ShareScreenTimeoutJobTest extends ShareCall {
	@Test
	public void timeoutEndsShare() throws Exception {
		inCall("13900001241", "13900001242");
		host.tap("ib_ext_control_bc");
		Map<String, Object> ev = peerEvent("shareScreen", 5000);
		assertNotNull("对方没有收到共享请求", ev);
		SSPeer viewer = new SSPeer((String) ev.get("tIp"), port(ev), "A-1-SS-Accept");
		assertTrue(host.waitUntil(() -> viewer.Count(1) > 0, 30000));
		// While sharing, the share button must be gone from the screen.
		assertTrue(host.screen(), host.find("ib_ext_control_bc") == null);

		// serverRqId is copied from the shareScreen event so the timeout names this very share.
		assertTrue(CallServer.sendServerEvent(String.valueOf(m_me), "{\"type\":\"ssTimeout\",\"serverRqId\":\"" + ev.get("serverRqId") + "\"}"));
		assertTrue("超时后中转没有断开", host.waitUntil(() -> viewer.m_disconnected, 30000));
		assertNotNull(host.screen(), host.find("ib_ext_control_bc"));
		assertTrue(host.text("call_status_info").matches("\\d\\d:\\d\\d:\\d\\d"));
	}
}
