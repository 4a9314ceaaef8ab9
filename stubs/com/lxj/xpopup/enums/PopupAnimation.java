// 替身：代替 XPopup 库（com.lxj.xpopup）的弹窗动画枚举，只有应用用到的一种
package com.lxj.xpopup.enums;

public enum PopupAnimation {
	/** 从下往上滑入并淡入 */
	ScrollAlphaFromBottom
}
