/*
 * Converts between objects and JSON: fastjson serializes, and Gson parses into a given class.
 */
package com.calleren.myapp.tools.lib;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.platform.codes.libs.JsonHelper;

import java.util.HashMap;

/**
 * json解析器
 */
public class OperateJson extends JsonHelper {
	/**
	 * Returns null if serialization throws.
	 */
	public static String getJsonToClass(Object item) {
	    try {
			return JSON.toJSONString(item);
		} catch (Exception e) {
			 return null;  
		}  
	}
	
	/**
	 * Returns null for a null class, a null or empty string, or a parse failure; failures are
	 * printed in debug runs.
	 */
	public static <T> T getClassFromString(String json,Class<T> classOfT) {
		try {
			if (classOfT==null){return null;}
			if (json==null || json.length()==0){return null;}
			return (new Gson()).fromJson(json,classOfT);
		} catch (Exception ex) {
			AppLogs.PrintException(ex);
			return null;
		}
	}
	
	public static String HashMapToJson(HashMap paras) {
		return JSON.toJSONString(paras);
	}
}
