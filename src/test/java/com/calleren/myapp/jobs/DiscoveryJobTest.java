package com.calleren.myapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calleren.myapp.appBase.LoginUserSession;
import com.calleren.myapp.appNetwork.HttpInterfaceUri;

import org.junit.Test;

import standin.AppJob;
import standin.backend.BackendServer;
import standin.backend.Store;

/** 发现页：每一项打开它的界面，返回后回到发现页 */
public class DiscoveryJobTest extends AppJob {
	@Test
	public void eachEntryOpensItsScreen() throws Exception {
		long red = seedUser("13900001102", "abc123", "小红");
		long me = seedUser("13900001101", "abc123", "小明");
		// 收信与消费记录各有一笔：小红送我一个礼物，我回送一个
		Store.setMoney(red, 1);
		Store.setMoney(me, 1);
		LoginUserSession.setTempLoginInfo(red, BackendServer.UserToken(red));
		assertTrue(HttpInterfaceUri.sendGift(me, 1).checkServerCmdStatus());
		LoginUserSession.setTempLoginInfo(me, BackendServer.UserToken(me));
		assertTrue(HttpInterfaceUri.sendGift(red, 1).checkServerCmdStatus());
		LoginUserSession.setTempLoginInfo(0, "");
		loginFromStart("13900001101", "abc123");
		assertTrue(host.screen(), loggedIn(20000));
		host.tap("widgettview_tabbuttombar_charge");
		String[][] entries = {{"邀约", "UiInvitationList"}, {"动图", "UiGifList"}, {"通话记录", "UiCallRecord"},
				{"收到的礼物", "UiShouxinList"}, {"黑名单", "UiBlackList"}, {"消费记录", "UiConsumptionList"},
				{"投屏记录", "UiShareScreenLogList"}};
		for (String[] e : entries) {
			host.tap(e[0]).waitMs(1500);
			assertEquals(e[0] + "\n" + host.screen(), e[1], host.current().getClass().getSimpleName());
			host.back().waitMs(500);
			assertEquals(e[0] + " 返回\n" + host.screen(), "MainTabUI", host.current().getClass().getSimpleName());
		}
	}
}
