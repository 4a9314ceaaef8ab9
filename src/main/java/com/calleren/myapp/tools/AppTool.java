/*
 * Static helpers that start activities, show the app's standard dialogs and short tips, read
 * device and package details, and switch the main tab screen. Many of them use the shared
 * application object in AppSetting when no context is given, so that object must be set before
 * they run. Each dialog helper builds a DialogSelectDialogs, sets its icon, text and buttons, and
 * then shows it. Several helpers wrap their work in try/catch, so an exception there is logged or
 * dropped instead of reaching the caller. The system-info builder joins Build fields and the
 * current network tag, and on request adds the SDK level, the app version and the channel.
 */
package com.calleren.myapp.tools;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.platform.codes.events.SimpleCallBack;
import com.platform.codes.network.NetState;
import com.calleren.myapp.R;
import com.calleren.myapp.appBase.AppSetting;
import com.calleren.myapp.appBase.LoginUserSession;
import com.calleren.myapp.appBase.ScreenManager;
import com.calleren.myapp.appUi.MainTabUI;
import com.calleren.myapp.tools.SystemEnum.DialogPick;
import com.calleren.myapp.tools.SystemEnum.DialogType;
import com.calleren.myapp.tools.SystemEnum.DialogsIco;
import com.calleren.myapp.tools.lib.AppLogs;
import com.calleren.myapp.widget.dialogs.DialogSelectDialogs;
import com.calleren.myapp.widget.dialogs.DialogSelectDialogs.IDialogsCallBack;
import com.calleren.myapp.widget.dialogs.DialogToast;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Holds no state of its own; every member is static and reads shared state only through
 * AppSetting, NetState and LoginUserSession.
 */
public class AppTool {
	// 检测服务是否已启动
	public static boolean checkServiceIsRunning(Class<?> cls) {

		// Stays false when no application object is set; otherwise it becomes true once any
		// running service's class name equals the full name of cls.
		boolean result = false;
		if (AppSetting.ThisApplication != null) {
			ActivityManager am = (ActivityManager) AppSetting.ThisApplication
					.getSystemService(Context.ACTIVITY_SERVICE);
			// Integer.MAX_VALUE asks for every running service the system will report, not a
			// capped number.
			List<ActivityManager.RunningServiceInfo> infos = am
					.getRunningServices(Integer.MAX_VALUE);
			for (ActivityManager.RunningServiceInfo info : infos) {
				if (cls.getName().equals(info.service.getClassName()))
					result = true;
			}
		}

		return result;

	}

	// 转发指定Activity
	public static void forwardTarget(Context context, Class<?> cls) {
		// -1 means no flags, because the three-argument form only applies a flag above zero.
		forwardTarget(context, cls, -1);
	}

	public static void forwardTarget(Context context, Class<?> cls, int flag) {
		Intent intent = new Intent();
		// A null context falls back to the application object, both for building the intent and
		// for starting it.
		intent.setClass(context == null ? AppSetting.ThisApplication : context,
				cls);
		// setFlags replaces the intent's flags rather than adding to them, so a positive flag
		// overwrites any flags already set.
		if (flag > 0) {
			intent.setFlags(flag);
		}
		(context == null ? AppSetting.ThisApplication : context)
				.startActivity(intent);
	}

	// 转发指定Activity
	public static void forwardTarget(Context context, Class<?> cls,
			Intent intent) {
		forwardTarget(context, cls, intent, -1);
	}

	public static void forwardTarget(Context context, Class<?> cls,
			Intent intent, int flag) {
		// The caller's own intent is reused, so its extras and action are kept while its target
		// class is set to cls.
		intent.setClass(context == null ? AppSetting.ThisApplication : context,
				cls);
		if (flag > 0) {
			intent.setFlags(flag);
		}
		(context == null ? AppSetting.ThisApplication : context)
				.startActivity(intent);
	}

	/**
	 * Offers to open the wireless settings screen. Only the ok pick does anything; cancel just
	 * closes the dialog. The dialog is shown before it is returned.
	 */
	public static DialogSelectDialogs ShowNetMissToSetting(final Context context) {
		DialogSelectDialogs dia = new DialogSelectDialogs(context);
		dia.setDialogIco(DialogsIco.Logo);
		dia.setTitle(R.string.diao_title_string);
		dia.setMessage(R.string.http_setting_no_open);

		// 首先配置按钮
		dia.setButtonProperty(DialogType.ok_cancel,
				new IDialogsCallBack() {
					@Override
					public void EventActivated(DialogPick pickTarget,
							DialogSelectDialogs dialog, Object tag,
							Object senderTag) {
						if (DialogPick.ok.equals(pickTarget)) {
							// 打开设置
							Intent wifiSettingsIntent = new Intent(
									Settings.ACTION_WIRELESS_SETTINGS);
							context.startActivity(wifiSettingsIntent);
						}
					}
				}

		);

		// 配置按钮的显示名
		dia.setButtonText(
				Function.GetResourcesString(R.string.dialog_setting),
				Function.GetResourcesString(R.string.dialog_cancel));

		dia.show();
		return dia;
	}

