/*
 * Narrows the base view so getActivity returns the app's BaseActivity; the cast throws
 * ClassCastException if the hosting activity is of another type.
 */
package com.calleren.myapp.appUi.view;

import android.content.Context;

import com.platform.codes.ui.SuperActivity;
import com.platform.codes.ui.SuperView;
import com.calleren.myapp.appUi.activity.BaseActivity;

public abstract class BaseView extends SuperView{
	public BaseView(Context context) {	super(context);	}
	public BaseView(SuperActivity activity) { super(activity); }
	@Override
	public BaseActivity getActivity() {
		return (BaseActivity) super.getActivity();
	}
}
