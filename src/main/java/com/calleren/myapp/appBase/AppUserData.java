/*
 * Keeps per-user settings by giving each user id its own tag in SharedPreferencesCache, so one
 * device holds several users' values side by side. Every accessor works out the tag from
 * LoginUserSession.userId at call time, so reads and writes follow whichever user is current at
 * that moment. The named getters fix a key and a default: ringtone and vibration default to on,
 * the other flags to off.
 */
package com.calleren.myapp.appBase;

import com.platform.codes.libs.SharedPreferencesCache;

/**
 * 用户数据（当前登录用户自己的设置，每个用户一份）
 */
public class AppUserData extends SharedPreferencesCache {

	/**
	 * 指定用户的数据标记
	 */
	public static String getAppDataTag(long userId) {
		// For example, user id 42 gives the tag calleren_user_42; any long value, including 0,
		// yields a tag of its own.
		return "calleren_user_" + userId;
	}

	/**
	 * 当前登录用户的数据标记
	 */
	public static String getAppDataTag() {
		// Read on every call, so after LoginUserSession.userId changes all later reads and writes
		// go to the new user's store, while values saved earlier stay under the old tag.
		return getAppDataTag(LoginUserSession.userId);
	}

	public static boolean setBooleanData(String key, boolean value) {
		return setBooleanData(getAppDataTag(), key, value);
	}

	public static boolean getBooleanData(String key, boolean defaultValue) {
		return getBooleanData(getAppDataTag(), key, defaultValue);
	}

	/**
	 * 不接收推送
	 */
	public static boolean getNoPush() {
		return getBooleanData("no_push", false);
	}

	public static boolean setNoPush(boolean value) {
		return setBooleanData("no_push", value);
	}

	/**
	 * 不显示推荐
	 */
	public static boolean getNoRecommendation() {
		return getBooleanData("no_recommendation", false);
	}

	public static boolean setNoRecommendation(boolean value) {
		return setBooleanData("no_recommendation", value);
	}

	/**
	 * 来电铃声
	 */
	public static boolean getRingTone() {
		return getBooleanData("ring_tone", true);
	}

	public static boolean setRingTone(boolean value) {
		return setBooleanData("ring_tone", value);
	}

	/**
	 * 来电振动
	 */
	public static boolean getRingVibrate() {
		return getBooleanData("ring_vibrate", true);
	}

	public static boolean setRingVibrate(boolean value) {
		return setBooleanData("ring_vibrate", value);
	}

	/**
	 * 免打扰
	 */
	public static boolean getDoNotDisturb() {
		return getBooleanData("do_not_disturb", false);
	}

	public static boolean setDoNotDisturb(boolean value) {
		return setBooleanData("do_not_disturb", value);
	}

	/**
	 * 拒接陌生人来电
	 */
	public static boolean getNoStranger() {
		return getBooleanData("no_stranger", false);
	}

	public static boolean setNoStranger(boolean value) {
		return setBooleanData("no_stranger", value);
	}

	/**
	 * 呼出时的背景 GIF，"" 为没有
	 */
	public static String getCallGif() {
		// Only boolean wrappers are defined here, so string values pass the tag explicitly to the
		// inherited three-argument methods.
		return getStringData(getAppDataTag(), "call_gif", "");
	}

	public static boolean setCallGif(String gif) {
		return setStringData(getAppDataTag(), "call_gif", gif);
	}
}
