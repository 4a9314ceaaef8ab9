/*
 * Stores and reads the link mode and the task timer interval in SdkDataCache, and normalizes both
 * values. Any mode other than Model_TaskTimer becomes Model_Link, and the timer never goes below
 * 600.
 */
package com.pelvaren.sdk.link;

import com.pelvaren.sdk.lib.StringUtil;
import com.pelvaren.sdk.work.SdkDataCache;

public class LinkModel {

	public static final int Model_Link=1;
	public static final int Model_TaskTimer=2;
	public static final int default_TaskTimer=600;	
	
	public static int getLinkModel(){
		int model=SdkDataCache.getIntegerData("link_model", Model_Link);
		switch(model){
		default:
		case Model_Link:
			model=Model_Link;
			break;			
		case Model_TaskTimer:
			break;
		}
		return model;
	}

	/**
	 * Returns the value actually stored; for example setLinkModel(5) stores and returns 1.
	 */
	public static int setLinkModel(int model){
		switch(model){
		default:
		case Model_Link:
			model=Model_Link;
			break;			
		case Model_TaskTimer:
			break;
		}
		SdkDataCache.setIntegerData("link_model", model);
		return model;
	}
	
	/**
	 * Passes 600 as the parse fallback and raises smaller values to 600, so "300" is stored as
	 * 600.
	 */
	public static void setTaskTimer(String timerString){
		int timer=StringUtil.StringToInt(timerString, default_TaskTimer);
		if(timer<default_TaskTimer) timer=default_TaskTimer;
		SdkDataCache.setIntegerData("link_tasktimer", timer);
	}

	public static int getTaskTimer(){
		int timer=SdkDataCache.getIntegerData("link_tasktimer", default_TaskTimer);
		if(timer<default_TaskTimer)
			timer=default_TaskTimer;
		return timer;
	}
	
	/**
	 * Maps a tag name to a mode without touching storage; null or unknown tags give Model_Link.
	 */
	public static int getLinkModel(String tag){
		int model=Model_Link;
		if("LINK".equals(tag))
		{
			model=Model_Link;
		}else if("TASKTIMER".equals(tag)){
			model=Model_TaskTimer;
		}
		return model;
	}
}
