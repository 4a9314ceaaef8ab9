// 替身：代替 MPAndroidChart（com.github.mikephil.charting）的图例设置：图例项之间的横向、纵向间距（dp）
package com.github.mikephil.charting.components;

public class Legend {
	private float m_XEntrySpace = 6f;
	private float m_YEntrySpace = 0f;

	public void setXEntrySpace(float dp) {
		m_XEntrySpace = dp;
	}

	public float getXEntrySpace() {
		return m_XEntrySpace;
	}

	public void setYEntrySpace(float dp) {
		m_YEntrySpace = dp;
	}

	public float getYEntrySpace() {
		return m_YEntrySpace;
	}
}
