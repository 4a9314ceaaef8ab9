/*
 * Registers a user, sets the server balance to 12 and opens recharge. The screen must read back 12
 * and list goods; after an item is picked, Alipay must report a failed payment and WeChat Pay must
 * report that WeChat is missing. Neither attempt may change the stored balance.
 */
package com.calleren.myapp.jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import standin.AppJob;
import standin.backend.Store;

/** 充值：“我的”里点充值，余额重新读出，商品列表，选商品再选支付宝：不付款，显示支付失败；微信：没有微信，打不开；余额不变 */
public class RechargeJobTest extends AppJob {
	@Test
	public void rechargeStaysUnpaid() throws Exception {
		registerFromStart("13900100001", "abc123", "小钱");
		Store.SetMoney("13900100001", 12);
		host.tap("widgettview_tabbuttombar_bottom_more").tap("充值");
		assertTrue(host.screen(), host.waitUntil(() -> host.text("ui_main_money_user_money").contains("12"), 30000));
		assertNotNull(host.screen(), host.waitFor("ui_main_money_listview", 30000));
		host.waitMs(2000).tap("widgetview_adapter_rechargegoods_item_layout").waitMs(1000);
		host.tap("支付宝").waitMs(3000);
		assertNotNull(host.screen(), host.find("支付失败"));
		host.back().tap("微信支付").waitMs(3000);
		assertNotNull(host.screen(), host.find("无法打开微信，请确认已安装微信"));
		// Exact == is used on the money value, which was set to the whole number 12.
		assertTrue(Store.Money("13900100001") == 12);
	}
}
