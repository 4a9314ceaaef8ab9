// 替身：代替 VoiceWaveView 控件（me.xfans.lib.voicewaveview）：start 之后 addBody 加入的值画成一排竖条，
// 最新的在右边，放不下时最早的移出；值按 0..100 换成条高；stop 之后不再收值。
package me.xfans.lib.voicewaveview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedList;

public class VoiceWaveView extends View {
	private final LinkedList<Integer> m_Values = new LinkedList<>();
	private final Paint m_Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean m_Started = false;

	public VoiceWaveView(Context context) {
		super(context);
		m_Paint.setColor(0xff3c8dde);
	}

	public VoiceWaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_Paint.setColor(0xff3c8dde);
	}

	/** 清掉上次的条，开始收值 */
	public void start() {
		m_Values.clear();
		m_Started = true;
		invalidate();
	}

	public void stop() {
		m_Started = false;
	}

	public void addBody(int value) {
		if (!m_Started) {
			return;
		}
		m_Values.add(Math.max(0, Math.min(100, value)));
		int max = maxBars();
		while (max > 0 && m_Values.size() > max) {
			m_Values.removeFirst();
		}
		invalidate();
	}

	private float barWidth() {
		return 3 * getResources().getDisplayMetrics().density;
	}

	private int maxBars() {
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		return (int) (w / (barWidth() * 2));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float bar = barWidth();
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		float cy = getPaddingTop() + h / 2;
		float minHalf = bar / 2;
		float x = getWidth() - getPaddingRight() - bar;
		// 从右往左画，最新的在最右
		for (int i = m_Values.size() - 1; i >= 0 && x >= getPaddingLeft(); i--) {
			float half = Math.max(minHalf, h / 2 * m_Values.get(i) / 100f);
			canvas.drawRoundRect(x, cy - half, x + bar, cy + half, bar / 2, bar / 2, m_Paint);
			x -= bar * 2;
		}
	}
}
