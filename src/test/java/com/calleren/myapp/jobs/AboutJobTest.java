/*
 * Drives the about page's update check against a published package, confirms the download and
 * waits for the install prompt; host.screen() is the failure message, so a timeout prints the
 * current screen.
 */
package com.calleren.myapp.jobs;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;

import standin.AppJob;
import standin.backend.Store;

/** 关于我们：检查更新，服务器上有新版本，确认后下载安装包，下载完成后询问是否安装 */
public class AboutJobTest extends AppJob {
	@Test
	public void checkUpdateAndDownload() throws Exception {
		registerFromStart("13900100101", "abc123", "关于");
		// The version must count as newer than the installed one, and the bytes only need to exist
		// to be downloadable.
		Store.PublishApk("99.0.0", new byte[64 * 1024]);
		host.tap("widgettview_tabbuttombar_bottom_more").tap("关于我们").tap("检查更新");
		assertNotNull(host.screen(), host.waitFor("发现新版本 99.0.0", 15000));
		host.tap("确定");
		assertNotNull(host.screen(), host.waitFor("新版本已下载完成，是否立即安装？", 15000));
	}
}
