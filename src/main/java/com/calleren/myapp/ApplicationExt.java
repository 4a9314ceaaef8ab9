/*
 * Sets up process-wide state when the app starts: it publishes itself through AppSetting and
 * PlatformManager, initializes crash handling, logging, view sizing and the downloader, then
 * registers one receiver for screen, network and app broadcasts. It also owns a repeating
 * keep-alive alarm and a partial wake lock. The alarm is kept in static fields so GetAlterManager
 * and GetAlterPendingIntent can reach it without an instance, and the wake lock is switched
 * through setPowerManger. ExitApp(true) stops the service, cancels both recorded alarms, clears
 * notifications and releases the wake lock before killing the process.
 */
package com.calleren.myapp;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.PowerManager;

import com.downloader.PRDownloader;
import com.platform.codes.PlatformManager;
import com.calleren.myapp.appBase.AppSetting;
import com.calleren.myapp.appUi.view.ViewConfig;
import com.calleren.myapp.platform.BRExt;
import com.calleren.myapp.platform.CallerenService;
import com.calleren.myapp.platform.GloadReceiver;
import com.calleren.myapp.tools.NotificationHelper;
import com.calleren.myapp.tools.lib.AppLogs;
import com.calleren.myapp.tools.lib.CrashHandler;

/**
 * 应用入口
 */
public class ApplicationExt extends Application {
	/**
	 * 保活定时广播的间隔：2 小时
	 */
	private static final long AliveAlarmTimer = 1000 * 60 * 60 * 2;
	/**
	 * Set only by addAiveAlarmForHuawei and left null on other devices; ExitApp cancels this alarm
	 * only when both fields are non-null.
	 */
	private static AlarmManager g_alterManager = null;
	private static PendingIntent g_alterPendingIntent = null;

	/**
	 * GloadReceiver 最近一次设置的定时广播
	 */
	public PendingIntent LastAlarmSender = null;
	/**
	 * Assigned outside this class; ExitApp(true) cancels this alarm only when both it and
	 * LastAlarmSender are set.
	 */
	public AlarmManager LastAlarmManager = null;

	/**
	 * Created on the first setPowerManger(true) and then reused for the life of the process;
	 * guarded by that method's lock.
	 */
	private PowerManager.WakeLock m_wakeLock = null;
	private GloadReceiver m_gloadReceiver = null;

	@Override
	public void onCreate() {
		super.onCreate();
		// The application references are stored before any library is initialized. The debug flag
		// is copied into PlatformManager once here, so a later change to
		// AppSetting.ThisAppRunOnDebug does not reach it.
		AppSetting.ThisApplication = this;
		PlatformManager.getManager().ThisApplication = this;
		PlatformManager.getManager().m_openDebug = AppSetting.ThisAppRunOnDebug;
		CrashHandler.getInstance().init(this);
		AppLogs.InitLogs();
		// AppPreview 在构造时就读屏幕宽度
		ViewConfig.initViewConfig(this);
		PRDownloader.initialize(this);
		registerGloadReceiver();
	}

	/**
	 * 亮屏/灭屏、网络变化和应用自己的定时广播都由 GloadReceiver 处理
	 */
	private void registerGloadReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(BRExt.gLoadReceiverAction);
		m_gloadReceiver = new GloadReceiver();
		// RECEIVER_NOT_EXPORTED keeps other apps from sending to this receiver, while system
		// broadcasts such as screen on/off are still delivered.
		registerReceiver(m_gloadReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
	}

	/**
	 * 保活定时广播的 AlarmManager（没有设置时为 null）
	 */
	public static AlarmManager GetAlterManager() {
		return g_alterManager;
	}

	/**
	 * 保活定时广播的 PendingIntent（没有设置时为 null）
	 */
	public static PendingIntent GetAlterPendingIntent() {
		return g_alterPendingIntent;
	}

	/**
	 * 华为/荣耀机型后台易被清理：同意后台运行后，每 2 小时发一次 506（唤醒检查服务）
	 */
	public void addAiveAlarmForHuawei() {
		// Any other manufacturer returns at once; the comparison ignores case, so an upper-case
		// manufacturer string also matches.
		if (!"huawei".equalsIgnoreCase(Build.MANUFACTURER) && !"honor".equalsIgnoreCase(Build.MANUFACTURER))
			return;
		Intent intent = new Intent(BRExt.gLoadReceiverAction);
		intent.putExtra("nofince", 506);
		// setPackage limits the broadcast to this app's own receivers.
		intent.setPackage(getPackageName());
		BRExt.setIntentAuthentication(intent);
		// Request code 1 with FLAG_UPDATE_CURRENT makes repeated calls reuse one PendingIntent,
		// refreshing its extras instead of creating a second one.
		g_alterPendingIntent = PendingIntent.getBroadcast(this, 1, intent,
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		g_alterManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// The first delivery is one interval from now, then every 1000*60*60*2 = 7,200,000 ms.
		// RTC_WAKEUP wakes the device, and scheduling with an equal PendingIntent replaces the
		// earlier alarm, so calling this twice still leaves one repeating alarm.
		g_alterManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AliveAlarmTimer,
				AliveAlarmTimer, g_alterPendingIntent);
	}

	/**
	 * 保持 CPU 运行（true）或释放（false）
	 */
	public synchronized void setPowerManger(boolean touch) {
		// The lock is not reference-counted, so one false call undoes any number of true calls.
		// acquire() has no timeout, so the CPU stays awake until setPowerManger(false) is called
		// or the process ends.
		if (touch) {
			if (m_wakeLock == null) {
				PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
				m_wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "calleren:gload");
				m_wakeLock.setReferenceCounted(false);
			}
			// The isHeld checks keep a repeated true from acquiring again and a false from
			// releasing a lock that is not held.
			if (!m_wakeLock.isHeld())
				m_wakeLock.acquire();
		} else if (m_wakeLock != null && m_wakeLock.isHeld()) {
			m_wakeLock.release();
		}
	}

	/**
	 * 用户退出应用
	 */
	public void ExitApp() {
		ExitApp(true);
	}

	/**
	 * 退出应用
	 * @param stopService true 用户退出：同时停止后台服务、定时广播和通知；false（崩溃后）只结束进程
	 */
	public void ExitApp(boolean stopService) {
		// 退出过程中的异常不再上报
		CrashHandler.getInstance().IsOkExt = true;
		// Cleanup has to run before killProcess because nothing after that call executes in this
		// process. The alarms are cancelled explicitly because a scheduled alarm outlives the
		// process.
		if (stopService) {
			stopService(new Intent(this, CallerenService.class));
			if (LastAlarmManager != null && LastAlarmSender != null)
				LastAlarmManager.cancel(LastAlarmSender);
			if (g_alterManager != null && g_alterPendingIntent != null)
				g_alterManager.cancel(g_alterPendingIntent);
			NotificationHelper.cancelAll();
			setPowerManger(false);
		}
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
