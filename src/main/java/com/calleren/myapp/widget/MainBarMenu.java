/*
 * Four-tab bottom navigation bar whose views exist only after bindLinearLayout inflates the layout
 * and looks them up, so that call must come first. TabIndex records the highlighted tab, and
 * SetFocusToIndex swaps the icon and text colour of the old and new tab. A bar with
 * MenuBarIsMainBar set handles a click itself. Any other bar hands the tab switch and the "new"
 * badge changes to the main screen's bar from AppSetting.ThisMainTab, or starts MainTabUI when
 * there is none, and then closes its own activity. Badge visibility is saved through
 * AppNewSetting, and initTabNew reads it back.
 */
package com.calleren.myapp.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.platform.codes.events.SimpleCallBack;
import com.calleren.myapp.R;
import com.calleren.myapp.appBase.AppSetting;
import com.calleren.myapp.appBase.ScreenManager;
import com.calleren.myapp.appUi.MainTabUI;
import com.calleren.myapp.appUi.view.ViewConfig;
import com.calleren.myapp.tools.AppNewSetting;
import com.calleren.myapp.tools.AppNewSetting.AppNewTipType;
import com.calleren.myapp.tools.AppTool;

/**
 * 底部导航栏
 */
public class MainBarMenu extends LinearLayout {
	private Button mBtOnlineList, mBtMatch,mBtDiscovery, mBtMyself;
	private TextView mTvOnlineList,mTvMatch,mTvDiscovery, mTvMyself;
	private RelativeLayout mRlOnlineList,mRlMatch,mRlDiscovery, mRlMyself;
	private ImageView mWvTabOnline, mWvTabMatch, mWvTabDiscovery,mWvTabSetting;
	/**
	 * Highlighted tab, 0 to 3, or -1 before the first SetFocusToIndex; cancalLastFocusTab reads it
	 * to know which tab to reset.
	 */
	public int TabIndex = -1 ;
	/**
	 * Only finished in ChangeListener, when a click is handed to the main screen; set by
	 * bindLinearLayout, so the one-argument overload leaves it null.
	 */
	private Activity NoMainActivity = null; //调用非Main的类Activity,需要关闭当前Activity
	/**
	 * True makes clicks highlight locally and badge changes save directly; false sends both to the
	 * main screen's bar.
	 */
	public boolean MenuBarIsMainBar = false; //是否是主背景调用

	/**
	 * Passed to every AppTool call for resources; bindLinearLayout replaces it with its own
	 * argument.
	 */
	public Context context;

	public MainBarMenu(Context context) {
		super(context);
		this.context = context;
	}

	public MainBarMenu(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		this.context = context;
	}

	public void SetContextOnActivity(Activity pa) {
		NoMainActivity = pa;
	}

	/**
	 * Base height is 37 when ViewConfig.screenHeight is at most 480 and 40 for every larger
	 * height; the result is then scaled by ViewConfig.GetScreenScaleSize.
	 */
	public static int getTabBarHeight() {
		int height;

			if (ViewConfig.screenHeight <= 480) {
				height = 37;
			} else if (ViewConfig.screenHeight <= 800) {
				height = 40;
			} else if (ViewConfig.screenHeight < 1024) {
				height = 40;
			} else if (ViewConfig.screenHeight >= 1024) {
				height = 40;
			} else {
				height = 40;
			}

		return ViewConfig.GetScreenScaleSize(height);
	}

	public void bindLinearLayout(Context con) {
		bindLinearLayout(con, null);
	}

