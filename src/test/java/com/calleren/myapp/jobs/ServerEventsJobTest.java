/*
 * Pushes server events to the registered app user through CallServer.sendServerEvent and checks
 * each screen's reaction. An invitation with serverIrId 77 must appear in the invitation list with
 * an accept button, and an invComplete for the same id must remove that button. The peer then
 * calls the app (Invite, Await CallResponse, Ring), the app answers, and a giveGift event must
 * show the gift notice. Last, the peer sends a callBG event wrapped in an endpoint event, and the
 * choke button must change from visible to invisible.
 */
package com.calleren.myapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.calleren.myapp.R;
import com.calleren.myapp.appBase.LoginUserSession;
import com.platform.codes.libs.DateTimerUtil;

import org.json.JSONObject;
import org.junit.Test;

import standin.AppJob;
import standin.ImPeer;
import standin.callsvc.CallServer;

/**
 * 服务器事件到达各自的界面：邀约（invitation）出现在邀约列表、完成（invComplete）后不能再接；
 * 通话中对方送的礼物（giveGift）提示在通话界面，对方发来的屏显（callBG，经对方的 sendEpEvent）藏起屏显按钮。
 * （matchOk 见 MatchCallJobTest，投屏事件见 ShareScreen*JobTest）
 */
public class ServerEventsJobTest extends AppJob {
	@Test
	public void eventsReachTheirScreens() throws Exception {
		long peerId = seedUser("13900001601", "abc123", "小红");
		ImPeer peer = new ImPeer(peerId);
		registerFromStart("13900001602", "abc123", "小明");
		String me = LoginUserSession.getUserId();

		host.tap("widgettview_tabbuttombar_charge").tap("邀约").waitMs(1000);
		// The invitation JSON is built by hand; serverIrId 77 is the key the later invComplete
		// event uses.
		assertTrue(CallServer.sendServerEvent(me, "{\"type\":\"invitation\",\"userId\":" + peerId + ",\"serverIrId\":77,\"audioLasting\":0,"
				+ "\"audio\":\"\",\"nickName\":\"小红\",\"cCredit\":3,\"cTime\":\"" + DateTimerUtil.GetFormatDateTime() + "\",\"giftId\":0,"
				+ "\"message\":\"晚上聊聊\",\"minTime\":0,\"subject\":\"聊天\"}"));
		// The list row shows the subject and the message joined by a colon and four spaces.
		assertTrue(host.screen(), host.waitUntil(() -> host.find("聊天:    晚上聊聊") != null, 30000));
		// Incoming invitations show the sender's name after the arrow "<- ".
		assertEquals("<- 小红", host.text("invitation_item_nickname"));
		assertNotNull("新邀约可以接", host.find("invitation_item_accept"));
		assertTrue(CallServer.sendServerEvent(me, "{\"type\":\"invComplete\",\"serverIrId\":77,\"startTime\":\"\",\"stopTime\":\"\",\"status\":5,\"giftStatus\":0}"));
		assertTrue("完成的邀约不能再接\n" + host.screen(), host.waitUntil(() -> host.find("invitation_item_accept") == null, 30000));
		host.tap("view_title_back_button");

		// This AttData is for the peer's incoming call; match "0" marks an ordinary call rather
		// than a matched one.
		String att = "{\"userId\":\"" + peerId + "\",\"match\":\"0\",\"nickName\":\"小红\",\"avatar\":\"\",\"callBG\":\"\"}";
		peer.Invite(Long.parseLong(me), att);
		assertNotNull(peer.Await("CallResponse", 5000, host));
		peer.Ring();
		assertTrue(host.screen(), host.waitUntil(() -> host.find("call_control_answer") != null, 30000));
		host.tap("call_control_answer");
		assertNotNull(peer.Await("CallAnswer", 5000, host));

		assertTrue(CallServer.sendServerEvent(me, "{\"type\":\"giveGift\",\"userId\":" + peerId + ",\"giftId\":1,\"nickName\":\"小红\"}"));
		assertTrue(host.screen(), host.waitUntil(() -> host.screen().contains("对方送给您一个"), 30000));

		assertEquals(View.VISIBLE, host.current().findViewById(R.id.ext_control_choke).getVisibility());
		// The avatar URL is built from the calleren.server system property.
		String bg = "{\"type\":\"callBG\",\"chokerid\":\"" + peerId + "\",\"chokeeid\":\"" + me + "\",\"avatar\":\"" + System.getProperty("calleren.server") + "/uploads/520.gif\"}";
		// 与 DialogGif 发的封套相同：{CallId, ClientId: 对方, Event: 事件的 JSON 文本}
		peer.Event(peerId, new JSONObject().put("CallId", peer.m_callId).put("ClientId", me).put("Event", bg).toString());
		// Visibility is read on the current activity, which must still be the call screen.
		assertTrue("对方的屏显没有到达通话界面", host.waitUntil(() -> host.current().findViewById(R.id.ext_control_choke).getVisibility() == View.INVISIBLE, 30000));
	}
}
