/*
 * Routes touches in dispatchTouchEvent. The down picks the ZQView row under the finger and
 * collapses any other open row. A move that turns mostly horizontal past the touch slop cancels
 * normal list handling and drags that row directly. On up or cancel, the row decides whether to
 * stay open, and it is then remembered as the single open row.
 */
package com.calleren.myapp.widget.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * 行为 ZQView 的列表：在行上横向滑动时由该行左滑露出删除区，纵向滑动照常滚动列表；
 * 同一时间只展开一行
 */
public class ZQListView extends ListView {
	private final int m_touchSlop;
	private ZQView m_touchView = null;
	private ZQView m_openView = null;
	private boolean m_horizontal = false;
	private float m_downX, m_downY, m_lastX;

	public ZQListView(Context context) {
		this(context, null);
	}

	public ZQListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float x = ev.getX(), y = ev.getY();
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN: {
				m_downX = m_lastX = x;
				m_downY = y;
				m_horizontal = false;
				int position = pointToPosition((int) x, (int) y);
				// Children are indexed from the first visible position, so the adapter position is
				// shifted before the lookup.
				View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
				m_touchView = child instanceof ZQView ? (ZQView) child : null;
				if (m_openView != null && m_openView != m_touchView) {
					m_openView.shrink();
					m_openView = null;
				}
				break;
			}
			case MotionEvent.ACTION_MOVE:
				if (!m_horizontal && m_touchView != null) {
					float dx = x - m_downX, dy = y - m_downY;
					if (Math.abs(dx) > m_touchSlop && Math.abs(dx) > Math.abs(dy)) {
						m_horizontal = true;
						// 列表和行里的点击、滚动都取消，之后的移动只交给这一行
						MotionEvent cancel = MotionEvent.obtain(ev);
						cancel.setAction(MotionEvent.ACTION_CANCEL);
						super.dispatchTouchEvent(cancel);
						cancel.recycle();
					}
				}
				if (m_horizontal) {
					// lastX minus x is positive when the finger moves left, which opens the row.
					m_touchView.dragBy((int) (m_lastX - x));
					m_lastX = x;
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (m_horizontal) {
					m_horizontal = false;
					m_openView = m_touchView.release() ? m_touchView : null;
					return true;
				}
				break;
		}
		// Updating lastX on every passed-through event means the first drag step counts from the
		// previous event, not from the down point.
		m_lastX = x;
		return super.dispatchTouchEvent(ev);
	}
}
