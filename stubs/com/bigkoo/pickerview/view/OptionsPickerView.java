// 替身：代替 Android-PickerView 库（com.bigkoo.pickerview）的条件选择器：至多三级联动的选项，
// 第二级按第一级的选中取，第三级按前两级取；确定时回调三级的位置。
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView extends BasePickerView {
	private final OnOptionsSelectListener m_Listener;
	private List<?> m_Options1 = null;
	private List<? extends List<?>> m_Options2 = null;
	private List<? extends List<? extends List<?>>> m_Options3 = null;

	public OptionsPickerView(Context context, OnOptionsSelectListener listener) {
		super(context, 3);
		m_Listener = listener;
	}

	public void setPicker(List<?> options1, List<? extends List<?>> options2, List<? extends List<? extends List<?>>> options3) {
		m_Options1 = options1;
		m_Options2 = options2;
		m_Options3 = options3;
		m_Sel[0] = m_Sel[1] = m_Sel[2] = 0;
	}

	private static List<?> at(List<? extends List<?>> list, int index) {
		return list != null && index < list.size() && list.get(index) != null ? list.get(index) : new ArrayList<>();
	}

	@Override
	protected List<String> getItems(int column) {
		List<?> items;
		if (column == 0) {
			items = m_Options1 != null ? m_Options1 : new ArrayList<>();
		} else if (column == 1) {
			items = at(m_Options2, m_Sel[0]);
		} else {
			items = m_Options3 != null && m_Sel[0] < m_Options3.size() ? at(m_Options3.get(m_Sel[0]), m_Sel[1]) : new ArrayList<>();
		}
		List<String> texts = new ArrayList<>();
		for (Object o : items) {
			texts.add(o instanceof IPickerViewData ? ((IPickerViewData) o).getPickerViewText() : String.valueOf(o));
		}
		return texts;
	}

	@Override
	protected void onConfirm(View v) {
		if (m_Listener != null) {
			m_Listener.onOptionsSelect(m_Sel[0], m_Sel[1], m_Sel[2], v);
		}
	}
}
