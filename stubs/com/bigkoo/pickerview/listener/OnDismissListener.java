// 替身：代替 Android-PickerView 库（com.bigkoo.pickerview）的关闭回调，参数是关闭的选择器
package com.bigkoo.pickerview.listener;

public interface OnDismissListener {
	void onDismiss(Object o);
}
