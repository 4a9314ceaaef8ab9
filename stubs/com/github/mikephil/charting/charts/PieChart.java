// 替身：代替 MPAndroidChart（com.github.mikephil.charting）的饼图控件：按数据集画各块（可空心），
// 块上写数值和标签，下方画图例；点一块它向外移出，再点收回；animateXY 让饼从 0 转开、由小长大。
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.text.DecimalFormat;
import java.util.List;

public class PieChart extends View {
	private PieData m_Data = null;
	private final Legend m_Legend = new Legend();
	private String m_Description = null;
	private float m_HoleRadius = 50f;
	private float m_TransparentCircleRadius = 55f;
	private boolean m_DrawHole = true;
	private boolean m_DrawCenterText = true;
	private float m_RotationAngle = 270f;
	private boolean m_RotationEnabled = true;
	private boolean m_UsePercentValues = false;
	private float m_EntryLabelTextSize = 13f;
	private float m_PhaseX = 1f;
	private float m_PhaseY = 1f;
	private int m_Selected = -1;

	private final Paint m_Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint m_Text = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final DecimalFormat m_Format = new DecimalFormat("###,###,##0.0");
	// 最近一次绘制的圆心和半径，点选时用
	private float m_Cx, m_Cy, m_Radius;

	public PieChart(Context context) {
		super(context);
	}

	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 空心半径，占饼半径的百分比 */
	public void setHoleRadius(float percent) {
		m_HoleRadius = percent;
		invalidate();
	}

	/** 空心外一圈半透明环的半径，占饼半径的百分比 */
	public void setTransparentCircleRadius(float percent) {
		m_TransparentCircleRadius = percent;
		invalidate();
	}

	/** 右下角的说明文字；null 不画 */
	public void setDescription(String description) {
		m_Description = description;
		invalidate();
	}

	/** 本替身没有设置中心文字的方法，所以中心本就没有文字；只记下开关 */
	public void setDrawCenterText(boolean enabled) {
		m_DrawCenterText = enabled;
	}

	public void setDrawHoleEnabled(boolean enabled) {
		m_DrawHole = enabled;
		invalidate();
	}

	/** 第一块的起始角度（度，0 为三点钟方向，顺时针） */
	public void setRotationAngle(float angle) {
		m_RotationAngle = angle;
		invalidate();
	}

	/** 是否可拖动旋转；本替身不做拖动旋转，调用方只关掉它 */
	public void setRotationEnabled(boolean enabled) {
		m_RotationEnabled = enabled;
	}

	public void setUsePercentValues(boolean enabled) {
		m_UsePercentValues = enabled;
		invalidate();
	}

	/** 块上标签文字大小（sp） */
	public void setEntryLabelTextSize(float sp) {
		m_EntryLabelTextSize = sp;
		invalidate();
	}

	public void setData(PieData data) {
		m_Data = data;
		m_Selected = -1;
		invalidate();
	}

	public Legend getLegend() {
		return m_Legend;
	}

	/** 角度（X）和半径（Y）分别在给定毫秒内从 0 长到全满 */
	public void animateXY(int durationX, int durationY) {
		ValueAnimator ax = ValueAnimator.ofFloat(0f, 1f).setDuration(durationX);
		ax.addUpdateListener(a -> {
			m_PhaseX = (float) a.getAnimatedValue();
			invalidate();
		});
		ValueAnimator ay = ValueAnimator.ofFloat(0f, 1f).setDuration(durationY);
		ay.addUpdateListener(a -> {
			m_PhaseY = (float) a.getAnimatedValue();
			invalidate();
		});
		m_PhaseX = 0f;
		m_PhaseY = 0f;
		ax.start();
		ay.start();
	}

	private float dp(float v) {
		return v * getResources().getDisplayMetrics().density;
	}

	private float sp(float v) {
		return v * getResources().getDisplayMetrics().scaledDensity;
	}

	private PieDataSet dataSet() {
		return m_Data == null ? null : m_Data.getDataSet();
	}

