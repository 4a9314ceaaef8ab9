/*
 * Paints a half-transparent rectangle whose width an animator drives from 0 to the progress width
 * over the duration, redrawing on each animation frame.
 */
package com.calleren.myapp.widget.layout;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 语音播放进度条：盖在语音气泡上，startAnim 后在 duration 毫秒内从左向右填满 progress 像素宽
 */
public class ProgressView extends View {
	private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int m_progress = 0;
	private int m_current = 0;
	private long m_duration = 1000;
	/**
	 * Starts as an empty animator so cancel() and getAnimator() have an object before the first
	 * startAnim.
	 */
	private ValueAnimator m_animator = ValueAnimator.ofInt(0, 0);

	public ProgressView(Context context) {
		super(context);
		setColor(Color.BLUE);
	}

	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setColor(Color.BLUE);
	}

	public void setColor(int color) {
		m_paint.setColor(color);
		// 半透明，透出下面气泡的文字
		m_paint.setAlpha(Color.alpha(color) / 2);
		invalidate();
	}

	/**
	 * 填满时的宽度（像素）
	 */
	public void setProgress(int progress) {
		m_progress = progress;
	}

	/**
	 * 从空到满的时间（毫秒）
	 */
	public void setDuration(long duration) {
		// Width and duration take effect only at the next startAnim.
		m_duration = duration;
	}

	/**
	 * 从头开始；每次都是新的动画，之前加的监听不再收到回调
	 */
	public void startAnim() {
		m_animator.cancel();
		m_animator = ValueAnimator.ofInt(0, m_progress);
		m_animator.setDuration(m_duration);
		m_animator.addUpdateListener(animation -> {
			m_current = (Integer) animation.getAnimatedValue();
			invalidate();
		});
		m_animator.start();
	}

	/**
	 * Returns the animator from the latest startAnim, so callers must fetch it again after each
	 * restart.
	 */
	public Animator getAnimator() {
		return m_animator;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Clamped to the view's width, so a progress wider than the view just fills it.
		canvas.drawRect(0, 0, Math.min(m_current, getWidth()), getHeight(), m_paint);
	}
}
