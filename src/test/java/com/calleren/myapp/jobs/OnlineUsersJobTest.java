/*
 * Prepares two other users and, acting as 小红 through the API, gives only her a signature and an
 * avatar. The app user is then registered and walks the online tab: the online column lists both
 * users, and the recommended column lists only the one with an avatar. The test follows 小红 from
 * her detail page, unfollows her with a long press in the follow column, and finally searches by
 * her numeric id and opens her detail page.
 */
package com.calleren.myapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.calleren.myapp.appDb.DB_FollowedList;
import com.calleren.myapp.appDb.DB_MyUsers;
import com.calleren.myapp.appNetwork.server.UserInfoServerHelper;

import org.junit.Test;

import standin.AppJob;

/** 在线页：在线、推荐、关注三栏；关注的人长按取消关注；按 id 搜索用户并打开详情 */
public class OnlineUsersJobTest extends AppJob {
	@Test
	public void browseUnfollowSearch() throws Exception {
		long red = seedUser("13900001702", "abc123", "小红");
		seedUser("13900001703", "abc123", "小刚");
		as(red);
		DB_MyUsers.MyUsersInfo sign = new DB_MyUsers.MyUsersInfo();
		sign.Tag1 = "爱唱歌";
		// For these upload calls, getSender holds a Boolean success flag.
		assertTrue((Boolean) UserInfoServerHelper.upLoadUserInfo(sign).getSender());
		assertTrue((Boolean) UserInfoServerHelper.updateUserInfoHeader(photo().getPath(), red).getSender());
		as(0);

		registerFromStart("13900001701", "abc123", "小明");
		host.tap("widgettview_tabbuttombar_contact").waitMs(2000);
		ListView list = (ListView) host.find("ui_online_listview");
		assertEquals("在线\n" + host.screen(), 2, list.getAdapter().getCount());
		host.tap("推荐").waitMs(2000);
		// 推荐的是有头像的人：只有小红
		assertEquals("推荐\n" + host.screen(), 1, list.getAdapter().getCount());
		assertNotNull(host.find("小红"));

		// 关注小红，关注栏里有她；长按取消关注
		host.tap("小红").waitMs(2000).tap("ui_view_show_friend_follow").tap("view_title_back_button").waitMs(500);
		host.tap("关注").waitMs(500);
		assertEquals("关注\n" + host.screen(), 1, list.getAdapter().getCount());
		// The long-click listener is invoked directly with the first visible row at position 0.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		host.tap("widgetiew_dialogs_dialogs_button_ok");
		// Unfollowing must clear both the local followed table and the list shown.
		assertFalse(DB_FollowedList.isFollowedById(red));
		assertEquals(0, list.getAdapter().getCount());

		// 按 id 搜索
		host.tap("view_title_switch").waitMs(500);
		// The search field takes the raw numeric user id as text.
		host.type("view_title_search_text", String.valueOf(red)).tap("view_title_search").waitMs(2000);
		host.tap("小红").waitMs(2000);
		assertEquals(host.screen(), "UiShowFriend", host.current().getClass().getSimpleName());
		assertEquals("小红", host.text("ui_view_show_friend_nickname"));
	}
}
