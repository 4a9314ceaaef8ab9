// 替身：代替 Android-PickerView 库（com.bigkoo.pickerview）的时间选择器：年、月、日三列，从今天（或 setDate 给的那天）开始，
// 确定时回调选中那天（0 点）的 Date。
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TimePickerView extends BasePickerView {
	private static final int g_StartYear = 1900;
	private static final int g_EndYear = 2100;
	private final OnTimeSelectListener m_Listener;

	/**
	 * The library builds this view from a PickerOptions object through TimePickerBuilder; this
	 * stub takes the context and listener directly and opens on today's date.
	 */
	public TimePickerView(Context context, OnTimeSelectListener listener) {
		super(context, 3);
		m_Listener = listener;
		setDate(Calendar.getInstance());
	}

	public void setDate(Calendar date) {
		m_Sel[0] = date.get(Calendar.YEAR) - g_StartYear;
		m_Sel[1] = date.get(Calendar.MONTH);
		m_Sel[2] = date.get(Calendar.DAY_OF_MONTH) - 1;
	}

	private Calendar selected(int day) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(g_StartYear + m_Sel[0], m_Sel[1], 1);
		cal.set(Calendar.DAY_OF_MONTH, Math.min(day, cal.getActualMaximum(Calendar.DAY_OF_MONTH)));
		return cal;
	}

	@Override
	protected void onItemSelected(int column, int position) {
		// 换年或月时日子保留，超出当月天数时取当月最后一天
		m_Sel[column] = position;
		m_Sel[2] = selected(m_Sel[2] + 1).get(Calendar.DAY_OF_MONTH) - 1;
	}

	@Override
	protected List<String> getItems(int column) {
		List<String> items = new ArrayList<>();
		if (column == 0) {
			for (int y = g_StartYear; y <= g_EndYear; y++) {
				items.add(y + "年");
			}
		} else if (column == 1) {
			for (int m = 1; m <= 12; m++) {
				items.add(m + "月");
			}
		} else {
			int days = selected(1).getActualMaximum(Calendar.DAY_OF_MONTH);
			for (int d = 1; d <= days; d++) {
				items.add(d + "日");
			}
		}
		return items;
	}

	@Override
	protected void onConfirm(View v) {
		if (m_Listener != null) {
			m_Listener.onTimeSelect(selected(m_Sel[2] + 1).getTime(), v);
		}
	}
}
