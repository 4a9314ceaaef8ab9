// 替身：代替 MPAndroidChart（com.github.mikephil.charting）的饼图数据：持有一个数据集
package com.github.mikephil.charting.data;

/**
 * Holds only the data set; the library's PieData also works out totals such as getYValueSum, which
 * this stub does not have.
 */
public class PieData {
	private PieDataSet m_DataSet = null;

	public void setDataSet(PieDataSet dataSet) {
		m_DataSet = dataSet;
	}

	public PieDataSet getDataSet() {
		return m_DataSet;
	}
}
