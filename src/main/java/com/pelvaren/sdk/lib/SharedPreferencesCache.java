/*
 * Static typed wrappers that read and write a private SharedPreferences file chosen by name,
 * opened through getAppDataContent on each call. Getters return the supplied default when anything
 * throws, including a null context or a key stored under another type. Setters write one key,
 * commit synchronously and return the commit result, or false on an exception. Every exception
 * goes to LogInfoSwitch.printException.
 */
package com.pelvaren.sdk.lib;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvaren.sdk.api.ULSService;
import com.pelvaren.sdk.work.LogInfoSwitch;

public abstract class SharedPreferencesCache {

	public static boolean getBooleanData(String name,String key,boolean defaultvalue) {
		try{
		SharedPreferences mPreferences = getAppDataContent()
				.getSharedPreferences(name, Context.MODE_PRIVATE);

		if (mPreferences != null) {
			return mPreferences.getBoolean(key, defaultvalue);
		}
		}
		catch(Exception e){
			LogInfoSwitch.printException(e);
		}
		return defaultvalue;
	}
	/**
	 * In this and the other setters, defaultvalue is the value written, not a fallback.
	 */
	public static boolean setBooleanData(String name,String key,boolean defaultvalue) {
		try{
		SharedPreferences mPreferences = getAppDataContent()
				.getSharedPreferences(name, Context.MODE_PRIVATE);

		if (mPreferences != null) {
			 SharedPreferences.Editor editor=mPreferences.edit();;
              editor.putBoolean(key,defaultvalue);
              // commit writes synchronously and reports success, unlike apply, which is why its
              // result can be returned here.
              return editor.commit();
		}
		}
		catch(Exception e){
			LogInfoSwitch.printException(e);
		}
		return false;
	}
	
	
	
	public static int getIntegerData(String name,String key,int defaultvalue) {
		try{
		SharedPreferences mPreferences = getAppDataContent()
				.getSharedPreferences(name, Context.MODE_PRIVATE);

		if (mPreferences != null) {
			// getInt throws ClassCastException when the key holds another type; the catch turns
			// that into defaultvalue, and the other getters behave the same way.
			return mPreferences.getInt(key, defaultvalue);
		}
		}
		catch(Exception e){
			LogInfoSwitch.printException(e);
		}
		return defaultvalue;
	}
	public static boolean setIntegerData(String name,String key,int defaultvalue) {
		try{
		SharedPreferences mPreferences = getAppDataContent()
				.getSharedPreferences(name, Context.MODE_PRIVATE);

		if (mPreferences != null) {
			 SharedPreferences.Editor editor=mPreferences.edit();;
              editor.putInt(key,defaultvalue);
              return editor.commit();
		}
		}
		catch(Exception e){
			LogInfoSwitch.printException(e);
		}
		return false;
	}
	public static long getLongData(String name,String key,long defaultvalue) {
		try{
		SharedPreferences mPreferences = getAppDataContent()
				.getSharedPreferences(name, Context.MODE_PRIVATE);

		if (mPreferences != null) {
			return mPreferences.getLong(key, defaultvalue);
		}
		}
		catch(Exception e){
			LogInfoSwitch.printException(e);
		}
		return defaultvalue;
	}
	public static boolean setLongData(String name,String key,long defaultvalue) {
		try{
		SharedPreferences mPreferences = getAppDataContent()
				.getSharedPreferences(name, Context.MODE_PRIVATE);

		if (mPreferences != null) {
			 SharedPreferences.Editor editor=mPreferences.edit();;
              editor.putLong(key,defaultvalue);
              return editor.commit();
		}
		}
		catch(Exception e){
			LogInfoSwitch.printException(e);
		}
		return false;
	}
	public static String getStringData(String name,String key,String defaultvalue) {
		try{
		SharedPreferences mPreferences = getAppDataContent()
				.getSharedPreferences(name, Context.MODE_PRIVATE);

		if (mPreferences != null) {
			return mPreferences.getString(key, defaultvalue);
		}
		}
		catch(Exception e){
			LogInfoSwitch.printException(e);
		}
		return defaultvalue;
	}
	public static boolean setStringData(String name,String key,String defaultvalue) {
		try{
		SharedPreferences mPreferences = getAppDataContent()
				.getSharedPreferences(name, Context.MODE_PRIVATE);

		if (mPreferences != null) {
			 SharedPreferences.Editor editor=mPreferences.edit();;
              editor.putString(key,defaultvalue);
              return editor.commit();
		}
		}
		catch(Exception e){
			LogInfoSwitch.printException(e);
		}
		return false;
	}
	
	/**
	 * Uses the same commit path as the setters, returning the commit result or false on an
	 * exception.
	 */
	public static boolean remove(String name,String key) {
		try{
		SharedPreferences mPreferences = getAppDataContent()
				.getSharedPreferences(name, Context.MODE_PRIVATE);
		if (mPreferences != null) {
			 SharedPreferences.Editor editor=mPreferences.edit();
              editor.remove(key);
              return editor.commit();
		}
		}
		catch(Exception e){
			LogInfoSwitch.printException(e);
		}
		return false;
	}
	
	
	/**
	 * The context is fetched again on every accessor call, so this class holds no context of its
	 * own.
	 */
	public static Context getAppDataContent() {
		return ULSService.getContext();
	}
	
	
}
