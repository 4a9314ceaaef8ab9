package com.platform.codes.libs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {
	/**
	 * 解析出jsonArray
	 * @param jstr
	 * @return
	 */
	public static JSONArray ReadJsonArrayString(String jstr) {
		// Parse errors are logged and turned into null, so callers must check the result before
		// use.
		try {
			return new JSONArray(jstr);
		} catch (Exception e) {
			Logs.PrintException(e);
		}
		return null;
	}
	
	/**
	 * 从json文件获得jsonObject 路径必须是完整的路径 例如：d:\sa.json
	 * 
	 * @param fileFullPath
	 * @return
	 */
	public static JSONObject ReadJsonFile(String fileFullPath) {
		try {
			// A missing path or a directory gives null data. Parsing that fails and is caught
			// below, so it also ends in null.
			String data = MediaManagerBase.GetFileDataString(fileFullPath);
			return new JSONObject(data);
		} catch (Exception e) {
			Logs.PrintException(e);
		}
		return null;
	}

	/**
	 * 通过jsonString获得jsonObject
	 * 
	 * @param jstr
	 * @return
	 */
	public static JSONObject ReadJsonString(String jstr) {
		try {
			return new JSONObject(jstr);
		} catch (Exception e) {
			Logs.PrintException(e);
		}
		return null;
	}
	
	public static double getDouble(JSONObject json, String key,
								double defaultValue) {
		// A null object yields the default rather than throwing, as in the other getters.
		if (json != null)
			return json.optDouble(key, defaultValue);
		return defaultValue;
	}

	/**
	 * 根据key从jsonObject获得int
	 * 
	 * @param json
	 * @param key
	 * @param defaultValue 默认值
	 * @return
	 */
	public static int getInt(JSONObject json, String key, int defaultValue) {
		if (json != null)
			return json.optInt(key, defaultValue);
		return defaultValue;
	}

	/**
	 * 根据key从jsonObject获得jsonArray
	 * 
	 * @param json
	 * @param key
	 * @return
	 */
	public static JSONArray getJSONArray(JSONObject json, String key) {
		if (json != null)
			return json.optJSONArray(key);
		return null;
	}

	/**
	 * 根据index从jsonArray获得jsonObject
	 * 
	 * @param json
	 * @param index
	 * @return
	 */
	public static JSONObject getJSONObject(JSONArray json, int index) {
		if (json != null)
			return json.optJSONObject(index);
		return null;
	}

	/**
	 * 根据key从jsonObject获得jsonObject
	 * @param json
	 * @param key
	 * @return
	 */
	public static JSONObject getJSONObject(JSONObject json, String key) {
		if (json != null)
			return json.optJSONObject(key);
		return null;
	}
	
	/**
	 * 根据jsonArray的index 返回对应的元素
	 * @param json
	 * @param index
	 * @return 值
	 */
	public static Object getJSONObjectValue(JSONArray json, int index) {
		// Unlike the opt-based getters, get throws for an out-of-range index, and this turns that
		// into null.
		if (json != null)
			try {
				return json.get(index);
			} catch (JSONException e) {
			}
		return null;
	}
	
	/**
	 * 根据key从jsonObject获得long
	 * @param json
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public static long getLong(JSONObject json,
								String key, long defaultValue) {
		if (json != null)
			return json.optLong(key, defaultValue);
		return defaultValue;
	}
	
	/**
	 * 根据key从jsonObject获得字符串
	 * 
	 * @param json
	 * @param key
	 * @return
	 */
	public static String getString(JSONObject json, String key) {
		return getString(json, key, null);
	}

	/**
	 * 根据key从jsonObject获得字符串
	 * 
	 * @param json
	 * @param key
	 * @param defaultValue 字符串默认值
	 * @return
	 */
	public static String getString(JSONObject json, String key,
								   String defaultValue) {
		if (json == null) {
			return defaultValue;
		}
		// With no usable default, optString's result is returned untouched.
		if (defaultValue==null || "".equals(defaultValue)){
			return json.optString(key, defaultValue);
		}

		String temp = json.optString(key, defaultValue);
		// With a real default, a key stored as an empty string also falls back. For example,
		// {"a":""} with default "x" gives "x".
		if (temp==null || "".equals(temp)){
			return defaultValue;
		}
		return  temp;
	}
}
