/*
 * Stores app-wide settings that do not belong to a user, all under the one fixed tag from
 * getAppDataTag, by passing each typed get or set to SharedPreferencesCache. The named accessors
 * fix a key and a default for each setting. The consent values start at -1, so an unanswered
 * question is told apart from a refusal. The introduce page and the system notice each keep a pair
 * of values, and comparing the pair decides whether to show them.
 */
package com.calleren.myapp.appBase;

import com.platform.codes.libs.SharedPreferencesCache;
import com.calleren.myapp.tools.AppTool;

import java.util.Objects;

/**
 * 应用数据（与用户无关的设置，按键存取）
 */
public class AppData extends SharedPreferencesCache {

	/**
	 * Every wrapper below passes this tag, so changing it would hide all values saved under the
	 * old one.
	 */
	public static String getAppDataTag() {
		return "calleren_app_data";
	}

	public static boolean setBooleanData(String key, boolean value) {
		return setBooleanData(getAppDataTag(), key, value);
	}

	public static boolean getBooleanData(String key, boolean defaultValue) {
		return getBooleanData(getAppDataTag(), key, defaultValue);
	}

	public static boolean setIntegerData(String key, int value) {
		return setIntegerData(getAppDataTag(), key, value);
	}

	public static int getIntegerData(String key, int defaultValue) {
		return getIntegerData(getAppDataTag(), key, defaultValue);
	}

	public static boolean setLongData(String key, long value) {
		return setLongData(getAppDataTag(), key, value);
	}

	public static long getLongData(String key, long defaultValue) {
		return getLongData(getAppDataTag(), key, defaultValue);
	}

	public static boolean setStringData(String key, String value) {
		return setStringData(getAppDataTag(), key, value);
	}

	public static String getStringData(String key, String defaultValue) {
		return getStringData(getAppDataTag(), key, defaultValue);
	}

	/**
	 * 隐私政策：-1 未回答，0 不同意，1 同意
	 */
	public static int getAgreeToPrivacy() {
		return getIntegerData("agree_privacy", -1);
	}

	public static boolean setAgreeToPrivacy(int agree) {
		return setIntegerData("agree_privacy", agree);
	}

	/**
	 * 后台运行：-1 未回答，0 不同意，1 同意
	 */
	public static int getAgreeToBackend() {
		return getIntegerData("agree_backend", -1);
	}

	public static boolean setAgreeToBackend(int agree) {
		return setIntegerData("agree_backend", agree);
	}

	/**
	 * 当前版本是否还没显示过介绍页
	 */
	public static boolean CheckShowIntroduce() {
		// Gives true whenever the stored version differs from the running one, including when
		// nothing is stored yet. For example, stored 1.2.0 with running 1.3.0 gives true; after
		// UpdateShowIntroduce stores 1.3.0 it gives false until the version name changes.
		// Objects.equals also copes with a null version name.
		return !Objects.equals(AppTool.getVersionName(), getStringData("introduce_version", ""));
	}

	/**
	 * 记录当前版本已显示介绍页
	 */
	public static boolean UpdateShowIntroduce() {
		return setStringData("introduce_version", AppTool.getVersionName());
	}

	/**
	 * 最近一条系统公告还没显示过
	 */
	public static boolean checkShowSystemTip() {
		// Both ids default to 0, so before any notice is received the result is false. Example:
		// last id 15 and shown id 12 give true; after setShowSystemTipDay(15) both are 15 and it
		// gives false until setSystemTipLastId stores a newer id.
		return getSystemTipLastId() != getLongData("systemtip_show_id", 0L);
	}

	/**
	 * 记录已显示的系统公告
	 */
	public static boolean setShowSystemTipDay(long tipId) {
		// Stores a notice id, which checkSystemTip compares with getSystemTipLastId.
		return setLongData("systemtip_show_id", tipId);
	}

	/**
	 * 最近收到的系统公告 ID
	 */
	public static long getSystemTipLastId() {
		return getLongData("systemtip_last_id", 0L);
	}

	public static boolean setSystemTipLastId(long tipId) {
		return setLongData("systemtip_last_id", tipId);
	}

	/**
	 * 录音权限申请：0 未申请，1 已允许，2 已拒绝
	 */
	public static int getRecordAudioPermission() {
		// Defaults to 0, the not-yet-requested state, on a fresh install.
		return getIntegerData("record_audio_permission", 0);
	}

	public static boolean updateRecordAudioPermission(int state) {
		return setIntegerData("record_audio_permission", state);
	}

	/**
	 * 未同意隐私政策时使用的本地设备标识，没有时为 ""
	 */
	public static String getStoredIMEI() {
		return getStringData("stored_imei", "");
	}

	public static boolean setStoredIMEI(String imei) {
		return setStringData("stored_imei", imei);
	}
}
