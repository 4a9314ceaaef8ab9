/*
 * Taps each discovery entry from a fresh account, checks the activity class that opens, goes back
 * and checks MainTabUI is showing again.
 */
package com.calleren.myapp.jobs;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import standin.AppJob;

/** 发现页：新用户（还没有收信与消费）点每一项打开它的界面，返回后回到发现页 */
public class DiscoveryJobTest extends AppJob {
	@Test
	public void eachEntryOpensItsScreen() throws Exception {
		registerFromStart("13900001101", "abc123", "小明");
		host.tap("widgettview_tabbuttombar_charge");
		// Pairs of entry label and the simple class name of the activity it should open.
		String[][] entries = {{"邀约", "UiInvitationList"}, {"动图", "UiGifList"}, {"通话记录", "UiCallRecord"},
				{"收到的礼物", "UiShouxinList"}, {"黑名单", "UiBlackList"}, {"消费记录", "UiConsumptionList"},
				{"投屏记录", "UiShareScreenLogList"}};
		for (String[] e : entries) {
			host.tap(e[0]).waitMs(1500);
			assertEquals(e[0] + "\n" + host.screen(), e[1], host.current().getClass().getSimpleName());
			host.back().waitMs(500);
			// Confirming the return matters because the next label is searched on whatever screen
			// is current.
			assertEquals(e[0] + " 返回\n" + host.screen(), "MainTabUI", host.current().getClass().getSimpleName());
		}
	}
}
