/*
 * Each method calls LoginUserSession.getAppChannelId() and ignores the value, then returns a fixed
 * result: false, 0, false and 0. getFirshLogoResId also splits GlobalPackInfo.g_TheFirstIdList on
 * commas and discards the list.
 */
package com.calleren.myapp.tools;

import com.platform.codes.libs.StringUtil;
import com.calleren.myapp.GlobalPackInfo;
import com.calleren.myapp.appBase.LoginUserSession;

public class TheFirstManager {

	public static boolean checkTheFirst(){
		LoginUserSession.getAppChannelId();
		return false;
	}
	
	public static long getWaitTimer(){
		LoginUserSession.getAppChannelId();
		long wait = 0;
		return wait;
	}
	
	public static boolean checkFirshLogoOnButtom(){
		LoginUserSession.getAppChannelId();
		boolean onButtom = false;
		return onButtom;
	}
	
	public static int getFirshLogoResId(){
		StringUtil.StringToArrayList(GlobalPackInfo.g_TheFirstIdList,",");
		LoginUserSession.getAppChannelId();
		return 0;
	}
}
