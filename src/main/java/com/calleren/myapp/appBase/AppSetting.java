package com.calleren.myapp.appBase;

import android.os.Build;

import com.calleren.myapp.ApplicationExt;
import com.calleren.myapp.appUi.MainTabUI;

import java.util.Locale;

/**
 * 应用全局设置：当前 Application、主界面、调试与运行状态
 */
public class AppSetting {
	/**
	 * 当前应用（ApplicationExt.onCreate 最先设置）
	 */
	public static ApplicationExt ThisApplication = null;
	/**
	 * 当前主界面（MainTabUI.onCreate 设置，只保留一个）
	 */
	public static MainTabUI ThisMainTab = null;
	/**
	 * 调试运行：输出日志、线程命名
	 */
	public static boolean ThisAppRunOnDebug = false;
	/**
	 * 非调试时也写日志文件
	 */
	public static boolean ThisWriteLog = false;
	/**
	 * 屏幕已关闭（GloadReceiver 按 SCREEN_ON/OFF 更新）
	 */
	public static boolean g_app_ScreenOff = false;
	/**
	 * 启动时的用户状态（MainTab.checkUserState）：-1 未检测，0 无账号，1 已登录，2 掉线
	 */
	public static int g_runCheckUserState = -1;
	/**
	 * 所有应用内广播 Action 的前缀（BRExt）
	 */
	public static final String BroadcastBaseAction = "com.calleren.action.";
	/**
	 * 用户头像圆角（像素）
	 */
	public static int userHeaderImgRoundSize = 20;

	/**
	 * 网络超时（毫秒）：长请求（POST/上传）30 秒，其余 15 秒
	 */
	public static int getNetworkTimeout(boolean longTimer) {
		return longTimer ? 30 * 1000 : 15 * 1000;
	}

	/**
	 * 系统语言，如 zh-CN
	 */
	public static String getAppLanguage() {
		return Locale.getDefault().toLanguageTag();
	}

	/**
	 * 设备品牌
	 */
	public static String getAppPlatformTag() {
		return Build.BRAND;
	}
}
