/*
 * Checks the user detail screen end to end. Server calls first give one seeded user a sign, a
 * header photo and an album picture, a gift from a second user, and a reply to that user's
 * question in circle 1. The registered user then follows the second user and opens the first
 * user's profile. Nickname, number, sign, album, gift, circle and reply tabs are checked, a remark
 * is set and an album photo is opened.
 */
package com.calleren.myapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import com.calleren.myapp.appDb.DB_FollowedList;
import com.calleren.myapp.appDb.DB_MarkList;
import com.calleren.myapp.appDb.DB_MyUsers;
import com.calleren.myapp.appNetwork.server.UserInfoServerHelper;
import com.calleren.myapp.appNetwork.HttpInterfaceUri;
import com.calleren.myapp.model.QuoraInfo;

import org.junit.Test;

import standin.AppJob;
import standin.backend.Store;

/** 用户详情：关注、资料、相册（点开看照片）、礼物/圈子/应答三栏、改备注 */
public class UserDetailJobTest extends AppJob {
	@Test
	public void profileTabsFollowRemark() throws Exception {
		long red = seedUser("13900001202", "abc123", "小红");
		long gang = seedUser("13900001203", "abc123", "小刚");
		// 小红有签名和一张照片，收到小刚的一个礼物，回答过小刚在“情感倾诉”里的问题
		as(red);
		DB_MyUsers.MyUsersInfo sign = new DB_MyUsers.MyUsersInfo();
		sign.Tag1 = "爱唱歌";
		// getSender holds the success flag as a Boolean here, hence the cast.
		assertTrue((Boolean) UserInfoServerHelper.upLoadUserInfo(sign).getSender());
		// The header photo and the album picture are uploaded from the same file.
		assertTrue((Boolean) UserInfoServerHelper.updateUserInfoHeader(photo().getPath(), red).getSender());
		assertTrue(HttpInterfaceUri.uploadUserPict(photo().getPath()).checkServerCmdStatus());
		as(gang);
		// A balance of 10 is enough to pay for gift 3.
		Store.SetMoney("13900001203", 10);
		assertTrue(HttpInterfaceUri.sendGift(red, 3).checkServerCmdStatus());
		QuoraInfo q = new QuoraInfo();
		q.mCircleId = 1;
		q.mUserId = String.valueOf(gang);
		q.mContent = "谁会弹吉他？";
		assertTrue(HttpInterfaceUri.submitQuora(q).checkServerCmdStatus());
		// The first entry of the list returned for circle 1 is taken as the question just posted.
		long qid = HttpInterfaceUri.getCircleQuora(1, 0, 40).getServerJsonInfo().getJSONArray("quoralist").getJSONObject(0).getLong("id");
		as(red);
		assertTrue(HttpInterfaceUri.sendQuoraReply(1, qid, String.valueOf(red), 12, photo().getPath(), "0").checkServerCmdStatus());
		as(0);

		registerFromStart("13900001201", "abc123", "小明");
		host.tap("widgettview_tabbuttombar_contact").waitMs(2000);
		// 关注没有签名也没有头像的小刚
		host.tap("小刚").waitMs(3000).tap("ui_view_show_friend_follow");
		// Following must be recorded in the local followed table and shown on the button.
		assertTrue(DB_FollowedList.isFollowedById(gang));
		assertEquals("已关注", host.text("ui_view_show_friend_follow"));
		host.back().tap("小红").waitMs(3000);
		assertEquals(host.screen(), "小红", host.text("ui_view_show_friend_nickname"));
		assertEquals(String.valueOf(red), host.text("ui_view_show_friend_num"));
		assertEquals("爱唱歌", host.text("ui_view_show_friend_sign"));
		assertNotNull("相册\n" + host.screen(), host.find("ui_view_show_friend_album"));
		assertNotNull("礼物栏\n" + host.screen(), host.find("蓝色妖姬"));
		host.tap("圈子").waitMs(300);
		// One circle and one reply are expected, both coming from the seeded reply in circle 1.
		assertEquals("圈子栏\n" + host.screen(), 1, ((GridView) host.find("ui_view_show_friend_tab_list")).getAdapter().getCount());
		host.tap("应答").waitMs(300);
		assertEquals("应答栏\n" + host.screen(), 1, ((GridView) host.find("ui_view_show_friend_tab_list")).getAdapter().getCount());

		host.tap("ui_view_show_friend_more").tap("修改备注").waitMs(300);
		// The remark field is found by its current text, the nickname, and then confirmed.
		host.type("小红", "红红").tap("确定");
		assertEquals("红红", host.text("ui_view_show_friend_nickname"));
		// The remark must replace the shown nickname and be stored locally under the user id.
		assertEquals("红红", DB_MarkList.getMarkByYlId(red));

		// 相册：点照片看大图
		host.tapItem("widgetview_my_simple_gallery_list", 0).waitMs(1500);
		assertEquals(host.screen(), "UiShowImage", host.current().getClass().getSimpleName());
	}
}
