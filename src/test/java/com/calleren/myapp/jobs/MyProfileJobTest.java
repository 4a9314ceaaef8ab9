/*
 * Edits the nickname, signature and city through the profile card after registering, then saves
 * with the title button. The profile is read back from the server with getUserInfo, and all three
 * fields are compared.
 */
package com.calleren.myapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calleren.myapp.appDb.DB_MyUsers;
import com.calleren.myapp.appNetwork.server.ActionServerHelper;

import org.junit.Test;

import standin.AppJob;

/** 编辑我的资料：从“我的”点头像栏，改昵称、签名（签名页）、城市（城市选择，province.json），保存后服务器上是新资料 */
public class MyProfileJobTest extends AppJob {
	@Test
	public void editProfile() throws Exception {
		registerFromStart("13900100071", "abc123", "旧名字");
		host.tap("widgettview_tabbuttombar_bottom_more").tap("ui_tab_more_user_header_layout");
		host.type("ui_user_card_nickname", "新名字").tap("ui_user_card_sign_layout");
		host.type("widgetview_public_input_text", "今天很好").tap("setting_child_ok");
		assertEquals(host.screen(), "今天很好", host.text("ui_user_card_sign_text"));
		// Tapping 确定 in the city picker without choosing anything must give 北京市-北京市-东城区.
		host.tap("layout_address").tap("确定");
		assertEquals(host.screen(), "北京市-北京市-东城区", host.text("ui_user_card_address"));
		host.tap("view_title_default_button");
		assertTrue(host.screen(), host.waitUntil(() -> host.find("资料已保存") != null, 30000));
		DB_MyUsers.MyUsersInfo me = ActionServerHelper.getUserInfo();
		assertEquals("新名字", me.nickName);
		// The signature entered on the signature page is stored in the Tag1 field.
		assertEquals("今天很好", me.Tag1);
		assertEquals("北京市-北京市-东城区", me.city);
	}
}
