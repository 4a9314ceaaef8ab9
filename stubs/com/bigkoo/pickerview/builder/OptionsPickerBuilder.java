// 替身：代替 Android-PickerView 库（com.bigkoo.pickerview）的条件选择器构建器
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

public class OptionsPickerBuilder {
	private final OptionsPickerView m_View;

	public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
		m_View = new OptionsPickerView(context, listener);
	}

	public OptionsPickerBuilder setTitleText(String title) {
		m_View.m_Title = title;
		return this;
	}

	public OptionsPickerBuilder setDividerColor(int color) {
		m_View.m_DividerColor = color;
		return this;
	}

	/** 选中项的文字颜色 */
	public OptionsPickerBuilder setTextColorCenter(int color) {
		m_View.m_TextColorCenter = color;
		return this;
	}

	/** 选项文字大小（sp） */
	public OptionsPickerBuilder setContentTextSize(int size) {
		m_View.m_TextSize = size;
		return this;
	}

	public OptionsPickerView build() {
		return m_View;
	}
}
