/*
 * Allows statistics only on API level 8 or higher. runInitCode has an empty body.
 */
package com.calleren.myapp.tools;

import android.content.Context;
import android.os.Build;

public class StatisticsManagerSub {
	public static boolean checkStatistics(){
		String sdkStr=Build.VERSION.SDK;
		int sdk_int=Integer.valueOf(sdkStr);
		if(sdk_int>=8)return true;
		return false;
	}
	public static void runInitCode(Context context){
		
	}
}