	private float total(List<PieEntry> entries) {
		float sum = 0;
		for (PieEntry e : entries) {
			sum += e.getValue();
		}
		return sum;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		PieDataSet set = dataSet();
		if (set == null || set.getEntries().isEmpty()) {
			m_Text.setColor(0xfff7bd51);
			m_Text.setTextSize(sp(12));
			m_Text.setTextAlign(Paint.Align.CENTER);
			// With no entries this stub always writes its own fixed text; MPAndroidChart shows the
			// text set by setNoDataText, which defaults to "No chart data available."
			canvas.drawText("暂无数据", getPaddingLeft() + w / 2, getPaddingTop() + h / 2, m_Text);
			return;
		}
		List<PieEntry> entries = set.getEntries();
		float legendHeight = drawLegend(canvas, set, w, h);
		float pieHeight = h - legendHeight;
		float shift = set.getSelectionShift();
		m_Cx = getPaddingLeft() + w / 2;
		m_Cy = getPaddingTop() + pieHeight / 2;
		m_Radius = Math.max(0, Math.min(w, pieHeight) / 2 - shift) * m_PhaseY;
		float sum = total(entries);
		if (sum <= 0 || m_Radius <= 0) {
			return;
		}

		// 各块
		float gapAngle = (float) Math.toDegrees(dp(set.getSliceSpace()) / m_Radius);
		float angle = m_RotationAngle;
		float visible = 360f * m_PhaseX;
		m_Paint.setStyle(Paint.Style.FILL);
		for (int i = 0; i < entries.size() && angle - m_RotationAngle < visible; i++) {
			float sweep = entries.get(i).getValue() / sum * 360f;
			float drawn = Math.min(sweep, visible - (angle - m_RotationAngle));
			float dx = 0, dy = 0;
			if (i == m_Selected) {
				double mid = Math.toRadians(angle + sweep / 2);
				dx = (float) Math.cos(mid) * shift;
				dy = (float) Math.sin(mid) * shift;
			}
			m_Paint.setColor(set.getColor(i));
			RectF oval = new RectF(m_Cx - m_Radius + dx, m_Cy - m_Radius + dy, m_Cx + m_Radius + dx, m_Cy + m_Radius + dy);
			float gap = entries.size() > 1 ? Math.min(gapAngle, drawn) : 0;
			canvas.drawArc(oval, angle + gap / 2, drawn - gap, true, m_Paint);
			angle += sweep;
		}

		// 空心和外圈半透明环
		if (m_DrawHole) {
			m_Paint.setColor(Color.WHITE);
			m_Paint.setAlpha(100);
			canvas.drawCircle(m_Cx, m_Cy, m_Radius * m_TransparentCircleRadius / 100f, m_Paint);
			m_Paint.setAlpha(255);
			canvas.drawCircle(m_Cx, m_Cy, m_Radius * m_HoleRadius / 100f, m_Paint);
		}

		// 数值和标签，写在每块中间
		if (m_PhaseX >= 1f) {
			float textRadius = m_DrawHole ? m_Radius * (1f + m_HoleRadius / 100f) / 2f : m_Radius * 0.6f;
			m_Text.setTextAlign(Paint.Align.CENTER);
			m_Text.setColor(Color.WHITE);
			angle = m_RotationAngle;
			for (PieEntry e : entries) {
				float sweep = e.getValue() / sum * 360f;
				double mid = Math.toRadians(angle + sweep / 2);
				float x = m_Cx + (float) Math.cos(mid) * textRadius;
				float y = m_Cy + (float) Math.sin(mid) * textRadius;
				String value = m_UsePercentValues ? m_Format.format(e.getValue() / sum * 100f) + " %" : m_Format.format(e.getValue());
				m_Text.setTextSize(sp(set.getValueTextSize()));
				canvas.drawText(value, x, y, m_Text);
				if (e.getLabel() != null) {
					m_Text.setTextSize(sp(m_EntryLabelTextSize));
					canvas.drawText(e.getLabel(), x, y + m_Text.getTextSize() * 1.2f, m_Text);
				}
				angle += sweep;
			}
		}

		if (m_Description != null) {
			m_Text.setColor(Color.BLACK);
			m_Text.setTextSize(sp(8));
			m_Text.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(m_Description, getPaddingLeft() + w, getPaddingTop() + pieHeight, m_Text);
		}
	}

	/** 在底部画图例（色块加标签，放不下换行），返回占去的高度 */
	private float drawLegend(Canvas canvas, PieDataSet set, float w, float h) {
		List<PieEntry> entries = set.getEntries();
		float form = dp(8);
		float formGap = dp(3);
		float xSpace = dp(m_Legend.getXEntrySpace());
		float ySpace = dp(m_Legend.getYEntrySpace());
		m_Text.setTextSize(sp(11));
		m_Text.setTextAlign(Paint.Align.LEFT);
		float lineHeight = Math.max(form, m_Text.getFontSpacing());
		// 先算行数
		int lines = 1;
		float x = 0;
		for (PieEntry e : entries) {
			float itemWidth = form + formGap + m_Text.measureText(e.getLabel() == null ? "" : e.getLabel());
			if (x > 0 && x + itemWidth > w) {
				lines++;
				x = 0;
			}
			x += itemWidth + xSpace;
		}
		float height = lines * lineHeight + (lines - 1) * ySpace + dp(5);
		float top = getPaddingTop() + h - height + dp(5);
		x = 0;
		float y = top;
		for (int i = 0; i < entries.size(); i++) {
			String label = entries.get(i).getLabel() == null ? "" : entries.get(i).getLabel();
			float itemWidth = form + formGap + m_Text.measureText(label);
			if (x > 0 && x + itemWidth > w) {
				x = 0;
				y += lineHeight + ySpace;
			}
			float left = getPaddingLeft() + x;
			m_Paint.setColor(set.getColor(i));
			canvas.drawRect(left, y + (lineHeight - form) / 2, left + form, y + (lineHeight + form) / 2, m_Paint);
			m_Text.setColor(Color.BLACK);
			canvas.drawText(label, left + form + formGap, y + lineHeight / 2 - (m_Text.ascent() + m_Text.descent()) / 2, m_Text);
			x += itemWidth + xSpace;
		}
		return height;
	}

	/** 点在某块上：选中它（外移），再点同一块取消 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		PieDataSet set = dataSet();
		if (set == null || set.getEntries().isEmpty()) {
			return super.onTouchEvent(event);
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			float dx = event.getX() - m_Cx;
			float dy = event.getY() - m_Cy;
			double dist = Math.sqrt(dx * dx + dy * dy);
			if (dist <= m_Radius && (!m_DrawHole || dist >= m_Radius * m_HoleRadius / 100f)) {
				float a = (float) Math.toDegrees(Math.atan2(dy, dx)) - m_RotationAngle;
				a = ((a % 360f) + 360f) % 360f;
				float sum = total(set.getEntries());
				float angle = 0;
				for (int i = 0; i < set.getEntries().size(); i++) {
					angle += set.getEntries().get(i).getValue() / sum * 360f;
					if (a < angle) {
						m_Selected = m_Selected == i ? -1 : i;
						break;
					}
				}
			} else {
				m_Selected = -1;
			}
			invalidate();
			performClick();
		}
		return true;
	}
}
