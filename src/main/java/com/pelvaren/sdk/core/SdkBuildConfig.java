/*
 * Fixed SDK settings. getNetWorkTimerout adds 5 s to the 15 s default for posts (20000 ms) and 10
 * s otherwise (25000 ms).
 */
package com.pelvaren.sdk.core;

public class SdkBuildConfig {

	public static final int SDK_Protocol = 1; // 标识是什么协议
	public static final boolean DEBUG = false;

	public static final String SystemDataEncod = "UTF-8";

	public static final int g_networkDefaultTimeout = 15 * 1000;

	public static final int getNetWorkTimerout(boolean postData) {
		if (postData)
			return g_networkDefaultTimeout + 5 * 1000;
		else
			return g_networkDefaultTimeout + 10 * 1000;
	}
}
