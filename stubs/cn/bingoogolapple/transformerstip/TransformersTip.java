// 替身：代替 TransformersTip 库（cn.bingoogolapple.transformerstip）：依附在视图上的提示弹窗，内容是给定的布局，
// 放在带箭头、圆角、阴影的气泡里。子类在 initView 里填内容，dismissTip 关闭。
// 位置码（tipGravity：提示相对视图的位置；arrowGravity：箭头在提示的哪条边、边上的哪里）按位取：
// 竖向 0x01 上方/上边、0x02 顶对齐、0x04 居中、0x08 底对齐、0x10 下方/下边；
// 横向 0x20 左侧、0x40 左对齐、0x80 居中、0x100 右对齐、0x200 右侧。
package cn.bingoogolapple.transformerstip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

public abstract class TransformersTip {
	private static final int TO_TOP = 0x01, ALIGN_TOP = 0x02, CENTER_V = 0x04, ALIGN_BOTTOM = 0x08, TO_BOTTOM = 0x10;
	private static final int TO_LEFT = 0x20, ALIGN_LEFT = 0x40, CENTER_H = 0x80, ALIGN_RIGHT = 0x100, TO_RIGHT = 0x200;

	private final View m_Anchor;
	private final int m_LayoutId;
	private final float m_Density;
	private int m_ArrowGravity = CENTER_H | TO_BOTTOM;
	private int m_TipGravity = CENTER_H | TO_TOP;
	private int m_BgColor = Color.WHITE;
	private int m_ArrowHeight, m_Radius, m_ShadowSize;
	private int m_ArrowOffsetX, m_ArrowOffsetY, m_TipOffsetX, m_TipOffsetY;
	private boolean m_DimEnabled = true;
	private boolean m_DismissOnTouchOutside = true;
	private PopupWindow m_Window = null;

	public TransformersTip(View anchor, int layoutId) {
		m_Anchor = anchor;
		m_LayoutId = layoutId;
		m_Density = anchor.getResources().getDisplayMetrics().density;
		m_ArrowHeight = dp(6);
		m_Radius = dp(4);
		m_ShadowSize = dp(4);
	}

	/** 布局建好后调用，子类在这里填内容、设监听 */
	protected abstract void initView(View contentView);

	private int dp(int v) {
		return (int) (v * m_Density + 0.5f);
	}

	public TransformersTip setArrowGravity(int gravity) {
		m_ArrowGravity = gravity;
		return this;
	}

	public TransformersTip setTipGravity(int gravity) {
		m_TipGravity = gravity;
		return this;
	}

	public TransformersTip setBgColor(int color) {
		m_BgColor = color;
		return this;
	}

	public TransformersTip setArrowHeightDp(int dp) {
		m_ArrowHeight = dp(dp);
		return this;
	}

	public TransformersTip setRadiusDp(int dp) {
		m_Radius = dp(dp);
		return this;
	}

	public TransformersTip setArrowOffsetXDp(int dp) {
		m_ArrowOffsetX = dp(dp);
		return this;
	}

	public TransformersTip setArrowOffsetYDp(int dp) {
		m_ArrowOffsetY = dp(dp);
		return this;
	}

	public TransformersTip setShadowSizeDp(int dp) {
		m_ShadowSize = dp(dp);
		return this;
	}

	public TransformersTip setTipOffsetXDp(int dp) {
		m_TipOffsetX = dp(dp);
		return this;
	}

	public TransformersTip setTipOffsetYDp(int dp) {
		m_TipOffsetY = dp(dp);
		return this;
	}

	public TransformersTip setBackgroundDimEnabled(boolean enabled) {
		m_DimEnabled = enabled;
		return this;
	}

	public TransformersTip setDismissOnTouchOutside(boolean enabled) {
		m_DismissOnTouchOutside = enabled;
		return this;
	}

