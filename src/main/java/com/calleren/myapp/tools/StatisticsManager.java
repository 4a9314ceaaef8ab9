/*
 * Runs statistics start-up only when StatisticsManagerSub allows it, and ignores any exception so
 * that app start-up goes on. The stop and operate hooks have empty bodies.
 */
package com.calleren.myapp.tools;

import android.content.Context;

public class StatisticsManager {
	public static void initStatistics(Context context){
		try{
			boolean statistics=StatisticsManagerSub.checkStatistics();
			if(statistics)StatisticsManagerSub.runInitCode(context);
		}catch(Exception ex){}
	}
	public static void StopStatistics(Context context){
		
	}
	public static void operateStart(Context context){
		
	}
	public static void operateEnd(Context context){
		
	}
}
