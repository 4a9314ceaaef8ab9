// 替身：代替 Android-PickerView 库（com.bigkoo.pickerview）的选择器底座：屏幕底部的对话框，
// 上面是 取消 / 标题 / 确定，下面并排几列选项；点一项选中它，后面的列随之更新。
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.OnDismissListener;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePickerView {
	protected final Context m_Context;
	protected final int[] m_Sel;
	public String m_Title = "";
	public int m_DividerColor = 0xffd5d5d5;
	public int m_TextColorCenter = 0xff2a2a2a;
	public int m_TextSize = 18;

	private Dialog m_Dialog = null;
	private OnDismissListener m_DismissListener = null;
	private Column[] m_Columns;

	protected BasePickerView(Context context, int columns) {
		m_Context = context;
		m_Sel = new int[columns];
	}

	/** 第 column 列当前的选项文字 */
	protected abstract List<String> getItems(int column);

	/** 点了确定 */
	protected abstract void onConfirm(View v);

	/** 选中一项：默认把后面各列回到第一项 */
	protected void onItemSelected(int column, int position) {
		m_Sel[column] = position;
		for (int j = column + 1; j < m_Sel.length; j++) {
			m_Sel[j] = 0;
		}
	}

	public void setOnDismissListener(OnDismissListener listener) {
		m_DismissListener = listener;
	}

	public void show() {
		if (m_Dialog == null) {
			createDialog();
		}
		refresh();
		m_Dialog.show();
	}

	public void dismiss() {
		if (m_Dialog != null) {
			m_Dialog.dismiss();
		}
	}

	private int dp(float v) {
		return (int) (v * m_Context.getResources().getDisplayMetrics().density + 0.5f);
	}

	private void createDialog() {
		LinearLayout root = new LinearLayout(m_Context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		LinearLayout bar = new LinearLayout(m_Context);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setBackgroundColor(0xfff5f5f5);
		Button cancel = new Button(m_Context);
		cancel.setText("取消");
		cancel.setOnClickListener(v -> dismiss());
		TextView title = new TextView(m_Context);
		title.setText(m_Title);
		title.setTextSize(18);
		title.setTextColor(Color.BLACK);
		title.setGravity(Gravity.CENTER);
		Button confirm = new Button(m_Context);
		confirm.setText("确定");
		confirm.setOnClickListener(v -> {
			onConfirm(v);
			dismiss();
		});
		bar.addView(cancel);
		bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		bar.addView(confirm);
		root.addView(bar);

		LinearLayout columns = new LinearLayout(m_Context);
		m_Columns = new Column[m_Sel.length];
		for (int c = 0; c < m_Sel.length; c++) {
			final int column = c;
			ListView list = new ListView(m_Context);
			list.setDivider(new ColorDrawable(m_DividerColor));
			list.setDividerHeight(1);
			m_Columns[c] = new Column(list);
			list.setAdapter(m_Columns[c]);
			list.setOnItemClickListener((parent, view, position, id) -> {
				onItemSelected(column, position);
				refresh();
			});
			columns.addView(list, new LinearLayout.LayoutParams(0, dp(220), 1));
		}
		root.addView(columns);

		m_Dialog = new Dialog(m_Context);
		m_Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		m_Dialog.setContentView(root);
		m_Dialog.setCanceledOnTouchOutside(true);
		m_Dialog.setOnDismissListener(d -> {
			if (m_DismissListener != null) {
				m_DismissListener.onDismiss(BasePickerView.this);
			}
		});
		Window window = m_Dialog.getWindow();
		if (window != null) {
			window.setGravity(Gravity.BOTTOM);
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	/** 按当前选中重新填各列；没有选项的列藏起来 */
	private void refresh() {
		if (m_Columns == null) {
			return;
		}
		for (int c = 0; c < m_Columns.length; c++) {
			List<String> items = getItems(c);
			m_Columns[c].m_Items = items;
			m_Columns[c].m_Selected = m_Sel[c];
			m_Columns[c].notifyDataSetChanged();
			m_Columns[c].m_List.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
			m_Columns[c].m_List.setSelection(Math.max(0, m_Sel[c] - 2));
		}
	}

	private class Column extends BaseAdapter {
		final ListView m_List;
		List<String> m_Items = new ArrayList<>();
		int m_Selected = 0;

		Column(ListView list) {
			m_List = list;
		}

		@Override
		public int getCount() {
			return m_Items.size();
		}

		@Override
		public Object getItem(int position) {
			return m_Items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(m_Context);
			tv.setText(m_Items.get(position));
			tv.setTextSize(m_TextSize);
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(0, dp(8), 0, dp(8));
			boolean selected = position == m_Selected;
			tv.setTextColor(selected ? m_TextColorCenter : 0xffa8a8a8);
			tv.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
			return tv;
		}
	}
}
