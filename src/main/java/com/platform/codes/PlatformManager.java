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
	 * 本机设置：系统属性 calleren.server（如 http://127.0.0.1:8080）设置时，替换地址的协议、主机与端口；
	 * 未设置时保持代码自己的主机
	 */
	public static String ServerUrl(String url) {
		String server = System.getProperty("calleren.server");
		if (server == null || server.isEmpty() || url == null)
			return url;
		return url.replaceFirst("^[a-zA-Z]+://[^/]+", server);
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
