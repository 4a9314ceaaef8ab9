/*
 * Request codes for Alipay actions, offset from BASE_ID: pay is 10001, install check 10002.
 */
package com.calleren.myapp.appUi.view.money.alipay;

/**
 * 支付宝请求标识
 */
public final class AlixId {
    public static final int BASE_ID = 10000;

    /**
     * 检查是否安装支付宝
     */
    public static final int RQF_INSTALL_CHECK = BASE_ID + 2;

    /**
     * 请求支付
     */
    public static final int RQF_PAY = BASE_ID + 1;
}
