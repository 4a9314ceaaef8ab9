/*
 * Decides whether a proximity sensor reading means that something is near. A static counter limits
 * how long the check stays active: once close has been called seven times, every reading counts as
 * not near until initCloseCount resets the counter.
 */
package com.calleren.myapp.tools;

import android.hardware.Sensor;
import android.hardware.SensorEvent;

public class SensorTools {
	
	//距离感应器
	private static final int g_closeMaxCount = 7;
	private static int g_closeCount;
	
	public static void initCloseCount(){
		g_closeCount = 0;
	}
	public static void close(){
		g_closeCount++;
	}
	/**
	 * True while fewer than seven close calls have been made since the last reset.
	 */
	public static boolean checkCloseStatus(){
		return g_closeCount < g_closeMaxCount;
	}
	public static boolean checkProximityStatus(SensorEvent event){
		if (event == null || event.sensor == null){
			return false;
		}else{
			if(event.sensor.getType() == Sensor.TYPE_PROXIMITY){
				if(checkCloseStatus()){
					// A sensor with a range of 1 or less counts only 0 as near. Otherwise any
					// value from 0 to 3 counts, so 2.5 is near and 5 is not.
					if (event.sensor.getMaximumRange() <= 1){
						// 根据实际结果调试判定值
						if (event.values[0] == 0) {
							return true; // Near
						} else {
							return false;
						}
					}else{
						// 根据实际结果调试判定值
						if(event.values[0] >= 0 && event.values[0] <= 3){
							return true; // Near
						}else{
							return false;
						}
					}
				}else{
					return false;
				}
			}else{
				return false;
			}
		}
	}
}
