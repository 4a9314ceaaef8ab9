/*
 * Adds per-activity dialog helpers on top of BaseActivity: a toast, selection dialogs, two
 * progress dialogs and a system menu. Each is created on first request, kept in a field and reused
 * until Dispose tears it down. Dispose runs from finish() unless the caller skips it, and again
 * from onDestroy, but its flag lets only the first call do any work. onDestroy also marks the
 * activity Killed and removes it from ScreenManager.
 */
package com.calleren.myapp.appUi.activity;

import android.app.Activity;
import android.content.res.Configuration;

import com.platform.codes.enums.ActivityStatus;
import com.calleren.myapp.appBase.ScreenManager;
import com.calleren.myapp.appUi.view.ViewConfig;
import com.calleren.myapp.widget.dialogs.DialogHorizonProgress;
import com.calleren.myapp.widget.dialogs.DialogProgress;
import com.calleren.myapp.widget.dialogs.DialogSelectDialogs;
import com.calleren.myapp.widget.dialogs.DialogSystemMenu;
import com.calleren.myapp.widget.dialogs.DialogToast;

public class ApiBaseActivity extends BaseActivity {
	
	DialogToast toast=null;
	DialogSelectDialogs customizeDialogs=null;
	DialogProgress progreeDialogs=null;
	DialogHorizonProgress hProgressDialog=null;
	DialogSystemMenu SystemMenuM=null;
	

	/**
	 * 获取系统提示组件
	 * @return
	 */
	public DialogToast GetToast(Boolean runSystem)
	{
		// A cached toast is reused only while its run-system mode matches the request; e.g.
		// GetToast(true) followed by GetToast(false) cancels the first toast and returns a new
		// one.
		if(toast==null)
		{
			toast=new DialogToast(this, runSystem);
		}
		else if(toast.CheckToastRunSystem()!=runSystem)
		{
			toast.Cancel();
			toast=new DialogToast(this, runSystem);
		}
		
		return toast;
	}
	
	public DialogSelectDialogs GetDialogs()
	{
		if(customizeDialogs==null)
		{
			customizeDialogs=new DialogSelectDialogs(this);
		}
		
		return customizeDialogs;
	}

	public DialogProgress GetProgreeDialogs()
	{
		if (progreeDialogs == null) {
			progreeDialogs = new DialogProgress(this);
		}

		return progreeDialogs;
	}
	
	public DialogHorizonProgress GetHorizonProgressDialogs()
	{
		if (hProgressDialog == null) {
			hProgressDialog = new DialogHorizonProgress(this);
		}

		return hProgressDialog;
	}
	
	public DialogSystemMenu getMenuManager()
	{
		if(SystemMenuM==null)
		{
			SystemMenuM=new DialogSystemMenu(this);
		}
		
		return SystemMenuM;
	}
	
	@Override
	protected void onDestroy() 
	{
		Dispose();
		ActivityIsRuning=ActivityStatus.Killed;
		ScreenManager.getScreenManager().popActivity(this);
		super.onDestroy();
	}
	
	public static boolean CheckActivtyIn(Activity activity)
	{
		// True only for a non-null activity that is not finishing; a null activity gives false
		// instead of throwing.
		if(activity!=null && !activity.isFinishing())
		{
			return true;
		}
		
		return false;
	}
	
	@Override
	public void finish() 
	{
		this.finish(false);
	}
	public void finish(boolean skipDispose) 
	{
		// finish(true) closes the activity while keeping its dialogs, so that onDestroy disposes
		// of them later.
		if(!skipDispose)
		{
			Dispose();
		}
		super.finish();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		ViewConfig.initViewConfig(this);
	}
	
	private boolean IsDispose=false;
	public void Dispose() 
	{
		// One-shot guard: after the first run, later calls (for example from onDestroy after
		// finish) return at once.
		if(IsDispose)return;
		
		if(toast!=null)
		{
			toast.Cancel();
			toast=null;
		}
		if(customizeDialogs!=null)
		{
			customizeDialogs.dismiss();
			customizeDialogs=null;
		}
		if(progreeDialogs!=null)
		{
			progreeDialogs.dismiss();
			progreeDialogs=null;
		}
		if(hProgressDialog!=null)
		{
			hProgressDialog.dismiss();
			hProgressDialog=null;
		}
		if(SystemMenuM!=null)
		{
			SystemMenuM.dismiss();
			// The menu content is cleared as well as dismissed before the reference is dropped.
			SystemMenuM.setMenu(null);
			SystemMenuM=null;
		}
		IsDispose = true;
	}
}
