// 替身：代替 XPopup 库（com.lxj.xpopup）的居中列表弹窗：标题加一列选项，点一项后关闭并回调位置和文字。
package com.lxj.xpopup.impl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.lxj.xpopup.util.XPopupUtils;

public class CenterListPopupView extends BasePopupView {
	private final CharSequence m_Title;
	private final String[] m_Data;
	private final int[] m_IconIds;
	private final OnSelectListener m_Listener;

	public CenterListPopupView(Context context, CharSequence title, String[] data, int[] iconIds, OnSelectListener listener) {
		super(context);
		m_Title = title;
		m_Data = data;
		m_IconIds = iconIds;
		m_Listener = listener;
	}

	@Override
	protected void addInnerContent() {
		Context ctx = getContext();
		int pad = XPopupUtils.dp2px(ctx, 12);
		LinearLayout list = new LinearLayout(ctx);
		list.setOrientation(LinearLayout.VERTICAL);
		list.setMinimumWidth(XPopupUtils.dp2px(ctx, 120));
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setCornerRadius(XPopupUtils.dp2px(ctx, 8));
		list.setBackground(bg);
		if (m_Title != null && m_Title.length() > 0) {
			TextView title = new TextView(ctx);
			title.setText(m_Title);
			title.setTextSize(16);
			title.setTypeface(Typeface.DEFAULT_BOLD);
			title.setTextColor(0xff333333);
			title.setGravity(Gravity.CENTER);
			title.setPadding(pad, pad, pad, pad);
			list.addView(title);
		}
		for (int i = 0; i < m_Data.length; i++) {
			final int position = i;
			TextView item = new TextView(ctx);
			item.setText(m_Data[i]);
			item.setTextSize(15);
			item.setTextColor(0xff333333);
			item.setGravity(Gravity.CENTER_VERTICAL);
			item.setPadding(pad * 2, pad, pad * 2, pad);
			if (m_IconIds != null && i < m_IconIds.length) {
				item.setCompoundDrawablesWithIntrinsicBounds(m_IconIds[i], 0, 0, 0);
				item.setCompoundDrawablePadding(pad);
			}
			// Every tap closes the list; the library can keep it open when the Builder's
			// autoDismiss is false, a setting this stub lacks.
			item.setOnClickListener(v -> {
				dismiss();
				if (m_Listener != null) {
					m_Listener.onSelect(position, m_Data[position]);
				}
			});
			if (list.getChildCount() > 0) {
				View line = new View(ctx);
				line.setBackgroundColor(0xffeeeeee);
				list.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
			}
			list.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		ScrollView scroll = new ScrollView(ctx);
		scroll.addView(list);
		addView(scroll);
	}
}
