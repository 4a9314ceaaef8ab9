// 替身：代替 com.drake.statusbar（StatusBar 库的 Kotlin 顶层函数文件 StatusBar.kt），只有应用调用的 immersive。
package com.drake.statusbar;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public final class StatusBarKt {
	private StatusBarKt() {
	}

	/**
	 * 沉浸式状态栏：内容延伸到状态栏下，状态栏染成 color（0 即透明）。
	 * darkMode 为 true 时状态栏图标与文字为深色（浅色背景用），false 为浅色，null 不改。
	 */
	public static void immersive(Activity activity, int color, Boolean darkMode) {
		Window window = activity.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		View decor = window.getDecorView();
		int flags = decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
		if (darkMode != null) {
			if (darkMode) {
				flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
			} else {
				flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
			}
		}
		decor.setSystemUiVisibility(flags);
		window.setStatusBarColor(color);
	}
}
