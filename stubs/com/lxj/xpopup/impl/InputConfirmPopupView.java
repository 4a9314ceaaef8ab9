// 替身：代替 XPopup 库（com.lxj.xpopup）的输入确认弹窗：标题、输入框、取消/确定；确定时回调输入的文字。
package com.lxj.xpopup.impl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;
import com.lxj.xpopup.util.XPopupUtils;

public class InputConfirmPopupView extends BasePopupView {
	/** 输入框的初始文字，在弹窗创建时填入 */
	public String inputContent;

	private final CharSequence m_Title;
	private final CharSequence m_Content;
	private final OnInputConfirmListener m_Listener;

	public InputConfirmPopupView(Context context, CharSequence title, CharSequence content, OnInputConfirmListener listener) {
		super(context);
		m_Title = title;
		m_Content = content;
		m_Listener = listener;
	}

	@Override
	protected void addInnerContent() {
		Context ctx = getContext();
		int pad = XPopupUtils.dp2px(ctx, 16);
		LinearLayout box = new LinearLayout(ctx);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setPadding(pad, pad, pad, pad / 2);
		box.setMinimumWidth(XPopupUtils.dp2px(ctx, 260));
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setCornerRadius(XPopupUtils.dp2px(ctx, 8));
		box.setBackground(bg);

		TextView title = new TextView(ctx);
		title.setText(m_Title);
		title.setTextSize(16);
		title.setTypeface(Typeface.DEFAULT_BOLD);
		title.setTextColor(0xff333333);
		title.setGravity(Gravity.CENTER);
		box.addView(title);
		if (!TextUtils.isEmpty(m_Content)) {
			TextView content = new TextView(ctx);
			content.setText(m_Content);
			content.setTextColor(0xff666666);
			content.setPadding(0, pad / 2, 0, 0);
			box.addView(content);
		}
		final EditText edit = new EditText(ctx);
		edit.setSingleLine(true);
		if (inputContent != null) {
			edit.setText(inputContent);
			edit.setSelection(inputContent.length());
		}
		box.addView(edit, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		LinearLayout buttons = new LinearLayout(ctx);
		buttons.setGravity(Gravity.END);
		Button cancel = new Button(ctx);
		// The cancel and confirm labels are fixed text here, while the library lets setCancelText
		// and setConfirmText change them.
		cancel.setText("取消");
		cancel.setOnClickListener(v -> dismiss());
		Button confirm = new Button(ctx);
		confirm.setText("确定");
		confirm.setOnClickListener(v -> {
			dismiss();
			if (m_Listener != null) {
				m_Listener.onConfirm(edit.getText().toString());
			}
		});
		buttons.addView(cancel);
		buttons.addView(confirm);
		box.addView(buttons);
		addView(box);
	}
}
