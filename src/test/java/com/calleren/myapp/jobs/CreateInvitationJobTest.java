/*
 * Registers a user, opens a seeded user's profile, writes a message, selects spinner position 5
 * (no gift), records a voice note by holding the talk button, and sends. It then reads the
 * invitation list from the server and checks the invitee, the message and that audio was attached.
 */
package com.calleren.myapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import com.calleren.myapp.appBase.LoginUserSession;
import com.calleren.myapp.appNetwork.HttpInterfaceUri;

import org.json.JSONObject;
import org.junit.Test;

import standin.AppJob;

/** 从用户详情约聊：写留言、按住录一段语音，发出邀约；服务器收到带语音的邀约 */
public class CreateInvitationJobTest extends AppJob {
	@Test
	public void inviteWithVoiceNote() throws Exception {
		// 小红没有签名也没有头像
		long red = seedUser("13900001902", "abc123", "小红");

		registerFromStart("13900001901", "abc123", "小明");
		host.tap("widgettview_tabbuttombar_contact").waitMs(2000);
		host.tap("小红").waitMs(2000).tap("ui_view_show_friend_invite").waitMs(1500);
		host.type("et_word", "晚上一起聊聊电影");
		((Spinner) host.find("spinner_gift")).setSelection(5);// 不送手信
		View talk = host.find("bt_invitation_ptr");
		// The down and up events are dispatched straight to the button to simulate pressing and
		// holding it; the 2.5 s between them gives a recording with positive length.
		talk.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
		host.waitMs(2500);
		talk.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
		// The pause lets the recording finish before the send button is tapped.
		host.waitMs(300).tap("view_title_default_button").waitMs(2500);

		// Entry 0 is taken as this invitation because it is the only one this user has sent.
		JSONObject ir = HttpInterfaceUri.getInvitationList(String.valueOf(LoginUserSession.userId)).getServerJsonInfo()
				.getJSONArray("invitationlist").getJSONObject(0);
		assertEquals(String.valueOf(red), ir.getString("inviteeId"));
		assertEquals("晚上一起聊聊电影", ir.getString("message"));
		assertTrue(ir.getInt("audiolasting") > 0);
		assertTrue(ir.getString("audio").length() > 0);
	}
}
