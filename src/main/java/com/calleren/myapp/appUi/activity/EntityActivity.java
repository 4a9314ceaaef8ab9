/*
 * Hosts a single view object chosen by the "ViewType" intent extra. onCreate builds it through
 * ViewInstance and, if it is a BaseView, installs its view as content and calls its onCreate. A
 * registered SimpleCallBack receives code -888 when the activity finishes, or from onDestroy if
 * finish did not already send it. New intents are forwarded to the hosted view.
 */
package com.calleren.myapp.appUi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.platform.codes.enums.ActivityStatus;
import com.platform.codes.events.SimpleCallBack;
import com.calleren.myapp.appUi.view.BaseView;
import com.calleren.myapp.appUi.view.ViewInstance;
import com.calleren.myapp.appUi.view.ViewType;
import com.calleren.myapp.tools.lib.AppLogs;

/**
 * 容器Activity
 */
public class EntityActivity extends BaseActivity 
{
	private boolean SendDestoryCode=false;
	
	private SimpleCallBack ViewCallBack=null;
	private Object MainView=null;
	public ViewType ContainerViewTag=ViewType.NONE;
	//***********************************生命周期********************************************
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// A container activity is never the first view, so clearActivity(false) closes it.
		super.onCreate(savedInstanceState, false, true);
		//装载视图
		String tag=getIntent().getStringExtra("ViewType");
		// The raw tag string is resolved through ViewType.valueOfDefault before the view is
		// created.
		ContainerViewTag=ViewType.valueOfDefault(tag);
		MainView=ViewInstance.CreateView(ContainerViewTag, this,this.getIntent());
		setViewBindContainer();
	}
    @Override
    public void setContentView(View view) {
        // The single-argument SetActivityBackBound with null targets the window, so setting
        // content also applies the default activity_list_bg drawable there. A null view keeps that
        // background but leaves the content unchanged.
        SetActivityBackBound(null);
        if(view!=null){
            super.setContentView(view);
        }
    }
    //装在容器初始化
	private void setViewBindContainer()
	{
		try 
		{
			// A view that is not a BaseView is created but never attached. Exceptions from the
			// hosted view are logged and the activity stays open.
			if(MainView==null || !(MainView instanceof BaseView))return;
			this.setContentView(((BaseView)MainView).getView());
			((BaseView)MainView).onCreate(null);
		}
		catch(Exception ex)
		{
			AppLogs.PrintException(ex);
		}
	}

	public ActivityStatus getActivityIsRuning()
	{
		return ActivityIsRuning;
	}
	/**
	 * 视图回调 用于UI传输回 View
	 */
	public void setViewCallBack(SimpleCallBack value) {
		ViewCallBack =value;
	}
	public Object GetMainView()
	{
		return MainView;
	}
	//**********************************************************************************
	@Override
	protected void onDestroy()
	{
		try 
		{
			// Skipped when finish already delivered -888, so the callback normally gets it once.
			// If the callback threw during finish, the flag stays false and onDestroy tries again.
			if (!SendDestoryCode) 
			{
				if (ViewCallBack != null) 
				{
					ViewCallBack.callback(-888, null);
				}
			}
		} 
		catch (Exception ex) 
		{
			try 
			{
				AppLogs.PrintException(ex);
			}
			catch(Exception ex1)
			{
				AppLogs.PrintException(ex1);
			}
		}
		super.onDestroy();
		System.gc();
	}

	@Override
	public void finish() 
	{
		try 
		{
			if (ViewCallBack != null) 
			{
				ViewCallBack.callback(-888, null);
			}
			SendDestoryCode=true;
		} 
		catch (Exception ex) 
		{
			AppLogs.PrintException(ex);
		}
		super.finish();
	}
	@Override
	protected void onNewIntent(Intent intent) {
		try {
			if (MainView != null && MainView instanceof BaseView) {
				((BaseView) MainView).onNewIntent(intent);
			}
		} catch (Exception ex) {
			AppLogs.PrintException(ex);
		}
		super.onNewIntent(intent);
	}
	//***************************************************************************************
}
