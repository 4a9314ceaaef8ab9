// 替身：代替 XPopup 库（com.lxj.xpopup）的依附列表弹窗：视图下方的一列选项（可带图标），没有标题。
package com.lxj.xpopup.impl;

import android.content.Context;

import com.lxj.xpopup.interfaces.OnSelectListener;

/**
 * Reuses the centred list, so it builds the same white list with no title; in the library this
 * class extends AttachPopupView and is not a centred list.
 */
public class AttachListPopupView extends CenterListPopupView {
	public AttachListPopupView(Context context, String[] data, int[] iconIds, OnSelectListener listener) {
		super(context, null, data, iconIds, listener);
	}
}
