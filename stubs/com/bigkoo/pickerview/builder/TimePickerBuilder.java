// 替身：代替 Android-PickerView 库（com.bigkoo.pickerview）的时间选择器构建器
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

import java.util.Calendar;

public class TimePickerBuilder {
	private final TimePickerView m_View;

	public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
		m_View = new TimePickerView(context, listener);
	}

	public TimePickerBuilder setDate(Calendar date) {
		m_View.setDate(date);
		return this;
	}

	public TimePickerView build() {
		return m_View;
	}
}
