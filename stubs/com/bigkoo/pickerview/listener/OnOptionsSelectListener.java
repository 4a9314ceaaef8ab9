// 替身：代替 Android-PickerView 库（com.bigkoo.pickerview）的条件选择回调：三级各自选中的位置
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
	void onOptionsSelect(int options1, int options2, int options3, View v);
}
