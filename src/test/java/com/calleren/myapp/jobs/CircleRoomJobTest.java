/*
 * A seeded user posts a question to circle 1 through HttpInterfaceUri. A freshly registered user
 * then checks that the hall shows one question and the room shows two members, and that tapping
 * the question and the other member opens the question detail and that member's profile.
 */
package com.calleren.myapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.GridView;

import com.calleren.myapp.R;
import com.calleren.myapp.appNetwork.HttpInterfaceUri;
import com.calleren.myapp.model.QuoraInfo;

import org.junit.Test;
import org.robolectric.annotation.Config;

import standin.AppJob;

/** 圈子大厅进“情感倾诉”：圈子里的成员与征集；点成员看详情，点征集看问题 */
@Config(qualifiers = "w360dp-h640dp-xxhdpi")// 手机屏幕（成员头像按屏宽减 420 像素算大小）
public class CircleRoomJobTest extends AppJob {
	@Test
	public void hallRoomMembersQuestions() throws Exception {
		long red = seedUser("13900001502", "abc123", "小红");
		as(red);
		QuoraInfo q = new QuoraInfo();
		q.mCircleId = 1;
		q.mUserId = String.valueOf(red);
		q.mContent = "失眠了，谁陪我聊聊？";
		assertTrue(HttpInterfaceUri.submitQuora(q).checkServerCmdStatus());
		as(0);

		registerFromStart("13900001501", "abc123", "小明");
		// The hall counter must show exactly the one question posted above.
		assertEquals("征集：1", host.text("widget_online_group_quoras"));
		host.tap("情感倾诉").waitMs(2000);
		assertEquals(host.screen(), "UiCircleRoom", host.current().getClass().getSimpleName());
		// The count comes from the grid adapter, so members whose cells are not laid out still
		// count.
		assertEquals("成员\n" + host.screen(), 2, ((GridView) host.find("ui_view_room_headpic")).getAdapter().getCount());
		assertNotNull("征集\n" + host.screen(), host.find("失眠了，谁陪我聊聊？"));

		host.tap("失眠了，谁陪我聊聊？").waitMs(1500);
		assertEquals(host.screen(), "UiQuoraDetail", host.current().getClass().getSimpleName());
		// A short pause after back so the room grid is on screen before its children are read.
		host.back().waitMs(300);
		((ViewGroup) host.find("ui_view_room_headpic")).getChildAt(1).findViewById(R.id.iv).performClick();
		// Clicking the member's image opens a popup, and its name entry leads to the profile,
		// which must be the seeded user's.
		host.tap("popup_tv_name").waitMs(1500);
		assertEquals(host.screen(), "UiShowFriend", host.current().getClass().getSimpleName());
		assertEquals("小红", host.text("ui_view_show_friend_nickname"));
	}
}
