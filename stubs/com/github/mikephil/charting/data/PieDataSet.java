// 替身：代替 MPAndroidChart（com.github.mikephil.charting）的饼图数据集：各项、颜色、间隔、数值字号、选中外移距离
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {
	private final List<PieEntry> m_Entries;
	private final String m_Label;
	private List<Integer> m_Colors = new ArrayList<>();
	private float m_SliceSpace = 0f;
	private float m_ValueTextSize = 13f;
	private float m_SelectionShift = 18f;

	public PieDataSet(List<PieEntry> entries, String label) {
		m_Entries = entries != null ? entries : new ArrayList<>();
		m_Label = label;
		m_Colors.add(0xff8cebff);
	}

	public List<PieEntry> getEntries() {
		return m_Entries;
	}

	public String getLabel() {
		return m_Label;
	}

	/** 相邻两块之间的间隔（dp） */
	public void setSliceSpace(float dp) {
		m_SliceSpace = dp;
	}

	public float getSliceSpace() {
		return m_SliceSpace;
	}

	/** 各块颜色按位置取，块比颜色多时循环使用 */
	public void setColors(List<Integer> colors) {
		m_Colors = colors;
	}

	public int getColor(int index) {
		return m_Colors.isEmpty() ? 0xff8cebff : m_Colors.get(index % m_Colors.size());
	}

	/** 数值文字大小（sp） */
	public void setValueTextSize(float sp) {
		m_ValueTextSize = sp;
	}

	public float getValueTextSize() {
		return m_ValueTextSize;
	}

	/** 点中一块时它向外移出的距离（像素） */
	public void setSelectionShift(float px) {
		// Stored and used as pixels here; MPAndroidChart's setSelectionShift takes dp and converts
		// it to pixels.
		m_SelectionShift = px;
	}

	public float getSelectionShift() {
		return m_SelectionShift;
	}
}
