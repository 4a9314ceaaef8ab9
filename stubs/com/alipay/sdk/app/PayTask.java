// 替身：代替 com.alipay.sdk.app.PayTask（支付宝支付）。这是计费：这里没有支付宝，订单一律不付款，
// pay 返回“订单支付失败”的结果串，格式同支付宝：resultStatus={状态码};memo={说明};result={结果}。
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static final String STATUS_NOT_PAID = "4000";

	public PayTask(Activity activity) {
	}

	/** 用订单串发起支付（调用方在工作线程调用）；返回未付款的结果 */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		return "resultStatus={" + STATUS_NOT_PAID + "};memo={订单支付失败：没有可用的支付宝};result={}";
	}
}
