/*
 * Checks posting a question with a paid gift in a circle. A second user first posts a question in
 * circle 2 through the server API. The registered user then gets a balance of 50, opens the
 * circle, writes a question, picks the second gift and submits. The balance must drop by the gift
 * price, the app must stay in UiCircleRoom, and the new question must appear.
 */
package com.calleren.myapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import com.calleren.myapp.appNetwork.HttpInterfaceUri;
import com.calleren.myapp.model.QuoraInfo;

import org.junit.Test;
import org.robolectric.annotation.Config;

import standin.AppJob;
import standin.backend.Store;

/** 在圈子里发布带手信的征集：服务器扣下手信的价钱，开着的圈子里在已有的征集后面出现这条征集 */
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class SubmitQuoraJobTest extends AppJob {
	@Test
	public void askWithGift() throws Exception {
		long red = seedUser("13900001602", "abc123", "小红");
		as(red);
		QuoraInfo q = new QuoraInfo();
		q.mCircleId = 2;// 音乐达人
		q.mUserId = String.valueOf(red);
		q.mContent = "谁会弹吉他？";
		assertTrue(HttpInterfaceUri.submitQuora(q).checkServerCmdStatus());
		as(0);

		registerFromStart("13900001601", "abc123", "小明");
		Store.SetMoney("13900001601", 50);
		// 打开消费记录，应用从服务器取回余额
		host.tap("widgettview_tabbuttombar_charge").tap("消费记录").waitMs(1500).back().waitMs(300);
		host.tap("widgettview_tabbuttombar_call").tap("音乐达人").waitMs(1500);
		// The seeded question must already be listed, so the new one is added after existing ones.
		assertNotNull(host.screen(), host.find("谁会弹吉他？"));
		host.tap("ui_view_room_submit_quora").waitMs(500);
		host.type("et_word", "推荐几首民谣吧");
		((Spinner) host.find("spinner_gift")).setSelection(1);// 第二项：编号 4 的手信，19.9 元
		host.waitMs(300).tap("view_title_default_button").waitMs(2000);
		// The second spinner entry costs 19.9, so 50 drops to 30.1.
		assertEquals(host.screen(), 30.1, Store.Money("13900001601"), 0.001);
		assertEquals(host.screen(), "UiCircleRoom", host.current().getClass().getSimpleName());
		assertNotNull(host.screen(), host.waitFor("推荐几首民谣吧", 30000));
	}
}
