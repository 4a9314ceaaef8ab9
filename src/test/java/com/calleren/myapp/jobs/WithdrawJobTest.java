/*
 * Checks withdrawing gift income. Gift 4 yields 9.95 withdrawable. Saving with no account must
 * show a prompt, and saving with account and name must record one withdrawal and leave zero cash.
 */
package com.calleren.myapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import standin.AppJob;
import standin.backend.Store;

/** 提现：账号为空时提示；填好账号与姓名后提交，服务器记下提现申请，可提现收益清零 */
public class WithdrawJobTest extends AppJob {
	@Test
	public void withdrawIncome() throws Exception {
		registerFromStart("13900100031", "abc123", "收礼人");
		seedUser("13900100032", "abc123", "送礼人");
		Store.SetMoney("13900100032", 50);
		Store.Gift("13900100032", "13900100031", 4);
		host.tap("widgettview_tabbuttombar_bottom_more").tap("我的收益");
		assertTrue(host.screen(), host.waitUntil(() -> String.valueOf(host.text("ui_withdrawals_all")).contains("9.95"), 30000));
		host.tap("ui_withdrawals_save");
		// screen() appends the latest toast, so a prompt shown as a toast is matched too.
		String tip = host.screen();
		assertTrue(tip, tip.contains("请输入提现账号"));
		host.type("ui_withdrawals_input_user", "pay@example.com").type("ui_withdrawals_input_name", "张三");
		host.tap("ui_withdrawals_save");
		assertTrue(host.screen(), host.waitUntil(() -> Store.Withdraws("13900100031") == 1, 30000));
		assertEquals(0, Store.Cash("13900100031"), 0);
	}
}
