/*
 * Keeps an app-wide registry of activity-like objects in a static List_HashMap keyed by each
 * object's hashCode, created on the first push. Activities push and pop themselves, and
 * currentActivity returns the map's last value. Lookups filter entries by exact class, and for
 * EntityActivity entries by the class of their main view. clearActivity swaps in a fresh map,
 * finishes the old entries and re-adds those it keeps.
 */
package com.calleren.myapp.appBase;

import android.app.Activity;

import com.platform.codes.libs.List_HashMap;
import com.calleren.myapp.appUi.activity.BaseActivity;
import com.calleren.myapp.appUi.activity.EntityActivity;
import com.calleren.myapp.appUi.activity.UiLogin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 活动(Activity)管理类
 */

public class ScreenManager {
	private static ScreenManager instance;
	private static List_HashMap<Integer,Object> activityStack;
	private ScreenManager()
	{

	}
	/**
	 * Creates the single instance on the first call; the map is static and is created separately
	 * by pushActivity.
	 */
	public static ScreenManager getScreenManager()
	{
		if(instance == null)
			instance = new ScreenManager();
		return instance;
	}
	public Object currentActivity()
	{
		if(activityStack == null)return null;
		return activityStack.GetLastValue();
	}

	public void pushActivity(Object activity)
	{
		if(activityStack == null)
		{
			activityStack = new List_HashMap<>();
		}
		if(activity == null)return;
		// The key is the object's hashCode, which popActivity uses to find the same entry again.
		activityStack.add(activity.hashCode(),activity);
	}

	public Boolean popActivity(Object activity)
	{
		if(activity == null)return false;
		// Returns true only when an entry was stored under this object's hashCode.
		return activityStack.remove(activity.hashCode())==null?false:true;
	}
	/**
	 * 返回 ActivityStack
	 * */
	public List_HashMap<Integer, Object> GetActivityStack(){
		return activityStack;
	}
	public <T> List<T> getSpecifyActivityList(Class<T> specifyClass){
		if(activityStack == null)return null;
		List<T> activityList = new ArrayList<T>();
		synchronized (activityStack) {
			for (Map.Entry<Integer, Object> stringCardsEntity : activityStack.entrySet()) {
				// Matches the exact class with equals, so subclasses of specifyClass are not
				// returned.
				if(stringCardsEntity.getValue().getClass().equals(specifyClass)){
					activityList.add((T) stringCardsEntity.getValue());
				}
			}
		}
		return activityList;
	}
	public <T> List<Object> getSpecifyViewList(Class<T> specifyClass){
		if(activityStack == null)return null;
		List<Object> activityList = new ArrayList<Object>();
		synchronized (activityStack) {
			for (Map.Entry<Integer, Object> stringCardsEntity : activityStack.entrySet()) {
                // EntityActivity entries are matched by the class of their main view, and the view
                // itself is added; other BaseActivity entries are matched by their own class.
                if(stringCardsEntity.getValue() instanceof EntityActivity){
                    Object view=((EntityActivity)stringCardsEntity.getValue()).GetMainView();
                    if(view!=null&&view.getClass().equals(specifyClass))
                        activityList.add(view);
                }else if(stringCardsEntity.getValue() instanceof BaseActivity&&stringCardsEntity.getValue().getClass().equals(specifyClass))
                	activityList.add( stringCardsEntity.getValue());

			}
		}
		return activityList;
	}

	/**
	 * 关闭Activity
	 */
	public void clearActivity(boolean ignoreFirstActivity){
		clearActivity(ignoreFirstActivity,false);
	}
	/**
	 * 关闭Activity
	 * @param closeLogin 是否一并关闭登录页
     */
	public void clearActivity(boolean ignoreFirstActivity,boolean closeLogin){
		List_HashMap<Integer, Object> tempActivitys = null;
		try {
			// The old map is swapped out under its lock, so pushes made while finishing go to the
			// fresh map. An empty stack leaves tempActivitys null, and nothing is finished.
			synchronized (activityStack) {
				if(!activityStack.isEmpty()) {
					tempActivitys = activityStack;
					activityStack = new List_HashMap<>();
				}
			}
		}catch (Exception e){

		}
		if(tempActivitys!=null){
			try {
				for (Map.Entry<Integer, Object> stringCardsEntity : tempActivitys.entrySet()) {
					try {
						if (stringCardsEntity.getValue() instanceof BaseActivity) {
							BaseActivity bav=((BaseActivity)stringCardsEntity.getValue());
							// With ignoreFirstActivity false, first activities are neither
							// finished nor re-added, so they leave the registry but stay open.
							if (!ignoreFirstActivity&&bav.firstActivity){
								continue;
							}else if(!closeLogin&&stringCardsEntity.getValue().getClass().equals(UiLogin.class)){
								// When closeLogin is false, login screens stay open and are copied
								// into the new map under their old key.
								activityStack.add(stringCardsEntity.getKey(),stringCardsEntity.getValue());
								continue;
							}
							bav.finish();
						}else if (stringCardsEntity.getValue() instanceof Activity) {
							((Activity) stringCardsEntity.getValue()).finish();
						}else{
							// Objects that are not activities are carried over unchanged.
							activityStack.add(stringCardsEntity.getKey(),stringCardsEntity.getValue());
						}
					}catch (Exception ignored){

					}
				}
				// Runs after the loop, once kept entries are already in the new map.
				tempActivitys.clear();
			}catch (Exception e){

			}
		}
	}
}
