/*
 * Narrows the tag-based SharedPreferencesCache API to one fixed tag, so callers read, write and
 * remove values by key alone. Every method supplies getAppDataTag() as the first argument and
 * returns the base class result unchanged, so all reads and writes here address the same tag.
 */
package com.pelvaren.sdk.work;

import com.pelvaren.sdk.lib.SharedPreferencesCache;

public class SdkDataCache extends SharedPreferencesCache {
	
	/**
	 * Changing this literal makes every method here address a different tag than before.
	 */
	public static String getAppDataTag(){
		return "ULink_app_cache";
	}
	
	/**
	 * 移除某个数据
	 * 
	 * @param key
	 */
	public static boolean remove(String key) {
		// Resolves to the inherited two-argument remove, not back to this one-argument overload.
		return remove(getAppDataTag(), key);
	}
	
	
	public static boolean getBooleanData(String key, boolean defValue) {
		return SharedPreferencesCache.getBooleanData(getAppDataTag(), key,defValue);
	}
	
	public static int getIntegerData(String key, int defValue) {
		return SharedPreferencesCache.getIntegerData(getAppDataTag(), key,defValue);
	}
	
	public static long getLongData(String key, long defValue) {
		return SharedPreferencesCache.getLongData(getAppDataTag(), key,defValue);
	}
	
	public static String getStringData(String key, String defValue) {
		return SharedPreferencesCache.getStringData(getAppDataTag(), key,defValue);
	}

	
	public static boolean setBooleanData(String key, boolean value) {
		return SharedPreferencesCache.setBooleanData(getAppDataTag(), key,value);
	}

	
	public static boolean setIntegerData(String key, int value) {
		return SharedPreferencesCache.setIntegerData(getAppDataTag(), key,value);
	}

	
	public static boolean setLongData(String key, long value) {
		return SharedPreferencesCache.setLongData(getAppDataTag(), key,value);
	}
	
	
	public static boolean setStringData(String key, String value) {
		return SharedPreferencesCache.setStringData(getAppDataTag(), key,value);
	}

}
