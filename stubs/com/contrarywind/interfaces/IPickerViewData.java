// 替身：代替 Android-PickerView 库的选项数据接口：选择器用 getPickerViewText 显示实体
package com.contrarywind.interfaces;

public interface IPickerViewData {
	String getPickerViewText();
}
