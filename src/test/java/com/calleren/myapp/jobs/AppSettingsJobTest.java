/*
 * Snapshots six stored preferences from AppUserData, taps the matching row on the settings screen
 * once each, and asserts every stored value flipped, so the check holds whatever the starting
 * values are. Last it taps the outgoing GIF row and expects the GIF picker list to be on screen.
 */
package com.calleren.myapp.jobs;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import com.calleren.myapp.appBase.AppUserData;

import org.junit.Test;

import standin.AppJob;

/** 设置：铃声、震动、免打扰、拒绝陌生人、关闭推送、关闭推荐各点一次，设置随之翻转；外呼动图打开动图选择框 */
public class AppSettingsJobTest extends AppJob {
	@Test
	public void toggleSettings() throws Exception {
		registerFromStart("13900100081", "abc123", "小设");
		// Read before settings opens, so the comparisons below detect a flip and do not depend on
		// the defaults.
		boolean ring = AppUserData.getRingTone(), vib = AppUserData.getRingVibrate(), dnd = AppUserData.getDoNotDisturb(),
				stranger = AppUserData.getNoStranger(), push = AppUserData.getNoPush(), rec = AppUserData.getNoRecommendation();
		host.tap("widgettview_tabbuttombar_bottom_more").tap("设置");
		// Waiting for the first row makes sure the settings view is built before the chained taps
		// run.
		assertNotNull(host.screen(), host.waitFor("ui_view_incoming_ring_layout", 10000));
		host.tap("ui_view_incoming_ring_layout").tap("ui_view_incoming_val_layout").tap("ui_view_not_disturb_layout")
				.tap("ui_view_no_stranger_layout").tap("ui_view_push_ability_check").tap("ui_view_close_recommendation_list");
		assertNotEquals(ring, AppUserData.getRingTone());
		assertNotEquals(vib, AppUserData.getRingVibrate());
		assertNotEquals(dnd, AppUserData.getDoNotDisturb());
		assertNotEquals(stranger, AppUserData.getNoStranger());
		assertNotEquals(push, AppUserData.getNoPush());
		assertNotEquals(rec, AppUserData.getNoRecommendation());
		// A fixed wait followed by a single find, not a polling wait, so a picker that takes
		// longer than 2 s fails the check.
		host.tap("ui_view_outgoing_gif_layout").waitMs(2000);
		assertNotNull(host.screen(), host.find("widget_view_girft_list"));
	}
}