	/**
	 * Every other method that touches views depends on the fields set here, so call this once
	 * before them.
	 */
	public void bindLinearLayout(Context con, Activity activity) {
		SetContextOnActivity(activity);
		context = con;
		LayoutInflater li = (LayoutInflater) con
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is true, so the inflated tab layout becomes a child of this bar.
		li.inflate(R.layout.widgetview_tabhost, this, true);

		View layoutRoot = findViewById( R.id.widgettview_tabbuttombar_layout_root);
		// The cast requires the layout root to sit directly in a LinearLayout; the height is
		// written into this same params object.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutRoot.getLayoutParams();
		int height = getTabBarHeight();

		layoutParams.height = height;

		mBtOnlineList = (Button) findViewById(R.id.widgettview_tabbuttombar_bottom_call);//在线
		mBtMatch = (Button) findViewById(R.id.widgettview_tabbuttombar_bottom_contact);//搜索
		mBtDiscovery = (Button) findViewById(R.id.widgettview_tabbuttombar_bottom_charge);//发现
		mBtMyself = (Button) findViewById(R.id.widgettview_tabbuttombar_bottom_more);//我的

		mTvOnlineList = (TextView) findViewById(R.id.widgettview_tabbuttombar_text_call);
		mTvMatch = (TextView) findViewById(R.id.widgettview_tabbuttombar_text_contact);
		mTvDiscovery = (TextView) findViewById(R.id.widgettview_tabbuttombar_text_charge);
		mTvMyself = (TextView) findViewById(R.id.widgettview_tabbuttombar_text_more);

		mRlOnlineList = (RelativeLayout) findViewById(R.id.widgettview_tabbuttombar_call);
		mRlMatch = (RelativeLayout) findViewById(R.id.widgettview_tabbuttombar_contact);
		mRlDiscovery = (RelativeLayout) findViewById(R.id.widgettview_tabbuttombar_charge);
		mRlMyself = (RelativeLayout) findViewById(R.id.widgettview_tabbuttombar_more);

		mWvTabOnline = (ImageView) findViewById(R.id.widgettview_tabbuttombar_bottom_call_new);
		mWvTabMatch = (ImageView) findViewById(R.id.widgettview_tabbuttombar_bottom_contact_new);
		mWvTabDiscovery = (ImageView) findViewById(R.id.widgettview_tabbuttombar_bottom_charge_new);
		mWvTabSetting = (ImageView) findViewById(R.id.widgettview_tabbuttombar_bottom_more_new);

		// initMenuClick needs the four RelativeLayouts found above, so it must run after the
		// lookups.
		initMenuClick();
		SetMsgNumber();
	}
	/** 初始化 tab的提示信息 */
	public void initTabNew(){


		// Each badge mirrors its saved AppNewSetting state; the image views are null until
		// bindLinearLayout has run.
		if (AppNewSetting.getState(AppNewTipType.TarDial)){
			mWvTabOnline.setVisibility(View.VISIBLE);
		}else {
			mWvTabOnline.setVisibility(View.GONE);

		}

		if (AppNewSetting.getState(AppNewTipType.TarContact)){
			mWvTabMatch.setVisibility(View.VISIBLE);
		}else {
			mWvTabMatch.setVisibility(View.GONE);

		}

		if (AppNewSetting.getState(AppNewTipType.TarMoney)){
			mWvTabDiscovery.setVisibility(View.VISIBLE);
		}else {
			mWvTabDiscovery.setVisibility(View.GONE);

		}
		if (AppNewSetting.getState(AppNewTipType.TarSetting)){
			mWvTabSetting.setVisibility(View.VISIBLE);
		}else {
			mWvTabSetting.setVisibility(View.GONE);

		}
	}

