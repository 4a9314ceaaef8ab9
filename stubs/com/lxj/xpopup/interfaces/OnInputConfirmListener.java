// 替身：代替 XPopup 库（com.lxj.xpopup）的输入确认回调
package com.lxj.xpopup.interfaces;

public interface OnInputConfirmListener {
	void onConfirm(String text);
}
