/*
 * Runs in two phases. First a zip holding a blacklist CSV is placed as the user's cloud backup,
 * and login must download, unpack and restore both blocked ids into DB_BlackList. Then the user
 * follows someone with a comma in the nickname and no signature, subscribes so the app uploads a
 * fresh backup, logs out, republishes that upload, and logs back in expecting the follow list to
 * come back unchanged.
 */
package com.calleren.myapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;


import com.calleren.myapp.appDb.DB_BlackList;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.AppJob;
import standin.backend.Store;

/**
 * 云备份恢复：云端有一份带黑名单的备份，在新装的应用上登录，登录时下载、解包并恢复到本地；
 * 再关注一个没有签名、昵称里有逗号的人，开通云存储（应用打包上传），换机登录后关注栏照原样恢复
 */
public class CloudRestoreJobTest extends AppJob {
	@Test
	public void restoreAtLogin() throws Exception {
		seedUser("13900100151", "abc123", "恢复");
		seedUser("13900100152", "abc123", "小,刚");// 没有签名，也没有头像，昵称里有逗号
		// 备份包：黑名单的 CSV（应用 DB_BlackList.packData 导出的格式），打成 zip；新装的应用本地没有它
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			out.putNextEntry(new ZipEntry("blts.csv"));
			// The second row's name holds an unquoted comma, giving six fields against five
			// headers; restoring 88889 as well shows the import still reads that row.
			out.write("ID,USERID,NAME,IMGURL,TICK\n1,88888,骚扰者,http://127.0.0.1/uploads/1,1700000000\n2,88889,骚,扰者,http://127.0.0.1/uploads/2,1700000000\n".getBytes(StandardCharsets.UTF_8));
		}
		// Stored before the first login, so the restore must happen as part of logging in.
		Store.Backup("13900100151", zip.toByteArray());
		loginFromStart("13900100151", "abc123");
		assertTrue(host.screen(), loggedIn(60000));
		assertTrue(host.waitUntil(() -> DB_BlackList.isInBlackList(88888L), 30000));
		assertTrue(host.waitUntil(() -> DB_BlackList.isInBlackList(88889L), 30000));

		host.tap("widgettview_tabbuttombar_contact").waitMs(2000);
		host.tap("小,刚").waitMs(3000).tap("ui_view_show_friend_follow").back();
		// A balance of 20 is enough to pay for the 30-day plan.
		Store.SetMoney("13900100151", 20);
		// The current backup file name is kept so the wait below can detect that subscribing
		// produced a new upload.
		String restored = Store.RdbFile("13900100151");
		host.tap("widgettview_tabbuttombar_bottom_more").tap("我的云存储").waitMs(1500).tap("30天").tap("bt_cloud_storage_subscribe");
		assertTrue(host.screen(), host.waitUntil(() -> !restored.equals(Store.RdbFile("13900100151")), 30000));
		// 换一部手机：退出，这份备份晚一秒再放回云端（比这部手机记下的新），登录时恢复
		host.back().tap("widgettview_tabbuttombar_more").tap("设置").tap("ui_tab_more_exit_app").tap("确定");
		host.waitFor("view_user_login_username", 30000);
		Thread.sleep(1000);
		// The bytes the app just uploaded become the cloud backup that the next login downloads.
		Store.Backup("13900100151", Store.RdbData("13900100151"));
		host.type("view_user_login_username", "13900100151").type("view_user_login_pwd", "abc123").tap("view_user_login_goto_login");
		assertTrue(host.screen(), loggedIn(60000));
		host.tap("widgettview_tabbuttombar_contact").tap("关注").waitMs(500);
		ListView list = (ListView) host.find("ui_online_listview");
		// Exactly one followed user, the one followed before the upload.
		assertEquals("关注\n" + host.screen(), 1, list.getAdapter().getCount());
		// The missing signature must come back empty, with no text filled in by the round trip.
		assertEquals("", host.text("widgetview_adapter_contact_item_sign"));
	}
}
