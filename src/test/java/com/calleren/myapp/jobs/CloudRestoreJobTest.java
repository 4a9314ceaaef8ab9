package com.calleren.myapp.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.calleren.myapp.appDb.DB_BlackList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.AppJob;
import standin.backend.JobStore;

/** 云备份恢复：云端有一份带黑名单的备份，在新装的应用上登录，登录时下载、解包并恢复到本地 */
public class CloudRestoreJobTest extends AppJob {
	@Test
	public void restoreAtLogin() throws Exception {
		seedUser("13900100151", "abc123", "恢复");
		// 备份包：应用自己导出的黑名单 CSV，打成 zip；本地随后清空，像换了手机
		Context app = RuntimeEnvironment.getApplication();
		DB_BlackList.edit(88888L, "骚扰者");
		DB_BlackList.packData(app);
		File csv = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "blts.csv");
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			out.putNextEntry(new ZipEntry("blts.csv"));
			out.write(Files.readAllBytes(csv.toPath()));
		}
		csv.delete();
		DB_BlackList.clearBlackList();
		assertFalse(DB_BlackList.isInBlackList(88888L));
		JobStore.Backup("13900100151", zip.toByteArray());
		loginFromStart("13900100151", "abc123");
		assertTrue(host.screen(), loggedIn(60000));
		assertTrue(host.waitUntil(() -> DB_BlackList.isInBlackList(88888L), 30000));
	}
}
