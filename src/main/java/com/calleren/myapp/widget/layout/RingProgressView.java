/*
 * Draws a faint full ring and, over it, a colored arc that runs clockwise from 12 o'clock to cover
 * the clamped percentage. The percentage text is centered inside; setCurrentProgress clamps the
 * value and redraws.
 */
package com.calleren.myapp.widget.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 百分比圆环：圆环上画出百分比的弧，中间显示百分数
 */
public class RingProgressView extends View {
	private final Paint m_ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint m_arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint m_textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF m_rect = new RectF();
	private int m_percent = 0;

	public RingProgressView(Context context) {
		super(context);
		init();
	}

	public RingProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		float density = getResources().getDisplayMetrics().density;
		m_ringPaint.setStyle(Paint.Style.STROKE);
		// Stroke widths and text size scale with density. Both paints use the same 3 dp stroke so
		// the arc lies exactly on the track.
		m_ringPaint.setStrokeWidth(3 * density);
		m_ringPaint.setColor(0x22000000);
		m_arcPaint.setStyle(Paint.Style.STROKE);
		m_arcPaint.setStrokeWidth(3 * density);
		m_arcPaint.setColor(0xff00b4ff);
		m_textPaint.setTextAlign(Paint.Align.CENTER);
		m_textPaint.setTextSize(11 * density);
		m_textPaint.setColor(0xff666666);
	}

	/**
	 * 当前进度（0..100）
	 */
	public void setCurrentProgress(int percent) {
		// Values outside 0..100 are clamped, so 150 shows as 100%.
		m_percent = Math.max(0, Math.min(100, percent));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float half = m_ringPaint.getStrokeWidth() / 2;
		// Inset by half the stroke so the stroke stays inside the view's bounds.
		m_rect.set(half, half, getWidth() - half, getHeight() - half);
		canvas.drawOval(m_rect, m_ringPaint);
		// -90 degrees is the top, and 25 percent sweeps 90 degrees.
		canvas.drawArc(m_rect, -90, 360f * m_percent / 100, false, m_arcPaint);
		// Ascent is negative, so subtracting half of descent plus ascent puts the text's vertical
		// middle on the view's center line.
		float y = getHeight() / 2f - (m_textPaint.descent() + m_textPaint.ascent()) / 2;
		canvas.drawText(m_percent + "%", getWidth() / 2f, y, m_textPaint);
	}
}
