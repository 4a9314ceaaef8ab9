/*
 * Static helpers that read, write and delete single values in named private SharedPreferences
 * files of the application context held by PlatformManager. Every call looks the file up by name
 * again, so callers pass the same name on each read and write. Nothing is kept between calls.
 * Readers fall back to the given default, and writers return false, when the file is missing or
 * any exception is thrown; the failure is logged but never reaches the caller.
 */
package com.platform.codes.libs;

import android.content.Context;
import android.content.SharedPreferences;

import com.platform.codes.PlatformManager;

import java.util.Set;

public abstract class SharedPreferencesCache {

	/**
	 * Returns the Context stored in the manager's ThisApplication field. If that is still null,
	 * the calls below throw inside their try blocks and so yield their default or false.
	 */
	public static Context getAppDataContent() {
		return PlatformManager.getManager().ThisApplication;
	}

	// 获取
	public static boolean getBooleanData(String name, String key,
			boolean defbValue) {
		// The default is returned both when the key is absent and when reading fails, for example
		// when the key holds a value of another type and SharedPreferences throws
		// ClassCastException.
		try {
			android.content.SharedPreferences preferences = getAppDataContent()
					.getSharedPreferences(name, android.content.Context.MODE_PRIVATE);
			if (preferences != null) {
				return preferences.getBoolean(key, defbValue);
			}
		} catch (Exception e) {
			Logs.PrintException(e);
		}
		return defbValue;
	}

	public static int getIntegerData(String name, String key,
			int defintValue) {
		try {
			android.content.SharedPreferences preferences = getAppDataContent()
					.getSharedPreferences(name, android.content.Context.MODE_PRIVATE);
			if (preferences != null) {
				return preferences.getInt(key, defintValue);
			}
		} catch (Exception e) {
			Logs.PrintException(e);
		}
		return defintValue;
	}

	public static long getLongData(String name, String key, long defLongValue) {
		try {
			android.content.SharedPreferences preferences = getAppDataContent()
					.getSharedPreferences(name, android.content.Context.MODE_PRIVATE);
			if (preferences != null) {
				return preferences.getLong(key, defLongValue);
			}
		} catch (Exception e) {
			Logs.PrintException(e);
		}
		return defLongValue;
	}

	public static String getStringData(String name, String key,
			String defaultValue) {
		try {
			android.content.SharedPreferences preferences = getAppDataContent()
					.getSharedPreferences(name, android.content.Context.MODE_PRIVATE);
			if (preferences != null) {
				return preferences.getString(key, defaultValue);
			}
		} catch (Exception e) {
			Logs.PrintException(e);
		}
		return defaultValue;
	}

	public static Set<String> getStringListData(String name, String key, Set<String> defValue) {
		try {
			android.content.SharedPreferences preferences = getAppDataContent()
					.getSharedPreferences(name, android.content.Context.MODE_PRIVATE);
			if (preferences != null) {
				return preferences.getStringSet(key,defValue);
			}
		} catch (Exception e) {
			Logs.PrintException(e);
		}
		return defValue;
	}

	// 删除
	public static boolean remove(String name, String key) {
		try {
			android.content.SharedPreferences p = getAppDataContent()
					.getSharedPreferences(name, android.content.Context.MODE_PRIVATE);
			if (p != null) {
				// Removing and committing through one editor means the key is gone from storage
				// when true is returned; false comes from a failed commit or an exception.
				android.content.SharedPreferences.Editor edit = p.edit();
				edit.remove(key);
				return edit.commit();
			}
		} catch (Exception e) {
			Logs.PrintException(e);
		}
		return false;
	}

	// 保存
	public static boolean setBooleanData(String name, String key,
			boolean isbnValue) {
		try {
			// 获取指定名称的SharedPreferences
			android.content.SharedPreferences p = getAppDataContent()
					.getSharedPreferences(name, android.content.Context.MODE_PRIVATE);

			if (p != null) {
				android.content.SharedPreferences.Editor edit = p.edit();
				edit.putBoolean(key, isbnValue);
				// commit writes synchronously and blocks the calling thread until done. It returns
				// whether the write reached storage, which is the value these setters pass back.
				return edit.commit();
			}
		} catch (Exception e) {
			Logs.PrintException(e);
		}
		return false;
	}

	public static boolean setIntegerData(String name, String key, int iVale) {
		try {
			// 获取指定名称的SharedPreferences
			android.content.SharedPreferences p = getAppDataContent()
					.getSharedPreferences(name, android.content.Context.MODE_PRIVATE);

			if (p != null) {
				android.content.SharedPreferences.Editor edit = p.edit();
				edit.putInt(key, iVale);
				return edit.commit();
			}
		} catch (Exception e) {
			Logs.PrintException(e);
		}
		return false;
	}

	public static boolean setLongData(String name, String key, long lValue) {
		try {
			// 获取指定名称的SharedPreferences
			android.content.SharedPreferences p = getAppDataContent()
					.getSharedPreferences(name, android.content.Context.MODE_PRIVATE);

			if (p != null) {
				android.content.SharedPreferences.Editor edit = p.edit();
				edit.putLong(key, lValue);
				return edit.commit();
			}
		} catch (Exception e) {
			Logs.PrintException(e);
		}
		return false;
	}

	public static boolean setStringData(String name, String key, String sValue) {
		try {
			// 获取指定名称的SharedPreferences
			android.content.SharedPreferences p = getAppDataContent()
					.getSharedPreferences(name, android.content.Context.MODE_PRIVATE);

			if (p != null) {
				android.content.SharedPreferences.Editor edit = p.edit();
				// A null sValue makes the editor remove key rather than store a null string.
				edit.putString(key, sValue);
				return edit.commit();
			}
		} catch (Exception e) {
			Logs.PrintException(e);
		}
		return false;
	}

	public static boolean setStringListData(String name, String key, Set<String> sValue) {
		try {
			// 获取指定名称的SharedPreferences
			android.content.SharedPreferences p = getAppDataContent()
					.getSharedPreferences(name, android.content.Context.MODE_PRIVATE);

			if (p != null) {
				android.content.SharedPreferences.Editor edit = p.edit();
				edit.putStringSet(key, sValue);
				return edit.commit();
			}
		} catch (Exception e) {
			Logs.PrintException(e);
		}
		return false;
	}


}
