/*
 * Common base for the app's activities. A chain of onCreate overloads hides the title bar, records
 * the first-view flag and the Create status, and registers the activity with ScreenManager. It
 * also picks the status bar colour from the system night mode. Resume and pause are reported to
 * StatisticsManager, configuration changes re-run ViewConfig, and the helpers set a background
 * drawable on either a view or the window.
 */
package com.calleren.myapp.appUi.activity;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.drake.statusbar.StatusBarKt;
import com.platform.codes.enums.ActivityStatus;
import com.platform.codes.ui.SuperActivity;
import com.calleren.myapp.R;
import com.calleren.myapp.appBase.ScreenManager;
import com.calleren.myapp.appUi.view.ViewConfig;
import com.calleren.myapp.tools.StatisticsManager;

/**
 * Activity  基类
 */
public class BaseActivity extends SuperActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// The one-argument form delegates with isActivityFirstView and addStatus both false.
		this.onCreate(savedInstanceState, false);
	}
	public void onCreate(Bundle savedInstanceState,boolean isActivityFirstView)
	{
		this.onCreate(savedInstanceState, isActivityFirstView, false);
	}
	public void onCreate(Bundle savedInstanceState,boolean isActivityFirstView,boolean addStatus) 
	{
		//去掉TitleBar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The no-title feature is requested before super.onCreate and before any content is set,
		// because window features cannot be requested once content exists.
		super.onCreate(savedInstanceState);

		firstActivity=isActivityFirstView;
	
		//初始化视图 配置
		ViewConfig.checkViewConfigInit();
		
		ActivityIsRuning=ActivityStatus.Create;
		// The activity is pushed onto the screen stack on create and popped again in onDestroy.
		ScreenManager.getScreenManager().pushActivity(this);

		//处理 状态栏 深色模式问题
		UiModeManager manager = (UiModeManager)getSystemService(Context.UI_MODE_SERVICE);
		// Only MODE_NIGHT_NO gives a white immersive bar; yes, auto or any other mode falls to the
		// black branch.
		if(manager.getNightMode() == UiModeManager.MODE_NIGHT_NO){
			//浅色模式-白色
			StatusBarKt.immersive(this, Color.WHITE, true);
		}else{
			//深色模式-黑色
			StatusBarKt.immersive(this, Color.BLACK, false);
		}

	}
	@Override
	protected void onDestroy() {
		ScreenManager.getScreenManager().popActivity(this);
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
		//统计 用户操作
		StatisticsManager.operateStart(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		
		//统计 用户操作
		StatisticsManager.operateEnd(this);
	}
	
	/**
	 * 系统配置变化（如屏幕旋转）
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		//检查系统 配置
		ViewConfig.initViewConfig(this);
	}

	
	public void SetActivityBackBound(View baseView)
	{
		SetActivityBackBound(R.drawable.activity_list_bg, baseView);
	}
	public void SetActivityBackBound(int ResId,View baseView)
	{
		// A null view sends the drawable to the window background instead of to a view.
		if(baseView==null){
			getWindow().setBackgroundDrawableResource(ResId);
		}
		else
		{
			baseView.setBackgroundResource(ResId);
		}
	}
}
