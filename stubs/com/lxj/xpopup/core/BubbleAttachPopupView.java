// 替身：代替 XPopup 库（com.lxj.xpopup）的气泡依附弹窗：子类的布局放在一个带箭头的圆角气泡里，
// 箭头朝向依附的视图（弹窗在视图下方时箭头在上边，在上方时在下边）。
package com.lxj.xpopup.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.lxj.xpopup.util.XPopupUtils;

public class BubbleAttachPopupView extends BasePopupView {
	private int m_BgColor = 0xffffffff;
	private int m_ArrowWidth;
	private int m_ArrowHeight;
	private int m_ArrowRadius;
	private boolean m_ArrowDown = false;
	private final FrameLayout m_Bubble;

	public BubbleAttachPopupView(Context context) {
		super(context);
		m_ArrowWidth = XPopupUtils.dp2px(context, 10);
		m_ArrowHeight = XPopupUtils.dp2px(context, 8);
		m_ArrowRadius = 0;
		m_Bubble = new FrameLayout(context);
		m_Bubble.setBackground(new BubbleDrawable());
		addView(m_Bubble);
		updatePadding();
	}

	@Override
	protected void addInnerContent() {
		if (getImplLayoutId() != 0) {
			LayoutInflater.from(getContext()).inflate(getImplLayoutId(), m_Bubble, true);
		}
	}

	public BubbleAttachPopupView setBubbleBgColor(int color) {
		m_BgColor = color;
		m_Bubble.invalidate();
		return this;
	}

	public BubbleAttachPopupView setArrowWidth(int px) {
		m_ArrowWidth = px;
		m_Bubble.invalidate();
		return this;
	}

	public BubbleAttachPopupView setArrowHeight(int px) {
		m_ArrowHeight = px;
		updatePadding();
		return this;
	}

	public BubbleAttachPopupView setArrowRadius(int px) {
		m_ArrowRadius = px;
		m_Bubble.invalidate();
		return this;
	}

	@Override
	protected void onAttachShown(boolean above) {
		m_ArrowDown = above;
		updatePadding();
	}

	private void updatePadding() {
		int pad = XPopupUtils.dp2px(getContext(), 4);
		m_Bubble.setPadding(pad, pad + (m_ArrowDown ? 0 : m_ArrowHeight), pad, pad + (m_ArrowDown ? m_ArrowHeight : 0));
		m_Bubble.invalidate();
	}

	/** 圆角矩形加一个居中的三角箭头 */
	private class BubbleDrawable extends Drawable {
		private final Paint m_Paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		@Override
		public void draw(Canvas canvas) {
			float w = getBounds().width();
			float h = getBounds().height();
			float corner = XPopupUtils.dp2px(getContext(), 6);
			float top = m_ArrowDown ? 0 : m_ArrowHeight;
			float bottom = m_ArrowDown ? h - m_ArrowHeight : h;
			m_Paint.setColor(m_BgColor);
			m_Paint.setPathEffect(null);
			canvas.drawRoundRect(new RectF(0, top, w, bottom), corner, corner, m_Paint);
			Path arrow = new Path();
			// The arrow always sits at the middle of the bubble, so it points at the anchor only
			// when the bubble is centred on it through isCenterHorizontal; the library moves the
			// arrow to the anchor's centre.
			float cx = w / 2;
			if (m_ArrowDown) {
				arrow.moveTo(cx - m_ArrowWidth / 2f, bottom - 1);
				arrow.lineTo(cx, h);
				arrow.lineTo(cx + m_ArrowWidth / 2f, bottom - 1);
			} else {
				arrow.moveTo(cx - m_ArrowWidth / 2f, top + 1);
				arrow.lineTo(cx, 0);
				arrow.lineTo(cx + m_ArrowWidth / 2f, top + 1);
			}
			arrow.close();
			// 箭头尖的圆角
			m_Paint.setPathEffect(m_ArrowRadius > 0 ? new CornerPathEffect(m_ArrowRadius) : null);
			canvas.drawPath(arrow, m_Paint);
		}

		@Override
		public void setAlpha(int alpha) {
			m_Paint.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter colorFilter) {
			m_Paint.setColorFilter(colorFilter);
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}
	}
}
