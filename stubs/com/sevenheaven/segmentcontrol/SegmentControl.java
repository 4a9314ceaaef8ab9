// 替身：代替 SegmentControl 控件（com.sevenheaven.segmentcontrol）：一排等宽的分段，选中的一段填色；
// 点一段时选中它并回调它的序号（点已选中的一段也回调）。
package com.sevenheaven.segmentcontrol;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calleren.myapp.R;

public class SegmentControl extends LinearLayout {
	public interface OnSegmentControlClickListener {
		void onSegmentControlClick(int index);
	}

	private static final int g_Color = 0xff3c8dde;
	private int m_SelectedIndex = 0;
	private OnSegmentControlClickListener m_Listener = null;

	public SegmentControl(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	/** 布局里的 texts 属性（如 "礼物|圈子|应答"）给出各段文字 */
	public SegmentControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SegmentControl);
		String texts = a.getString(R.styleable.SegmentControl_texts);
		a.recycle();
		if (texts != null) {
			setText(texts.split("\\|"));
		}
	}

	/** 重建各段；原来的选中序号越界时回到第一段 */
	public void setText(String... texts) {
		removeAllViews();
		float density = getResources().getDisplayMetrics().density;
		for (int i = 0; i < texts.length; i++) {
			final int index = i;
			TextView tv = new TextView(getContext());
			tv.setText(texts[i]);
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(14);
			tv.setPadding((int) (10 * density), (int) (4 * density), (int) (10 * density), (int) (4 * density));
			tv.setOnClickListener(v -> {
				setSelectedIndex(index);
				if (m_Listener != null) {
					m_Listener.onSegmentControlClick(index);
				}
			});
			addView(tv, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		if (m_SelectedIndex >= texts.length) {
			m_SelectedIndex = 0;
		}
		updateSegments();
	}

	public void setSelectedIndex(int index) {
		m_SelectedIndex = index;
		updateSegments();
	}

	public void setOnSegmentControlClickListener(OnSegmentControlClickListener listener) {
		m_Listener = listener;
	}

	private void updateSegments() {
		float r = 5 * getResources().getDisplayMetrics().density;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			TextView tv = (TextView) getChildAt(i);
			boolean selected = i == m_SelectedIndex;
			GradientDrawable bg = new GradientDrawable();
			bg.setStroke(Math.max(1, (int) (r / 5)), g_Color);
			bg.setColor(selected ? g_Color : Color.TRANSPARENT);
			// 首段左边圆角，末段右边圆角
			float left = i == 0 ? r : 0;
			float right = i == count - 1 ? r : 0;
			bg.setCornerRadii(new float[]{left, left, right, right, right, right, left, left});
			tv.setBackground(bg);
			tv.setTextColor(selected ? Color.WHITE : g_Color);
			tv.setSelected(selected);
		}
	}
}
