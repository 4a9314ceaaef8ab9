// 替身：代替 Android-PickerView 库（com.bigkoo.pickerview）的时间选择回调
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
	void onTimeSelect(Date date, View v);
}
