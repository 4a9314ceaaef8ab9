/*
 * Wraps a vertical layout. The header sits above the visible area through a negative top margin,
 * and the footer is appended after the inflated children. Every pull works only by changing the
 * header's top margin: raising it toward 0 reveals the header, and pushing it below minus the
 * header height shifts the whole column up until the footer shows. onInterceptTouchEvent takes
 * over a drag once checkPull finds the list at its top or bottom. onTouchEvent then moves the
 * margin, and on release either snaps back or enters the refreshing state and calls the listener.
 * The complete methods restore the resting margin.
 */
package com.calleren.myapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新 / 上拉加载：包住布局里的列表（AdapterView）。列表在顶部时下拉露出头部，松开超过头部高度即刷新；
 * 列表在底部时上拉露出尾部，松开超过尾部高度即加载。完成后调用 onHeaderRefreshComplete / onFooterRefreshComplete 收起。
 */
public class PullToRefreshView extends LinearLayout {
	static final int STATE_PULL = 0;
	static final int STATE_RELEASE = 1;
	static final int STATE_REFRESHING = 2;
	/**
	 * 手指移动距离与头部移动距离之比
	 */
	static final float PullRatio = 0.5f;

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	private LinearLayout m_header, m_footer;
	private TextView m_headerText, m_headerTime, m_footerText;
	private ProgressBar m_headerProgress, m_footerProgress;
	private AdapterView<?> m_adapterView = null;
	/**
	 * Fixed at construction: 60 dp and 50 dp, which is 120 and 100 pixels at density 2.
	 */
	private final int m_headerHeight, m_footerHeight, m_touchSlop;
	/**
	 * Either state being REFRESHING blocks new pulls in checkPull until the matching complete
	 * method resets it.
	 */
	private int m_headerState = STATE_PULL, m_footerState = STATE_PULL;
	private boolean m_headerEnabled = true, m_footerEnabled = true;
	/**
	 * 1 下拉（头部），-1 上拉（尾部），0 无
	 */
	private int m_pullDirection = 0;
	private float m_downY, m_lastY;
	private OnHeaderRefreshListener m_headerListener = null;
	private OnFooterRefreshListener m_footerListener = null;

	public PullToRefreshView(Context context) {
		this(context, null);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		m_headerHeight = dp(60);
		m_footerHeight = dp(50);
		m_touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		m_header = newBar();
		m_headerProgress = newProgress(m_header);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		texts.setGravity(Gravity.CENTER);
		m_headerText = new TextView(context);
		m_headerTime = new TextView(context);
		m_headerTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		m_headerTime.setVisibility(GONE);
		texts.addView(m_headerText);
		texts.addView(m_headerTime);
		m_header.addView(texts);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, m_headerHeight);
		// Resting position: exactly the header's height above the top edge, so the header is laid
		// out but not seen.
		lp.topMargin = -m_headerHeight;
		addView(m_header, 0, lp);
		setHeaderState(STATE_PULL);

