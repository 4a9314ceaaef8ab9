package com.calleren.myapp.jobs;

import static org.junit.Assert.assertTrue;


import com.calleren.myapp.appDb.DB_BlackList;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.AppJob;
import standin.backend.Store;

/** 云备份恢复：云端有一份带黑名单的备份，在新装的应用上登录，登录时下载、解包并恢复到本地 */
public class CloudRestoreJobTest extends AppJob {
	@Test
	public void restoreAtLogin() throws Exception {
		seedUser("13900100151", "abc123", "恢复");
		// 备份包：黑名单的 CSV（应用 DB_BlackList.packData 导出的格式），打成 zip；新装的应用本地没有它
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			out.putNextEntry(new ZipEntry("blts.csv"));
			out.write("ID,USERID,NAME,IMGURL,TICK\n1,88888,骚扰者,http://127.0.0.1/uploads/1,1700000000\n".getBytes(StandardCharsets.UTF_8));
		}
		Store.Backup("13900100151", zip.toByteArray());
		loginFromStart("13900100151", "abc123");
		assertTrue(host.screen(), loggedIn(60000));
		assertTrue(host.waitUntil(() -> DB_BlackList.isInBlackList(88888L), 30000));
	}
}