	public TransformersTip show() {
		if (m_Window != null) {
			return this;
		}
		Context ctx = m_Anchor.getContext();
		FrameLayout bubble = new FrameLayout(ctx);
		// 阴影要软件绘制
		bubble.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		bubble.setBackground(new BubbleDrawable());
		boolean arrowTop = (m_ArrowGravity & TO_TOP) != 0;
		boolean arrowBottom = (m_ArrowGravity & TO_BOTTOM) != 0;
		bubble.setPadding(m_ShadowSize, m_ShadowSize + (arrowTop ? m_ArrowHeight : 0), m_ShadowSize, m_ShadowSize + (arrowBottom ? m_ArrowHeight : 0));
		View content = LayoutInflater.from(ctx).inflate(m_LayoutId, bubble, false);
		bubble.addView(content);
		initView(content);

		m_Window = new PopupWindow(bubble, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, m_DismissOnTouchOutside);
		m_Window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		m_Window.setOutsideTouchable(m_DismissOnTouchOutside);
		m_Window.setOnDismissListener(() -> m_Window = null);

		bubble.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int tw = bubble.getMeasuredWidth();
		int th = bubble.getMeasuredHeight();
		int[] loc = new int[2];
		m_Anchor.getLocationInWindow(loc);
		int aw = m_Anchor.getWidth();
		int ah = m_Anchor.getHeight();
		int x = loc[0];
		if ((m_TipGravity & TO_LEFT) != 0) {
			x = loc[0] - tw;
		} else if ((m_TipGravity & CENTER_H) != 0) {
			x = loc[0] + (aw - tw) / 2;
		} else if ((m_TipGravity & ALIGN_RIGHT) != 0) {
			x = loc[0] + aw - tw;
		} else if ((m_TipGravity & TO_RIGHT) != 0) {
			x = loc[0] + aw;
		}
		int y = loc[1];
		if ((m_TipGravity & TO_TOP) != 0) {
			y = loc[1] - th;
		} else if ((m_TipGravity & CENTER_V) != 0) {
			y = loc[1] + (ah - th) / 2;
		} else if ((m_TipGravity & ALIGN_BOTTOM) != 0) {
			y = loc[1] + ah - th;
		} else if ((m_TipGravity & TO_BOTTOM) != 0) {
			y = loc[1] + ah;
		}
		m_Window.showAtLocation(m_Anchor, Gravity.NO_GRAVITY, x + m_TipOffsetX, y + m_TipOffsetY);

		if (m_DimEnabled) {
			View root = bubble.getRootView();
			if (root.getLayoutParams() instanceof WindowManager.LayoutParams) {
				WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
				lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
				lp.dimAmount = 0.5f;
				((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(root, lp);
			}
		}
		return this;
	}

	public void dismissTip() {
		if (m_Window != null) {
			m_Window.dismiss();
		}
	}

	/** 圆角矩形加阴影，箭头在上边或下边 */
	private class BubbleDrawable extends Drawable {
		private final Paint m_Paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		@Override
		public void draw(Canvas canvas) {
			boolean arrowTop = (m_ArrowGravity & TO_TOP) != 0;
			boolean arrowBottom = (m_ArrowGravity & TO_BOTTOM) != 0;
			float w = getBounds().width();
			float h = getBounds().height();
			RectF body = new RectF(m_ShadowSize, m_ShadowSize + (arrowTop ? m_ArrowHeight : 0),
					w - m_ShadowSize, h - m_ShadowSize - (arrowBottom ? m_ArrowHeight : 0));
			Path path = new Path();
			path.addRoundRect(body, m_Radius, m_Radius, Path.Direction.CW);
			if (arrowTop || arrowBottom) {
				float half = m_ArrowHeight;
				float ax;
				if ((m_ArrowGravity & ALIGN_LEFT) != 0) {
					ax = body.left + m_Radius + half;
				} else if ((m_ArrowGravity & ALIGN_RIGHT) != 0) {
					ax = body.right - m_Radius - half;
				} else {
					ax = body.centerX();
				}
				ax += m_ArrowOffsetX;
				float edge = arrowTop ? body.top : body.bottom;
				float tip = (arrowTop ? edge - m_ArrowHeight : edge + m_ArrowHeight) + m_ArrowOffsetY;
				Path arrow = new Path();
				arrow.moveTo(ax - half, edge);
				arrow.lineTo(ax, tip);
				arrow.lineTo(ax + half, edge);
				arrow.close();
				path.op(arrow, Path.Op.UNION);
			}
			m_Paint.setColor(m_BgColor);
			if (m_ShadowSize > 0) {
				m_Paint.setShadowLayer(m_ShadowSize, 0, 0, 0x55000000);
			}
			canvas.drawPath(path, m_Paint);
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
