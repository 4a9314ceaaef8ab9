/*
 * Holds one cloud storage payment option as public fields: id, title, price and the number of days
 * it covers.
 */
package com.calleren.myapp.model;

/**
 * 云存储付款信息
 *
 */
public class CloudStoragePaymentInfo {
	/**
	 * ID
	 */
	public int id;
	/**
	 * 付款标题
	 */
	public String mTitle;
	/**
	 * 付款金额
	 */
	public float mPrice;
	/**
	 * 付款的天数
	 */
	public int mDays;

	public CloudStoragePaymentInfo(int id, String title, float price, int days) {
		this.id = id;
		this.mTitle = title;
		this.mPrice = price;
		this.mDays = days;
	}
}
