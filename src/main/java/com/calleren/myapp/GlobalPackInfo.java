package com.calleren.myapp;

/**
 * 打包信息
 */
public class GlobalPackInfo {
	/**
	 * 首发渠道 ID 列表（逗号分隔），启动页显示首发标志
	 */
	public static String g_TheFirstIdList = "";
}