	/** 控制 底下按钮栏的 New 提示 */
	public void SetTabbuttomBarNewVisibility(AppNewTipType type, boolean show) {
		if (!(type instanceof AppNewTipType))
			return;
		// Hiding a badge that is already GONE returns early, so nothing is saved or forwarded.
		// Other types reach default and change nothing.
		switch (type) { // 不必要 不显示
			case TarDial:
				if (mWvTabOnline.getVisibility() == View.GONE && !show)
					return;
				mWvTabOnline.setVisibility(show ? View.VISIBLE : View.GONE);
				break;
			case TarContact:
				if (mWvTabMatch.getVisibility() == View.GONE && !show)
					return;
				mWvTabMatch.setVisibility(show ? View.VISIBLE : View.GONE);
				break;
			case TarSetting:
				if (mWvTabSetting.getVisibility() == View.GONE && !show)
					return;
				mWvTabSetting.setVisibility(show ? View.VISIBLE : View.GONE);
				break;
			case TarMoney:
				if (mWvTabDiscovery.getVisibility() == View.GONE && !show)
					return;
				mWvTabDiscovery.setVisibility(show ? View.VISIBLE : View.GONE);
				break;

			default:
				return;
		}
		// Example: a secondary bar hides TarDial while the main screen's bar exists. The badge is
		// hidden here, the call repeats on the main bar, and this bar saves nothing itself. With
		// no main bar, the state is saved here.
		if (!MenuBarIsMainBar) {
			if (AppSetting.ThisMainTab == null
					|| AppSetting.ThisMainTab.getMainMainBar() == null) { // 没有主背景的导航栏、直接保存状态
				AppNewSetting.setState(type, show);
			} else {
				AppSetting.ThisMainTab.getMainMainBar()
						.SetTabbuttomBarNewVisibility(type, show);
				return;
			}
		} else {
			AppNewSetting.setState(type, show);
		}
	}



	private void cancalLastFocusTab() {
		// Restores the unselected icon and text colour and clears the container background of the
		// tab named by TabIndex; -1 or any other value does nothing.
		switch (TabIndex) {
			case 0:
				AppTool.setViewBgImage(mBtOnlineList, R.drawable.widgettview_tabbar_dial_call,context);
				AppTool.changeButtonWordColor(mTvOnlineList, R.color.tabbar_text,context);
				mRlOnlineList.setBackgroundResource(0);
				break;
			case 1:
				AppTool.setViewBgImage(mBtMatch, R.drawable.widgettview_tabbar_contact,context);
				AppTool.changeButtonWordColor(mTvMatch, R.color.tabbar_text,context);
				mRlMatch.setBackgroundResource(0);
				break;
			case 2:
				AppTool.setViewBgImage(mBtDiscovery, R.drawable.widgettview_tabbar_money,context);
				AppTool.changeButtonWordColor(mTvDiscovery, R.color.tabbar_text,context);
				mRlDiscovery.setBackgroundResource(0);
				break;
			case 3:
				AppTool.setViewBgImage(mBtMyself, R.drawable.widgettview_tabbar_more,context);
				AppTool.changeButtonWordColor(mTvMyself, R.color.tabbar_text,context);
				mRlMyself.setBackgroundResource(0);
				break;
			default:
				return;
		}
	}

	/**
	 * The previous tab is reset first. An index outside 0 to 3 leaves no tab highlighted while
	 * TabIndex keeps the old value.
	 */
	public void SetFocusToIndex(int tabIndex) {
		cancalLastFocusTab();

		if(tabIndex == 0){
			TabIndex = 0;
			AppTool.setViewBgImage(mBtOnlineList, R.drawable.widgettview_tabbar_dial_call_sel,context);
			AppTool.changeButtonWordColor(mTvOnlineList, R.color.tabbar_text_sel,context);

		}else if(tabIndex == 1){
			TabIndex = 1;
			AppTool.setViewBgImage(mBtMatch, R.drawable.widgettview_tabbar_contact_sel,context);
			AppTool.changeButtonWordColor(mTvMatch, R.color.tabbar_text_sel,context);

		}else if(tabIndex == 2){
			TabIndex = 2;
			AppTool.setViewBgImage(mBtDiscovery, R.drawable.widgettview_tabbar_money_sel,context);
			AppTool.changeButtonWordColor(mTvDiscovery, R.color.tabbar_text_sel,context);
		}else if(tabIndex == 3){
			TabIndex = 3;
			AppTool.setViewBgImage(mBtMyself, R.drawable.widgettview_tabbar_more_sel,context);
			AppTool.changeButtonWordColor(mTvMyself, R.color.tabbar_text_sel,context);
		}
	}

