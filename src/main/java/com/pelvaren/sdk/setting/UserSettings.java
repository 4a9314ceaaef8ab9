package com.pelvaren.sdk.setting;

/**
 * 用户设置
 */
public class UserSettings {
	public static UserSettings g_instance = null;

	// 回声消除是否使用多线程（VoiceTransBufferOut：是 4，否 3）
	public boolean moreThread = false;

	public static synchronized UserSettings getInstance() {
		if (g_instance == null) {
			g_instance = new UserSettings();
		}
		return g_instance;
	}
}
