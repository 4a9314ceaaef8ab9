/*
 * Static helpers for device and app information: a labelled device description built from Build
 * fields, a check for whether a service class is running, a current timestamp string, and the
 * package version code and name. The version getters and the device description fall back to
 * defaults instead of throwing.
 */
package com.pelvaren.sdk.work;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AppTool {
	
	public static StringBuilder GetSystemInfo()
	{
		return GetSystemInfo(false);
	}
	
	public static StringBuilder GetSystemInfo(boolean bolIsAdd)
	{
		// Output looks like "-c:<manufacturer>;-p:<product>;-m:<model>;-b:<board>;-id:<id>". Each
		// field has its own try, so a failure leaves only that label empty, and a null from
		// getBuildProperties appends "null".
		StringBuilder builder = new StringBuilder();
		builder.append("-c:");
		try
		{
			builder.append(getBuildProperties("MANUFACTURER"));
		}
		catch(Exception e)
		{
		}
		builder.append(";-p:");
		try
		{
			builder.append(Build.PRODUCT);
		}
		catch(Exception e)
		{
		}
		builder.append(";-m:");
		try
		{
			builder.append(Build.MODEL);
		}
		catch(Exception e)
		{
		}
		builder.append(";-b:");
		try
		{
			builder.append(Build.BOARD);
		}
		catch(Exception e)
		{
		}
		builder.append(";-id:");
		try
		{
			builder.append(Build.ID);
		}
		catch(Exception e)
		{
		}
		// With bolIsAdd, a line with the SDK level, the release name and a fixed SDK tag is
		// appended.
		if(bolIsAdd)
		{
			builder.append("\n;-sdk:");
			builder.append(Build.VERSION.SDK);
			builder.append(";-sdkname:");
			builder.append(Build.VERSION.RELEASE);
			builder.append("\n;-cSdk:1.0.8");
		}
		return builder;
	} 
	
    /**
     * Reads a public static Build field by name through reflection; the argument to get is ignored
     * for a static field. Returns null if the field is missing or is not a String.
     */
    public static String getBuildProperties(final String key) { 
        try { 
            @SuppressWarnings("rawtypes")
			Class cl = Class.forName(Build.class.getName()); 
            Field field = cl.getField(key); 
            String value = (String)field.get(cl); 
            return value; 
        } catch (Exception bse) { 
            return null;
        } 
    }
    
	public static boolean CheckServiceOnRunning(Context context, String strClass) {
		if (context == null || strClass == null) {
			return false;
		}
		ActivityManager myManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 30 running services are checked, matched on the full class name.
		ArrayList<RunningServiceInfo> runningService = (ArrayList<RunningServiceInfo>) myManager
				.getRunningServices(30);
		for (int i = 0; i < runningService.size(); i++) {
			if (((RunningServiceInfo) runningService.get(i)).service
					.getClassName().equals(strClass)) {
				return true;
			}
		}
		return false;
	} 
	
	@SuppressLint("SimpleDateFormat")
	public static String getData(final boolean isEOM)
	{
		// isEOM adds a .SSS millisecond suffix. A new formatter is built on each call and uses the
		// default locale and time zone.
		final String strFormart = isEOM ? "yyyy-MM-dd HH:mm:ss.SSS" : "yyyy-MM-dd HH:mm:ss";
		final SimpleDateFormat formatter = new SimpleDateFormat(strFormart);
		final Date curDate = new Date(System.currentTimeMillis());
		return formatter.format(curDate);
	}
	
	public static int getVersionCode(Context context)//获取版本号  
	{
		try
		{
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			return pi.versionCode;
		} catch (Exception e)
		{
		}
		// 0, and "" in getVersionName, when the package info cannot be read.
		return 0;
	}
	
	public static String getVersionName(Context context)//获取版本名称  
	{
		try
		{
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			return pi.versionName;
		} catch (Exception e)
		{
		}
		return "";
	}
}
