// 替身：代替 XPopup 库（com.lxj.xpopup）中 Builder 收集的弹窗设置
package com.lxj.xpopup.core;

import android.view.View;

import com.lxj.xpopup.enums.PopupAnimation;

public class PopupInfo {
	/** 依附的视图；为空时弹窗居中显示 */
	public View atView;
	public boolean isCenterHorizontal;
	public int offsetY;
	public PopupAnimation popupAnimation;
}
