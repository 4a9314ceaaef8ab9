// 替身：代替 XPopup 库（com.lxj.xpopup）的工具类，只有应用用到的 dp2px
package com.lxj.xpopup.util;

import android.content.Context;

public class XPopupUtils {
	/** dp 换算成当前屏幕的像素，四舍五入 */
	public static int dp2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
