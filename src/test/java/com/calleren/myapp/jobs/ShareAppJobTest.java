/*
 * Registers a user, opens share to friends from the More tab, and waits up to 30 s until the share
 * image view has a drawable.
 */
package com.calleren.myapp.jobs;

import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import org.junit.Test;

import standin.AppJob;

/** 分享应用：“我的”里点分享给好友，读出分享内容，显示海报 */
public class ShareAppJobTest extends AppJob {
	@Test
	public void sharePoster() throws Exception {
		registerFromStart("13900100131", "abc123", "分享");
		host.tap("widgettview_tabbuttombar_bottom_more").tap("分享给好友");
		assertTrue(host.screen(), host.waitUntil(() -> ((ImageView) host.find("view_share_iv_content")).getDrawable() != null, 30000));
	}
}
