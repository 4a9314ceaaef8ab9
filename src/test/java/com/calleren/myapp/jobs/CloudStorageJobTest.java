/*
 * Starting unsubscribed with a balance of 20, subscribes for 30 days, then checks that a backup
 * arrived, the balance dropped to 14, and the status and days labels updated.
 */
package com.calleren.myapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import standin.AppJob;
import standin.backend.Store;

/** 云存储：未开通；开通 30 天（扣 6 元），本地记录打包成 rdb.zip 上传到服务器 */
public class CloudStorageJobTest extends AppJob {
	@Test
	public void subscribeAndBackup() throws Exception {
		registerFromStart("13900100041", "abc123", "云存储");
		Store.SetMoney("13900100041", 20);
		host.tap("widgettview_tabbuttombar_bottom_more").tap("我的云存储");
		assertTrue(host.screen(), host.waitUntil(() -> "未开通".equals(host.text("tv_cloud_storage_status")), 30000));
		host.tap("30天").tap("bt_cloud_storage_subscribe");
		// A non-empty stored file name shows the upload reached the server.
		assertTrue(host.screen(), host.waitUntil(() -> !Store.RdbFile("13900100041").isEmpty(), 30000));
		// 20 − 6 = 14; the 0.001 tolerance allows for floating-point money.
		assertEquals(14, Store.Money("13900100041"), 0.001);
		assertTrue(host.screen(), host.waitUntil(() -> "已开通".equals(host.text("tv_cloud_storage_status")), 30000));
		assertTrue(host.text("tv_cloud_storage_days"), host.text("tv_cloud_storage_days").contains("30"));
	}
}
