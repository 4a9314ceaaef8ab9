// 替身：代替 XPopup 库（com.lxj.xpopup）的列表选择回调
package com.lxj.xpopup.interfaces;

public interface OnSelectListener {
	void onSelect(int position, String text);
}
