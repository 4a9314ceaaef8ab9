// 替身：代替 MPAndroidChart（com.github.mikephil.charting）的饼图数据项：数值和标签
package com.github.mikephil.charting.data;

public class PieEntry {
	private final float m_Value;
	private final String m_Label;

	public PieEntry(float value, String label) {
		m_Value = value;
		m_Label = label;
	}

	public float getValue() {
		return m_Value;
	}

	public String getLabel() {
		return m_Label;
	}
}