		m_footer = newBar();
		m_footerProgress = newProgress(m_footer);
		m_footerText = new TextView(context);
		m_footer.addView(m_footerText);
		setFooterState(STATE_PULL);
	}

	private int dp(int value) {
		// Rounds to the nearest pixel. For example, 60 dp at density 1.5 gives 90.5, which is cast
		// down to 90.
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	private LinearLayout newBar() {
		LinearLayout bar = new LinearLayout(getContext());
		bar.setOrientation(HORIZONTAL);
		bar.setGravity(Gravity.CENTER);
		return bar;
	}

	private ProgressBar newProgress(LinearLayout bar) {
		ProgressBar progress = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
		progress.setVisibility(GONE);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.rightMargin = dp(8);
		bar.addView(progress, lp);
		return progress;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// 尾部放在列表之后，平时在可见区域之外
		addView(m_footer, new LayoutParams(LayoutParams.MATCH_PARENT, m_footerHeight));
		for (int i = 0; i < getChildCount(); i++) {
			// Only the first AdapterView child is watched. With none, checkPull refuses every
			// pull.
			if (getChildAt(i) instanceof AdapterView) {
				m_adapterView = (AdapterView<?>) getChildAt(i);
				break;
			}
		}
	}

	/**
	 * 是否允许下拉刷新、上拉加载
	 */
	public void setRefreshType(boolean header, boolean footer) {
		m_headerEnabled = header;
		m_footerEnabled = footer;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		m_headerListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		m_footerListener = listener;
	}

	public void onHeaderRefreshComplete() {
		setHeaderTopMargin(-m_headerHeight);
		setHeaderState(STATE_PULL);
	}

	/**
	 * 刷新完成，并显示最后更新时间
	 */
	public void onHeaderRefreshComplete(CharSequence lastUpdated) {
		if (lastUpdated != null) {
			m_headerTime.setText("最后更新：" + lastUpdated);
			m_headerTime.setVisibility(VISIBLE);
		}
		// A null time leaves any earlier time text as it was.
		onHeaderRefreshComplete();
	}

	public void onFooterRefreshComplete() {
		// The footer is exposed through the header's margin, so resetting that margin is what
		// hides the footer again.
		setHeaderTopMargin(-m_headerHeight);
		setFooterState(STATE_PULL);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
			case MotionEvent.ACTION_DOWN:
				m_downY = m_lastY = e.getY();
				m_pullDirection = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				float dy = e.getY() - m_downY;
				if (Math.abs(dy) > m_touchSlop && checkPull(dy)) {
					// m_lastY restarts here, so the moves that onTouchEvent handles are measured
					// from the point of interception, not from the down position.
					m_lastY = e.getY();
					return true;
				}
				break;
		}
		return false;
	}

	/**
	 * 列表在顶部时可下拉，在底部时可上拉；正在刷新时都不可以
	 */
	private boolean checkPull(float dy) {
		if (m_adapterView == null || m_headerState == STATE_REFRESHING || m_footerState == STATE_REFRESHING)
			return false;
		int count = m_adapterView.getCount();
		if (dy > 0 && m_headerEnabled) {
			View first = m_adapterView.getChildAt(0);
			// With no visible child (an empty list), the header can be pulled. Otherwise the first
			// item must be position 0 and not scrolled above the top padding.
			if (first == null || (m_adapterView.getFirstVisiblePosition() == 0 && first.getTop() >= m_adapterView.getPaddingTop())) {
				m_pullDirection = 1;
				return true;
			}
		} else if (dy < 0 && m_footerEnabled && count > 0) {
			// The last visible child must be the adapter's last item and must end within the
			// bottom padding.
			View last = m_adapterView.getChildAt(m_adapterView.getChildCount() - 1);
			if (last != null && m_adapterView.getLastVisiblePosition() == count - 1
					&& last.getBottom() <= m_adapterView.getHeight() - m_adapterView.getPaddingBottom()) {
				m_pullDirection = -1;
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Claiming the down when no child did keeps the rest of the gesture coming to this
				// view.
				return true;
			case MotionEvent.ACTION_MOVE: {
				// The margin moves half the finger's distance: 100 px of finger travel moves it 50
				// px.
				int delta = (int) ((e.getY() - m_lastY) * PullRatio);
				m_lastY = e.getY();
				int top = getHeaderTopMargin() + delta;
				if (m_pullDirection == 1) {
					// Clamping at minus the header height stops a downward pull from exposing the
					// footer. The upward case below clamps the other way.
					top = Math.max(top, -m_headerHeight);
					setHeaderTopMargin(top);
					setHeaderState(top >= 0 ? STATE_RELEASE : STATE_PULL);
				} else if (m_pullDirection == -1) {
					top = Math.min(top, -m_headerHeight);
					setHeaderTopMargin(top);
					// Loading needs the margin at or below minus the sum of both heights. At
					// density 2 that is -220 px, where the footer is fully on screen.
					setFooterState(-top >= m_headerHeight + m_footerHeight ? STATE_RELEASE : STATE_PULL);
				}
				return true;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (m_pullDirection == 1) {
					if (m_headerState == STATE_RELEASE) {
						// Margin 0 keeps the header fully visible while the refresh runs.
						setHeaderTopMargin(0);
						setHeaderState(STATE_REFRESHING);
						if (m_headerListener != null)
							m_headerListener.onHeaderRefresh(this);
					} else {
						setHeaderTopMargin(-m_headerHeight);
					}
				} else if (m_pullDirection == -1) {
					if (m_footerState == STATE_RELEASE) {
						// This margin holds the footer fully visible while loading.
						setHeaderTopMargin(-m_headerHeight - m_footerHeight);
						setFooterState(STATE_REFRESHING);
						if (m_footerListener != null)
							m_footerListener.onFooterRefresh(this);
					} else {
						setHeaderTopMargin(-m_headerHeight);
					}
				}
				m_pullDirection = 0;
				return true;
		}
		return super.onTouchEvent(e);
	}

	private int getHeaderTopMargin() {
		return ((LayoutParams) m_header.getLayoutParams()).topMargin;
	}

	private void setHeaderTopMargin(int top) {
		LayoutParams lp = (LayoutParams) m_header.getLayoutParams();
		lp.topMargin = top;
		m_header.setLayoutParams(lp);
	}

	private void setHeaderState(int state) {
		m_headerState = state;
		m_headerProgress.setVisibility(state == STATE_REFRESHING ? VISIBLE : GONE);
		m_headerText.setText(state == STATE_PULL ? "下拉刷新" : state == STATE_RELEASE ? "松开刷新" : "正在刷新…");
	}

	private void setFooterState(int state) {
		m_footerState = state;
		m_footerProgress.setVisibility(state == STATE_REFRESHING ? VISIBLE : GONE);
		m_footerText.setText(state == STATE_PULL ? "上拉加载更多" : state == STATE_RELEASE ? "松开加载" : "正在加载…");
	}
}
