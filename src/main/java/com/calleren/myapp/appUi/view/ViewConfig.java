/*
 * Holds process-wide screen metrics in static fields and turns design sizes into pixel sizes.
 * initViewConfig fills width, height and density from the application's display metrics, and
 * checkViewConfigInit reruns it while either size is zero or less. The scaling methods read those
 * fields, so before initialisation they see a density of 1.0 and a height of 0.
 * getScaleScreenSizeHeight adds an offset chosen by screen height and density, then scales by
 * density. The status bar height is looked up once and kept in a static field.
 */
package com.calleren.myapp.appUi.view;

import android.content.Context;
import android.content.res.Configuration;
import android.text.Layout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.platform.codes.libs.Size;
import com.calleren.myapp.appBase.AppSetting;
import com.calleren.myapp.tools.PadAdatperContoller;

import java.lang.reflect.Field;

public class ViewConfig {
	/**
	 * These are shared mutable instances, so a change to them is seen by every view that uses
	 * them.
	 */
	public static ViewGroup.LayoutParams g_publicFillLayoutParms = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	public static ViewGroup.LayoutParams g_publicWraphLayoutParmes = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	public static int screenStateHeight = 0;// 顶部状态栏高度
	public static float Density = 1.0f;
	
	/**
	 * Metrics come from the application resources, and the context is used only for its
	 * configuration. Any exception is swallowed, leaving the previous field values.
	 */
	public static void initViewConfig(Context context){
		try {
			DisplayMetrics dm = AppSetting.ThisApplication.getResources().getDisplayMetrics();
			screenWidth = dm.widthPixels;
			screenHeight = dm.heightPixels;
			Density = dm.density;
			Configuration mConfiguration = context.getResources().getConfiguration(); // 获取设置的配置信息
			if ( mConfiguration != null ){
			    int ori = mConfiguration.orientation; // 获取屏幕方向
			    if (ori != Configuration.ORIENTATION_PORTRAIT) {
	            	screenWidth = dm.widthPixels;
					screenHeight = dm.heightPixels;
	            } 
			}
		} catch (Exception e) {
			
		}
	}
	
	/**
     * 获取窗口对话框的共公宽度
     * return dialog width
     */
	public static int getDialogPublicWidth()
	{
		
		return PadAdatperContoller.getDialogPublicWidth();
	}
	
	

	/**
     * 获取字符串 所需要的长度
     * @param val     the chars value.
     * @param paint     TextView.getPaint() or null.
     * @return
     */
    public static float checkStringWidth(String val, TextPaint paint) {
        // Returns 0 for a null paint, for a null or empty string, or when measuring throws.
        float textWidth = 0;
        if(paint != null && val != null && val.length() > 0) {
            try {  // 捕获异常
            	textWidth = Layout.getDesiredWidth(val, 0, val.length(), paint);
            } catch(Exception e){
            	
            }
        }
        return textWidth;
    }
    
    
    public static void checkViewConfigInit(){
    	if ( ViewConfig.screenWidth <= 0 || ViewConfig.screenHeight <= 0 ){
			ViewConfig.initViewConfig(AppSetting.ThisApplication);
    	}
    }
    
    /**
	 * 根据分辨率动态调整大小，未做根据分辨率百分比调整大小需求
	 * @param OriginScale
	 * @return
	 */
	public static int GetScreenScaleSize(int OriginScale){
		// At density 1.0 the input is returned as is. Otherwise the product is raised by 0.2 and
		// truncated: 100 at density 1.5 gives 150.2, so 150, and 33 at 2.75 gives 90.95, so 90.
		int retWindowSize = 0 ; 
		if(Density==1.0){
			return OriginScale;
		}
		else{
			
			//计算缩放比列，并适当放大个十分数
			retWindowSize = (int) ((OriginScale*Density) + 0.2f);
		}
		return  retWindowSize;
	}
	
	
	public static int GetScreenScaleSize(float OriginScale){
		int retWindowSize = 0 ; 
		if(Density==1.0f){
			retWindowSize=(int) OriginScale;
		}
		else{
			//计算缩放比列，并适当放大个十分数
			retWindowSize = (int) ((OriginScale*Density) + 0.2f);
		}
		return  retWindowSize;
	}
	
