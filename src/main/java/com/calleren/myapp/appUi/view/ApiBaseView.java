/*
 * Gives views a lazily built, per-view set of dialog helpers: a toast, a selection dialog, a
 * progress dialog and a system menu. Each getter creates its helper on first use and returns the
 * cached one after that. The show and close helpers always go through these getters, so callers
 * never touch a null field. Dispose, reached from onDestroy, stops whatever was created and clears
 * the fields, and a flag makes it run only once.
 */
package com.calleren.myapp.appUi.view;

import android.content.Context;

import com.platform.codes.ui.SuperActivity;
import com.calleren.myapp.R;
import com.calleren.myapp.tools.Function;
import com.calleren.myapp.tools.SystemEnum;
import com.calleren.myapp.widget.dialogs.DialogProgress;
import com.calleren.myapp.widget.dialogs.DialogSelectDialogs;
import com.calleren.myapp.widget.dialogs.DialogSystemMenu;
import com.calleren.myapp.widget.dialogs.DialogToast;

public abstract class ApiBaseView extends BaseView{
	DialogToast toast = null;
	DialogSelectDialogs customizeDialogs = null;
	DialogProgress progreeDialogs = null;
	DialogSystemMenu SystemMenuM = null;
	
	public ApiBaseView(Context context) {
		super(context);
		
	}
	public ApiBaseView(SuperActivity activity) {
		super(activity);
	}
	
	/**
	 * Only one toast is kept. If the cached one was built with a different runSystem value, it is
	 * cancelled and replaced, so alternating true and false builds a new toast on each switch.
	 */
	public DialogToast GetToast(Boolean runSystem)
	{
		if (this.toast == null)
			this.toast = new DialogToast(getContext(),runSystem);
		else
		{
			if (this.toast.CheckToastRunSystem() != runSystem){
				this.toast.Cancel();
				this.toast = new DialogToast(getContext(),runSystem);
			}
		}

		return this.toast;
	}
	
	public DialogSelectDialogs GetDialogs() {
		if (this.customizeDialogs == null)
			this.customizeDialogs = new DialogSelectDialogs(getContext());
		
		return this.customizeDialogs;
	}
	
	public DialogProgress GetProgreeDialogs() {
		if ( this.progreeDialogs == null)
			this.progreeDialogs = new DialogProgress(getContext());
		return this.progreeDialogs;
	}
	
	public DialogSystemMenu getMenuManager(){
		if ( this.SystemMenuM == null)
			this.SystemMenuM = new DialogSystemMenu(getContext());
		return this.SystemMenuM;
	}
	

	/**
	 * Uses runSystem false throughout, so the three GetToast calls below return the same instance,
	 * and hiding cancels that same toast.
	 */
	public void LoadDialogVisibility(boolean show){
		Boolean runSystem = false;
		if (show)
		{
			GetToast(runSystem).setToastIco(SystemEnum.DialogsIco.LoadIng);
			GetToast(runSystem).SetShowText("");
			GetToast(runSystem).Show(0);
		}
		else
		{
			GetToast(runSystem).Cancel();
		}
	}
	
	/**
	 * All overloads share the one cached DialogSelectDialogs, so each call overwrites the message,
	 * title and buttons set by the previous call.
	 */
	public void ShowPickDialog(int resourceString,DialogSelectDialogs.IDialogsCallBack call){
		GetDialogs().setMessage(Function.GetResourcesString(resourceString));
		GetDialogs().setTitle(getTitleString());
		GetDialogs().setButtonProperty(SystemEnum.DialogType.ok_cancel,call);
		GetDialogs().show();
	}
	
	public void ShowPickDialog(int resourceString,DialogSelectDialogs.IDialogsCallBack call , SystemEnum.DialogType type ){
		GetDialogs().setMessage(Function.GetResourcesString(resourceString));
		GetDialogs().setTitle(getTitleString());
		GetDialogs().setButtonProperty(type,call);
		GetDialogs().show();
	}
	
	/**
	 * Shows the text with a single OK button and a null callback.
	 */
	public void ShowPickDialog(String string){
		GetDialogs().setMessage(string);
		GetDialogs().setTitle(getTitleString());
		GetDialogs().setButtonProperty(SystemEnum.DialogType.ok,null);
		GetDialogs().show();
	}
	
	private String getTitleString(){
		return Function.GetResourcesString(R.string.diao_title_string);
	}
	
	public void ShowProgressDialog(String title){
		GetProgreeDialogs().setTitle(title);
		GetProgreeDialogs().show();
	}
	
	public void CloseProgressDialog(){
		GetProgreeDialogs().cancel();
	}

	@Override
	public void onDestroy() {
		Dispose();
	}
	
	private boolean IsDispose = false;
	/**
	 * Each helper is stopped before its field is cleared, and the menu is also set to null. Once
	 * the flag is set, further calls return at once.
	 */
	public void Dispose(){
		if ( this.IsDispose )
			return;
		
		if ( this.toast != null ){
			this.toast.Cancel();
			this.toast = null;
		}
		if ( this.customizeDialogs != null ){
			this.customizeDialogs.dismiss();
			this.customizeDialogs = null;
		}
		
		if ( this.progreeDialogs != null ){
			this.progreeDialogs.dismiss();
			this.progreeDialogs = null;
		}
		
		if ( this.SystemMenuM!= null ){
			this.SystemMenuM.dismiss();
			this.SystemMenuM.setMenu(null);
			this.SystemMenuM = null;
		}
		this.IsDispose = true;
	}
}
