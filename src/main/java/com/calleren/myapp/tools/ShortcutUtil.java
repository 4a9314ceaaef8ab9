/*
 * Keeps the app's display name, launcher icon and entry activity (MainTab) in one place.
 */
package com.calleren.myapp.tools;

import android.annotation.SuppressLint;

import com.calleren.myapp.R;
import com.calleren.myapp.appUi.MainTab;

@SuppressLint("InlinedApi")
public class ShortcutUtil {
	/**
	 * true returns app_name; false returns notification_app_name.
	 */
	public static String GetAppName(boolean isShort){
		if(isShort){
			return Function.GetResourcesString(R.string.app_name);
		}else{
			return Function.GetResourcesString(R.string.notification_app_name);
		}
	}
	public static int GetStartIco(){
		return R.drawable.icon;
	}
	public static Class<?> GetStartClass(){
		return MainTab.class;
	}
	public static String GetStartClassName(){
		return GetStartClass().getName();
	}
}
