/*
 * Draws a faint full ring with a colored arc over it, clockwise from 12 o'clock. The arc's sweep
 * is the progress out of MaxProgress.
 */
package com.calleren.myapp.widget.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 录音计时圆环：进度为已录的秒数，满圈 150 秒
 */
public class TasksCompletedView extends View {
	public static final int MaxProgress = 150;
	private final Paint m_ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint m_arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF m_rect = new RectF();
	private int m_progress = 0;

	public TasksCompletedView(Context context) {
		super(context);
		init();
	}

	public TasksCompletedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// The stroke is 4 dp, which is 8 px at density 2.
		float stroke = 4 * getResources().getDisplayMetrics().density;
		m_ringPaint.setStyle(Paint.Style.STROKE);
		m_ringPaint.setStrokeWidth(stroke);
		m_ringPaint.setColor(0x33000000);
		m_arcPaint.setStyle(Paint.Style.STROKE);
		m_arcPaint.setStrokeWidth(stroke);
		m_arcPaint.setColor(0xff33b5e5);
	}

	public void setProgress(int progress) {
		// Clamped to 0..150, so 75 sweeps 180 degrees.
		m_progress = Math.max(0, Math.min(MaxProgress, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float half = m_ringPaint.getStrokeWidth() / 2;
		// Inset by half the stroke so the ring stays inside the view. Both paints share one stroke
		// width, so the arc covers the track exactly.
		m_rect.set(half, half, getWidth() - half, getHeight() - half);
		canvas.drawOval(m_rect, m_ringPaint);
		canvas.drawArc(m_rect, -90, 360f * m_progress / MaxProgress, false, m_arcPaint);
	}
}
