/*
 * Holds one province parsed from the JSON described below, with its cities and each city's
 * district names, and gives the province name as the picker label.
 */
package com.calleren.myapp.appUi.activity.util;

import com.contrarywind.interfaces.IPickerViewData;

import java.util.ArrayList;
import java.util.List;

/**
 * assets/province.json 中的一个省：{"name":"省","city":[{"name":"市","area":["区",...]},...]}
 * getPickerViewText 是选择器显示的文字
 */
public class JsonBean implements IPickerViewData {
	private String name;
	private List<CityBean> city = new ArrayList<>();

	public String getName() {
		return name;
	}

	/**
	 * Returns the field itself rather than a copy, so a caller's changes alter this bean's list.
	 */
	public List<CityBean> getCityList() {
		return city;
	}

	@Override
	public String getPickerViewText() {
		return name;
	}

	public static class CityBean {
		private String name;
		private List<String> area = new ArrayList<>();

		public String getName() {
			return name;
		}

		public List<String> getArea() {
			return area;
		}
	}
}