	/**
	 * An Activity argument binds to this overload rather than to the Context form, so such callers
	 * get the result-tracking version with no callback.
	 */
	public static DialogSelectDialogs ShowNetMissToSetting(final Activity context) {
		return ShowNetMissToSetting(context, null, 0);
	}

	/**
	 * When fastCallBack is given, it hears every way the dialog can end: both buttons pass
	 * CallBackResult with the pick, and a back press or outside cancel passes DialogPick.cancel.
	 */
	public static DialogSelectDialogs ShowNetMissToSetting(final Activity context,
																						 final SimpleCallBack fastCallBack, final int CallBackResult) {
		DialogSelectDialogs dia = new DialogSelectDialogs(context);
		dia.setDialogIco(DialogsIco.Logo);
		dia.setTitle(R.string.diao_title_string);
		dia.setMessage(R.string.http_setting_no_open);

		// 首先配置按钮
		dia.setButtonProperty(DialogType.ok_cancel,
				new IDialogsCallBack() {
					@Override
					public void EventActivated(DialogPick pickTarget,
																			DialogSelectDialogs dialog, Object tag,
																			Object senderTag) {
						// 打开设置
						if (DialogPick.ok.equals(pickTarget)) {
							Intent wifiSettingsIntent = new Intent(
									Settings.ACTION_WIRELESS_SETTINGS);
							// Request code 0 makes this activity's onActivityResult run with code
							// 0 when the user returns from the settings screen.
							context.startActivityForResult(wifiSettingsIntent, 0);
						// The callback fires only after the settings screen has been launched,
						// with the ok pick.
						if (fastCallBack != null) {
							fastCallBack.callback(CallBackResult,
									pickTarget);
                        }
					} else if (fastCallBack != null) {
						fastCallBack
								.callback(CallBackResult,
										pickTarget);
							}
						}
					}

		);
		// A cancel does not go through the button callback, so this listener reports it; with no
		// callback, no listener is set.
		if (fastCallBack != null) {
			dia.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					fastCallBack.callback(
							CallBackResult,
							DialogPick.cancel);
				}
			});
		}
		// 配置按钮的显示名

		dia.setButtonText(
				Function.GetResourcesString(R.string.dialog_setting),
				Function.GetResourcesString(R.string.dialog_cancel));

		dia.show();
		return dia;
	}

	public static void ShowNetStable() {

	}

	/**
	 * Titled dialog with a single ok button that can also be cancelled; any exception from
	 * building or showing it is dropped without a log.
	 */
	public static void showErrorMsg(Context context, String msg) {
		try {
			DialogSelectDialogs dia = new DialogSelectDialogs(context);

			dia.setTitle(R.string.diao_title_string);
			dia.setMessage(msg);
			dia.setCancelable(true);
			dia.setButtonProperty(DialogType.ok, null);
			dia.show();
		} catch (Exception e) {

		}
	}

	/**
	 * Loads the animation resource, attaches it to the view and makes the view visible. If loading
	 * fails, the exception is logged, null is returned and the view's visibility is left
	 * unchanged.
	 */
	public static Animation AnimationSetting(Context context, View view,
			int resouces) {
		try {
			Animation animat = AnimationUtils.loadAnimation(context, resouces);
			view.setAnimation(animat);
			view.setVisibility(View.VISIBLE);
			return animat;
		} catch (Exception ex) {
			AppLogs.PrintException(ex);
		}
		return null;

	}

	public static void setViewBgImage(View view, int imgResources,
			Context context) {
		view.setBackgroundResource(imgResources);
	}

	/**
	 * ivButton must be a TextView or a subclass of it, or the cast throws ClassCastException.
	 */
	public static void changeButtonWordColor(View ivButton, int colorRid,
			Context context) {
		((TextView) ivButton).setTextColor(context.getResources().getColor(
				colorRid));
	}

	/**
	 * Same pattern as showErrorMsg but with no title, and exceptions are logged instead of
	 * dropped.
	 */
	public static void ShowActivityNotSupper(Context context) {
		try {
			DialogSelectDialogs dia = new DialogSelectDialogs(context);
			dia.setMessage(R.string.doesnot_support_function);
			dia.setCancelable(true);
			dia.setButtonProperty(DialogType.ok, null);
			dia.show();
		} catch (Exception ex) {
			AppLogs.PrintException(ex);
		}
	}

	/**
	 * Same as ShowActivityNotSupper, with the unsupported-version message.
	 */
	public static void ShowVersionNotSupper(Context context) {
		try {
			DialogSelectDialogs dia = new DialogSelectDialogs(context);
			dia.setMessage(R.string.doesnot_support_version);
			dia.setCancelable(true);
			dia.setButtonProperty(DialogType.ok, null);
			dia.show();
		} catch (Exception ex) {
			AppLogs.PrintException(ex);
		}
	}

	/**
	 * Reads a public static field of Build by name, for example "MANUFACTURER"; for a static
	 * field, the object passed to get is ignored. A missing field, a value that isn't a String or
	 * any other failure returns null.
	 */
	public static String getBuildProperties(String key) {
		try {
			Class<?> localClass = Class.forName("android.os.Build");
			Field localField = localClass.getField(key);
			return (String) localField.get(localClass);
		} catch (Exception e) {
			return null;
		}

	}

	public static StringBuilder GetSystemInfo() {
		return GetSystemInfo(false);
	}

	/**
	 * Example with isFull false and no network tag: "-c:M;-p:P;-m:Mo;-b:B;-id:I;-n:no". isFull
	 * adds the SDK, release, version code and channel, and the client and channel parts each start
	 * on a new line.
	 */
	public static StringBuilder GetSystemInfo(boolean isFull) {
		StringBuilder userId = new StringBuilder();
		userId.append("-c:");
		try {
			// A null from getBuildProperties is written as the text "null", because StringBuilder
			// appends a null String that way.
			userId.append(getBuildProperties("MANUFACTURER"));
		} catch (Exception lex) {

		}
		userId.append(";-p:");
		try {
			userId.append(Build.PRODUCT);
		} catch (Exception lex) {

		}
		userId.append(";-m:");
		try {
			userId.append(Build.MODEL);
		} catch (Exception lex) {

		}
		userId.append(";-b:");
		try {
			userId.append(Build.BOARD);
		} catch (Exception lex) {

		}
		userId.append(";-id:");
		try {
			userId.append(Build.ID);
		} catch (Exception lex) {

		}
		userId.append(";-n:").append(
				NetState.PhoneCurrentNetTag == null ? "no"
						: NetState.PhoneCurrentNetTag);
		if (isFull) {
			userId.append("\n;-sdk:").append(Build.VERSION.SDK)
					.append(";-sdkname:").append(Build.VERSION.RELEASE)
					.append("\n;-client:").append(getVersionCode())
					.append("\n;-channel:")
					.append(LoginUserSession.getAppChannelId());
		}
		return userId;
	}

	public static void GotoMainTabIndex(int index) {
		AppTool.GotoMainTabIndex(AppSetting.ThisApplication, index);
	}

	/**
	 * With no main tab alive, this starts MainTabUI in a new task and puts the index in the
	 * "index" extra. Otherwise it asks the live tab bar's click listener to switch tabs, and does
	 * nothing if the bar or its listener is null.
	 */
	public static void GotoMainTabIndex(Context context, int index) {
		if (AppSetting.ThisMainTab == null) {
			// 重新进入
			Intent intent = new Intent();
			intent.setClass(context, MainTabUI.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("index", index);
			context.startActivity(intent);
		} else if (AppSetting.ThisMainTab != null
				&& AppSetting.ThisMainTab.getMainMainBar() != null
				&& AppSetting.ThisMainTab.getMainMainBar().BarOnClickListener != null) {
			AppSetting.ThisMainTab.getMainMainBar().BarOnClickListener
					.callback(index, null);
		}
		// Runs after either branch, including when no tab switch happened.
		ScreenManager.getScreenManager().clearActivity(false, false);
	}

	/**
	 * Null text is shown as "-"; exceptions are dropped.
	 */
	public static void showTip(Context context, String showText) {
		try {
			String messsage = showText;
			if (messsage == null) {
				messsage = "-";
			}
			DialogToast dia = new DialogToast(context, false);
			dia.SetShowText(messsage);
			dia.Show();
		} catch (Exception ex) {

		}
	}

	/**
	 * A rid of zero or below shows an empty tip and skips the string lookup.
	 */
	public static void showTip(Context context, int rid) {
		try {
			DialogToast dia = new DialogToast(context, true);
			if (rid>0) {
				String messsage = Function.GetResourcesString(rid);
				dia.SetShowText(messsage);
			}else{
				dia.SetShowText("");
			}
			dia.Show();
		} catch (Exception ex) {

		}
	}

	/**
	 * Returns the empty string when package info can't be read, for example when the application
	 * object isn't set yet and the call throws.
	 */
	public static String getVersionName() {
		String versionName="";
		try {
			PackageInfo pi = AppSetting.ThisApplication.getPackageManager().getPackageInfo(AppSetting.ThisApplication.getPackageName(), 0);
			versionName=pi.versionName;
		}catch (Exception x){

		}
		return versionName;
	}

	/**
	 * Returns 0 on any failure, matching getVersionName's empty result.
	 */
	public static int getVersionCode() {
		int versionCode =0;
		try {
			PackageInfo pi = AppSetting.ThisApplication.getPackageManager().getPackageInfo(AppSetting.ThisApplication.getPackageName(), 0);
			versionCode=pi.versionCode;
		}catch (Exception x){

		}
		return versionCode;
	}
}
