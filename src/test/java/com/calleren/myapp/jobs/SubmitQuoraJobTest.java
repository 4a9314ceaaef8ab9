package com.calleren.myapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.Spinner;


import org.junit.Test;
import org.robolectric.annotation.Config;

import standin.AppJob;
import standin.backend.Store;

/** 在圈子里发布带手信的征集：服务器扣下手信的价钱，圈子里出现这条征集 */
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class SubmitQuoraJobTest extends AppJob {
	@Test
	public void askWithGift() throws Exception {
		registerFromStart("13900001601", "abc123", "小明");
		Store.SetMoney("13900001601", 50);
		// 打开消费记录，应用从服务器取回余额
		host.tap("widgettview_tabbuttombar_charge").tap("消费记录").waitMs(1500).back().waitMs(300);
		host.tap("widgettview_tabbuttombar_call").tap("音乐达人").waitMs(1500);
		host.tap("ui_view_room_submit_quora").waitMs(500);
		host.type("et_word", "推荐几首民谣吧");
		((Spinner) host.find("spinner_gift")).setSelection(1);// 第二项：编号 4 的手信，19.9 元
		host.waitMs(300).tap("view_title_default_button").waitMs(2000);
		assertEquals(host.screen(), 30.1, Store.Money("13900001601"), 0.001);
		assertEquals(host.screen(), "UiCircleRoom", host.current().getClass().getSimpleName());
		assertNotNull(host.screen(), host.waitFor("推荐几首民谣吧", 30000));
	}
}
