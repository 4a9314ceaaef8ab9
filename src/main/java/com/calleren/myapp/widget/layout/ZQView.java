/*
 * A list row: the content fills the width, and the delete holder is placed just past the right
 * edge, so it shows only when the row's own scrollX moves left. dragBy follows the finger within 0
 * to the holder width. release animates to fully open or fully closed through the Scroller and
 * computeScroll. shrink snaps closed at once.
 */
package com.calleren.myapp.widget.layout;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.calleren.myapp.R;

/**
 * 可左滑删除的列表行：内容（setContentView）占满一行，右侧隐藏着删除区（id 为 holder），
 * 由 ZQListView 把横向滑动交给它；shrink 收起
 */
public class ZQView extends ViewGroup {
	private View m_content = null;
	private final LinearLayout m_holder;
	private final int m_holderWidth;
	private final Scroller m_scroller;

	public ZQView(Context context) {
		super(context);
		m_scroller = new Scroller(context);
		// 80 dp rounded to pixels, which is 160 at density 2.
		m_holderWidth = (int) (80 * getResources().getDisplayMetrics().density + 0.5f);
		m_holder = new LinearLayout(context);
		m_holder.setId(R.id.holder);
		m_holder.setGravity(Gravity.CENTER);
		m_holder.setBackgroundColor(0xffff3b30);
		TextView text = new TextView(context);
		text.setText("删除");
		text.setTextColor(Color.WHITE);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		m_holder.addView(text);
		addView(m_holder, new LayoutParams(m_holderWidth, LayoutParams.MATCH_PARENT));
	}

	public void setContentView(View view) {
		if (m_content != null)
			removeView(m_content);
		m_content = view;
		// Index 0 keeps the content ahead of the holder among the children.
		addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = 0;
		if (m_content != null) {
			m_content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					getChildMeasureSpec(heightMeasureSpec, 0, m_content.getLayoutParams().height));
			height = m_content.getMeasuredHeight();
		}
		m_holder.measure(MeasureSpec.makeMeasureSpec(m_holderWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		if (m_content != null)
			m_content.layout(0, 0, width, m_content.getMeasuredHeight());
		// Placed at x = width, outside the row's visible area until the row is scrolled.
		m_holder.layout(width, 0, width + m_holderWidth, b - t);
	}

	/**
	 * 跟随手指移动 dx（正数向左露出删除区）
	 */
	void dragBy(int dx) {
		// Cancels any running settle animation so it does not fight the finger.
		m_scroller.abortAnimation();
		scrollTo(Math.max(0, Math.min(m_holderWidth, getScrollX() + dx)), 0);
	}

	/**
	 * 松手：拉出超过一半就展开，否则收起；返回是否展开
	 */
	boolean release() {
		// At density 2 the holder is 160 px, so the row opens only past 80 px.
		boolean open = getScrollX() > m_holderWidth / 2;
		smoothScrollTo(open ? m_holderWidth : 0);
		return open;
	}

	/**
	 * 立即收起
	 */
	public void shrink() {
		m_scroller.abortAnimation();
		scrollTo(0, 0);
	}

	private void smoothScrollTo(int x) {
		// Animates from the current scroll to x over 200 ms; computeScroll applies each step on
		// the following frames.
		m_scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 200);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (m_scroller.computeScrollOffset()) {
			scrollTo(m_scroller.getCurrX(), 0);
			postInvalidate();
		}
	}
}