	/**
	 * 根据不同分辨率获取实际高度
	 * @param windowHeight
	 * @return
	 */
	public static int getScaleScreenSizeHeight(int windowHeight)
	{
		// Matches screenHeight exactly in the listed cases first and falls back to height ranges
		// in default. Example: with screenHeight 854, Density 1.5 and windowHeight 100, the result
		// is 100 + 35 = 135, then 135 * 1.5 + 0.2 = 202.7, returned as 202.
		int WindowSize=0;
		 switch (screenHeight) {
	        case 240:
	        case 320:
	        	// The 24 units are removed only below density 1.0, and a negative result is
	        	// clamped to 0 before scaling.
	        	if(Density<1.0){
	        		windowHeight=windowHeight-24;
	        	}
	        	WindowSize =(windowHeight<0)?0:windowHeight;
	        	WindowSize = GetScreenScaleSize(WindowSize);
	            break;
	        //400 480
		    case 400:
		    case 480:
		    	WindowSize =windowHeight;
		    	WindowSize = GetScreenScaleSize(WindowSize);
		    	break;
		    //540 640
		    case 640:
		    case 720:
		    	if(Density<=1.5){
		    		windowHeight=windowHeight+12;
				}
				else{
					windowHeight=windowHeight+16;
				}
		    	WindowSize =windowHeight;
		    	WindowSize = GetScreenScaleSize(WindowSize);
	            break;
	        //600 800
		    case 800:
		    	if(Density<=1.5){
		    		windowHeight=windowHeight+16;
				}
				else{
					windowHeight=windowHeight+20;
				}
		    	WindowSize =windowHeight;
		    	WindowSize = GetScreenScaleSize(WindowSize);
		    	break;
		    //480 854
		    case 854:
		    	if(Density<=1.5){
	                windowHeight=windowHeight+35;
				}
				else{
					windowHeight=windowHeight+39;
				}
		    	WindowSize =windowHeight;
		    	WindowSize = GetScreenScaleSize(WindowSize);
	            break;
		    case 888:
		    	if(Density<=1.5){
	                windowHeight=windowHeight+42;
				}
				else{
					windowHeight=windowHeight+46;
				}
		    	WindowSize =windowHeight;
		    	WindowSize = GetScreenScaleSize(WindowSize);
	            break;
	            //540 960
		    case 960:
		    	// At density 1.5 or less this branch adds the deviation and does not scale. At
		    	// height 960 and density 1.5 the deviation is 160, so 100 becomes 260.
		    	if(Density<=1.5){
					WindowSize = windowHeight + CalculationDeviationHeight();
				}
				else{
					WindowSize = GetScreenScaleSize(windowHeight);
				}
	            break;
	        case 1024:
	        	if(Density<=1.5){
					windowHeight=windowHeight+55;
				}
				else{
					windowHeight=windowHeight+60;
				}
	            WindowSize =windowHeight;
	            WindowSize = GetScreenScaleSize(WindowSize);
	            break;
	        case 1232:
		    case 1280:
		    	if(Density<=1.5){
					windowHeight=windowHeight+65;
				}
				else{
					windowHeight=windowHeight+70;
				}
	        	WindowSize =windowHeight;
	            WindowSize = GetScreenScaleSize(WindowSize);
	            break;
	        default:
	        	// The range tests cover every height not matched above. Up to 480 the value is
	        	// only scaled, and each later band adds its own low- or high-density offset before
	        	// scaling.
	        	if(screenHeight<=480){
	        		//480高度之前直接返回
	        		WindowSize =windowHeight;
		            WindowSize = GetScreenScaleSize(WindowSize);
	        	}else if(screenHeight>480&&screenHeight<=800) {
	        		//480-800高度直接额外增加16低密度或20高密度
	        		if(Density<=1.5){
		        		windowHeight=windowHeight+16;
					}
					else{
						windowHeight=windowHeight+20;
					}
	        		WindowSize =windowHeight;
			        WindowSize = GetScreenScaleSize(WindowSize);
	        	}else if(screenHeight>800&&screenHeight<=888) {
	        		//800-888高度直接额外增加38低密度或44高密度
	        		if(Density<=1.5){
		        		windowHeight=windowHeight+38;
					}
					else{
						windowHeight=windowHeight+44;
					}
	        		WindowSize =windowHeight;
			        WindowSize = GetScreenScaleSize(WindowSize);
	        	}else if(screenHeight>888&&screenHeight<=960) {
	        		//888-960高度直接额外增加45低密度或50高密度
	        		if(Density<=1.5){
		        		windowHeight=windowHeight+45;
					}
					else{
						windowHeight=windowHeight+50;
					}
	        		WindowSize =windowHeight;
			        WindowSize = GetScreenScaleSize(WindowSize);
	        	}else if(screenHeight>960) {
	        		//960以上直接额外增加65低密度或70高密度
	        		if(Density<=1.5){
						windowHeight=windowHeight+65;
					}
					else{
						windowHeight=windowHeight+70;
					}
	        		WindowSize =windowHeight;
			        WindowSize = GetScreenScaleSize(WindowSize);
	        	}
	        	else{
	        		//默认直接返回
	        		WindowSize =windowHeight;
	        		WindowSize = GetScreenScaleSize(WindowSize);
	        	}
	    }
		
	    return WindowSize;
	}
	
	/**
	 * 计算差距高度
	 * @return
	 */
	public static int CalculationDeviationHeight()
	{
		// Takes the part of the screen taller than 480 * Density and converts it back by dividing
		// by density. It is 0 when the screen is no taller than that, for example 800 at density
		// 2.0.
		float DeviationSize=screenHeight-(480*Density);
		
		if(DeviationSize<=0)
		{
			return 0;
		}
		else{
			return (int) ((DeviationSize/Density) + 0.2f);
		}
	}
	
	
	/**
	 * Reads the current display metrics on each call instead of the cached fields, so the result
	 * can differ from screenWidth and screenHeight after they were set.
	 */
	public static Size GetScreenSize(){
		return new Size(AppSetting.ThisApplication.getResources().getDisplayMetrics().widthPixels,
				AppSetting.ThisApplication.getResources().getDisplayMetrics().heightPixels);
	}
	


	/**
	 * 动态获取当前窗口的状态高度
	 * @return
	 */
	public static int getWindowStateSize(){
		// Only a positive value counts as cached. A result of 0 is stored but the lookup runs
		// again on the next call.
		if ( screenStateHeight > 0 )
			return screenStateHeight;
		int statusHeight = 0;
		try {
			// Reads the status_bar_height resource id from the platform's internal dimen class by
			// reflection. Any failure leaves statusHeight at 0.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object o = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(o).toString());
			statusHeight = AppSetting.ThisApplication.getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
		}
		// Falls back to the intrinsic height of a platform status icon drawable.
		if (statusHeight <= 0)
			statusHeight = AppSetting.ThisApplication.getResources().getDrawable(android.R.drawable.stat_sys_phone_call).getIntrinsicHeight();
		screenStateHeight = statusHeight;
		return statusHeight;
	}
	
}
