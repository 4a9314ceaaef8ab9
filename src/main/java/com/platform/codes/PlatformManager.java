package com.platform.codes;

import android.app.Application;

/**
 * 基础库的全局入口：持有应用的 Application（由应用在启动时填入）、调试开关与日志路径。
 */
public class PlatformManager {
	private static final PlatformManager g_manager = new PlatformManager();

	public Application ThisApplication;
	public boolean m_openDebug = false;
	private String m_logPath = "";

	public static PlatformManager getManager() {
		return g_manager;
	}

	public static Application getApplication() {
		return g_manager.ThisApplication;
	}

	/**
	 * 日志文件路径；为空时不写日志文件
	 */
	public String getLogPath() {
		return m_logPath;
	}

	public void setLogPath(String path) {
		m_logPath = path == null ? "" : path;
	}
}
