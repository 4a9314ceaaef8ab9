// 替身：代替 com.baidu.android.pushservice.PushManager（百度推送的入口）。这里没有推送服务：
// 接受应用的调用，不连接、不绑定任何东西，所以也不会有推送到来（应用的推送 token 保持为空）。
package com.baidu.android.pushservice;

import android.content.Context;

public final class PushManager {
	private PushManager() {
	}

	// 各厂商通道的开关：没有厂商通道，接受即可
	public static void enableHuaweiProxy(Context context, boolean enable) {
	}

	public static void enableMeizuProxy(Context context, boolean enable, String appId, String appKey) {
	}

	public static void enableOppoProxy(Context context, boolean enable, String appKey, String appSecret) {
	}

	public static void enableXiaomiProxy(Context context, boolean enable, String appId, String appKey) {
	}

	public static void enableVivoProxy(Context context, boolean enable) {
	}

	/** 开始推送服务：不绑定，不回调 */
	public static void startWork(Context context, int loginType, String apiKey) {
	}

	public static void stopWork(Context context) {
	}

	/** 登记通知样式：没有通知会到来，不保存 */
	public static void setNotificationBuilder(Context context, int id, CustomPushNotificationBuilder builder) {
	}
}