	public void SetMsgNumber() {
	}
	/**
	 * Called by ChangeListener with the tapped index and null before the switch. A secondary bar
	 * also calls the main bar's copy of this listener.
	 */
	public SimpleCallBack BarOnClickListener = null;

	/**
	 * Returns true only on the main bar, telling ChangeListener to highlight locally. Otherwise it
	 * starts MainTabUI with the index as the "index" extra, or hands the index to the main bar's
	 * listener, and returns false.
	 */
	private boolean SenTabSwitchTab(int index) {
		// 主背景、直接点击响应
		if (MenuBarIsMainBar)
			return true;
		// 主背景未启动则启动、否则交给主背景的导航栏切换栏目
		if (AppSetting.ThisMainTab == null) {
			Intent intent = new Intent();
			intent.setClass(AppSetting.ThisApplication, MainTabUI.class);
			// An activity started from the application context rather than an Activity needs
			// FLAG_ACTIVITY_NEW_TASK.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("index", index);
			AppSetting.ThisApplication.startActivity(intent);
		} else if (AppSetting.ThisMainTab != null
				&& AppSetting.ThisMainTab.getMainMainBar() != null
				&& AppSetting.ThisMainTab.getMainMainBar().BarOnClickListener != null) {
			AppSetting.ThisMainTab.getMainMainBar().BarOnClickListener.callback(
					index, null);

		}

		return false;

	}

	/**
	 * 控制 栏目 可点状态
	 */
	private void initMenuClick() {
		// Tab 2 clears no badge. Tab 3 also writes false straight to AppNewSetting, so it is saved
		// even when the call above returned early or forwarded.
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.equals(mRlOnlineList)) {
					SetTabbuttomBarNewVisibility(AppNewTipType.TarDial, false);
					OnClickChangeListener(0);
				} else if (v.equals(mRlMatch)) {
					SetTabbuttomBarNewVisibility(AppNewTipType.TarContact, false);
					OnClickChangeListener(1);
				} else if (v.equals(mRlDiscovery)) {
					OnClickChangeListener(2);
				} else if (v.equals(mRlMyself)) {
					SetTabbuttomBarNewVisibility(AppNewTipType.TarSetting, false);
					AppNewSetting.setState(AppNewTipType.TarSetting, false);
					OnClickChangeListener(3);
				}

			}
		};

		mRlOnlineList.setOnClickListener(listener);
		mRlMatch.setOnClickListener(listener);
		mRlDiscovery.setOnClickListener(listener);
		mRlMyself.setOnClickListener(listener);
	}

	/*
	 * - 底部 按钮 点击事件
	 */
	boolean OnClickChangeListener(int tag) {
		//主背景上点击当前栏目、返回
		if (TabIndex == tag && MenuBarIsMainBar)
		{

			// Tapping the already selected tab on the main bar does nothing. A secondary bar still
			// goes on, because it must hand off to the main screen.
			return false;
		}
		ChangeListener(tag);
		return true;

	}

	/**
	 * This bar's own listener is called before the switch. On hand-off, NoMainActivity is popped
	 * from ScreenManager and finished before clearActivity(false) runs.
	 */
	private void ChangeListener(int tag) {
		if (BarOnClickListener != null) {
			BarOnClickListener.callback(tag, null);
		}
		if (this.SenTabSwitchTab(tag)) {
			SetFocusToIndex(tag);
		} else {
			// 跳转到MainTabUi 后、关闭独立的activity
			if (NoMainActivity != null) {
				ScreenManager.getScreenManager().popActivity(NoMainActivity);
				NoMainActivity.finish();
			}
			ScreenManager.getScreenManager().clearActivity(false);

		}
	}



}
