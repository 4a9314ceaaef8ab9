/*
 * Draws CircleCount translucent filled circles. Each grows from the minimum radius to half the
 * view's shorter side, fading as it grows, then wraps back. While running, a self-rescheduling
 * runnable advances a shared offset by StepSize pixels and redraws every m_delay ms. stop() and
 * detaching from the window cancel it.
 */
package com.calleren.myapp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 雷达波纹：从最小半径（头像外沿）向外扩散、逐渐变淡的圆环，start 后每 handleDelay 毫秒前进一步
 */
public class SeismicView extends View {
	/**
	 * 同时显示的波纹数
	 */
	static final int CircleCount = 3;
	/**
	 * 每一步扩大的像素
	 */
	static final int StepSize = 4;

	private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int m_minRadius = 0;
	private int m_color = Color.WHITE;
	private int m_delay = 100;
	private int m_offset = 0;
	private boolean m_running = false;

	private final Runnable m_step = new Runnable() {
		@Override
		public void run() {
			if (!m_running)
				return;
			m_offset += StepSize;
			invalidate();
			postDelayed(this, m_delay);
		}
	};

	public SeismicView(Context context) {
		super(context);
		m_paint.setStyle(Paint.Style.FILL);
	}

	public SeismicView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_paint.setStyle(Paint.Style.FILL);
	}

	public void setMinCircleRadius(int radius) {
		m_minRadius = radius;
	}

	public void setColor(int color) {
		m_color = color;
		invalidate();
	}

	/**
	 * 每一步的间隔（毫秒）
	 */
	public void handleDelay(int delay) {
		// A zero or negative delay becomes 1 ms.
		m_delay = delay > 0 ? delay : 1;
	}

	public void start() {
		if (m_running)
			return;
		m_running = true;
		postDelayed(m_step, m_delay);
	}

	public void stop() {
		m_running = false;
		removeCallbacks(m_step);
	}

	@Override
	protected void onDetachedFromWindow() {
		stop();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int maxRadius = Math.min(getWidth(), getHeight()) / 2;
		int range = maxRadius - m_minRadius;
		if (range <= 0)
			return;
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		// 由外向内画，近处的波纹更浓
		for (int i = CircleCount - 1; i >= 0; i--) {
			// Each circle is offset by an equal share of the range and wraps with the modulo. With
			// range 90 and offset 100, the growths are 10, 40 and 70.
			int grow = (m_offset + i * range / CircleCount) % range;
			// Alpha falls from 127 at the minimum radius to 0 at the edge, then is scaled by the
			// color's own alpha. Growth 10 of 90 gives 113.
			int alpha = 255 * (range - grow) / range / 2;
			m_paint.setColor(m_color);
			m_paint.setAlpha(alpha * Color.alpha(m_color) / 255);
			canvas.drawCircle(cx, cy, m_minRadius + grow, m_paint);
		}
	}
}
