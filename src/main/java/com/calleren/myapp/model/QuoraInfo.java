package com.calleren.myapp.model;

/**
 * 话题信息
 *
 */
public class QuoraInfo {
	/**
	 * 话题CircleId
	 */
	public long mCircleId = 0;
	/**
	 * 话题用户ID
	 */
	public String mUserId = "";
	/**
	 * 话题内容
	 */
	public String mContent = "";
	/**
	 * 话题礼物ID
	 */
	public int mGiftId = 0;
}
