/*
 * Static helpers that read loose boolean strings, show or hide the soft keyboard for an EditText,
 * look up colors, color lists and strings through the shared application object, and check the OS
 * brand reported by a vendor class. Resource lookups return a fallback instead of throwing: the
 * caller's default color, plain black, or an empty string. A resource id of -1 means none.
 */
package com.calleren.myapp.tools;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.calleren.myapp.appBase.AppSetting;

public class Function {
	/**
	 * Only the exact strings "1" and "true" give true; "TRUE", "yes" and null all give false.
	 */
	public static Boolean getBoolData(String value) {
		if (value != null) {
			if (value.equals("1")) {
				return true;
			}

			if (value.equals("true")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Does nothing when the activity is null, no input manager exists or the manager isn't active;
	 * edit must not be null.
	 */
	public static void HideInputKeyWord(Activity ac, EditText edit) {
		if (ac != null) {

			InputMethodManager inputManager = (InputMethodManager) ac
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (inputManager == null || !inputManager.isActive()) {
				return;
			}
			edit.clearFocus();
			inputManager.hideSoftInputFromWindow(edit.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);

		}
	}

	public static void ShowInputKeyWord(Activity ac, EditText edit) {
		if (ac != null) {
			// The comparison is exact, so a mode that also carries adjust bits does not match, and
			// the keyboard is still requested.
			if (ac.getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
				return;
			}
			InputMethodManager inputManager = (InputMethodManager) ac
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (inputManager == null || !inputManager.isActive()) {
				return;
			}
			edit.requestFocus();
			inputManager.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/**
	 * 根据资源Id获取颜色
	 */
	public static int GetResourcesColor(int rid) {
		// A default of -1 is 0xFFFFFFFF, which as a color int is opaque white.
		return GetResourcesColor(rid, -1);

	}

	/**
	 * 根据资源Id获取颜色
	 */
	public static int GetResourcesColor(int rid, int defaultvalue) {
		int color = defaultvalue;
		// A rid of -1 or a missing application object returns the default without a lookup; only
		// NotFoundException is caught below.
		if (rid == -1 || AppSetting.ThisApplication == null)
			return color;
		try {
			color = AppSetting.ThisApplication.getResources().getColor(rid);
		} catch (Resources.NotFoundException ex) {
			return defaultvalue;
		}
		return color;
	}

	/**
	 * Any failure, such as a missing application or a rid that isn't color-list XML, gives a plain
	 * black list. The parser is closed in finally whether parsing succeeds or not.
	 */
	public static ColorStateList GetResourceColorStateList(int rid) {
		try {
			XmlResourceParser xmlParser = AppSetting.ThisApplication
					.getResources().getXml(rid);
			try {
				return ColorStateList.createFromXml(
						AppSetting.ThisApplication.getResources(), xmlParser);
			} finally {
				xmlParser.close();
			}
		} catch (Exception ex) {

		}
		return ColorStateList.valueOf(Color.BLACK);
	}

	/**
	 * Formats the looked-up text with args; when the lookup gives "", the result is "" whatever
	 * args are passed.
	 */
	public static String GetResourcesString(int rid, Object... args) {
		String Value = GetResourcesString(rid);
		return String.format(Value, args);
	}

	/**
	 * 根据资源Id获取静态文字
	 */
	public static String GetResourcesString(int rid) {
		if (rid == -1)
			return "";
		if (AppSetting.ThisApplication != null)
			try {
				return AppSetting.ThisApplication.getResources().getString(rid);
			} catch (Resources.NotFoundException ex) {
				return "";
			}
		return "";
	}

	/**
	 * Looks the class up by name, so devices without it throw, and any Throwable gives false. The
	 * brand match ignores case.
	 */
	public static boolean isHarmonyOs() {
		try {
			Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
			Object osBrand = buildExClass.getMethod("getOsBrand").invoke(
					buildExClass);
			return "Harmony".equalsIgnoreCase(osBrand.toString());
		} catch (Throwable e) {
		}
		return false;
	}
}
