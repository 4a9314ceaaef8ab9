package com.calleren.myapp.platform;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.SystemClock;

import com.platform.codes.events.EventArges;
import com.platform.codes.libs.StringUtil;
import com.platform.codes.network.NetState;
import com.calleren.myapp.ApplicationExt;
import com.calleren.myapp.appBase.AppData;
import com.calleren.myapp.appBase.AppSetting;
import com.calleren.myapp.appBase.AppUserData;
import com.calleren.myapp.appBase.LoginUserSession;
import com.calleren.myapp.appDb.DB_MyUsers;
import com.calleren.myapp.appNetwork.server.MoneyServerHelper;
import com.calleren.myapp.tools.AppTool;
import com.calleren.myapp.tools.PackageUtil;

/**
 * Drives the background service from system and in-app broadcasts. On screen-off it arms an alarm
 * whose broadcasts come back here with nofince 506 or 508. These alternate between a 30-second
 * window, in which the service is checked, and a two-hour pause, with PowerTouch toggling the
 * application's power setting around them. Screen-on cancels that cycle. Connectivity changes and
 * screen-on send a 509 broadcast back here, which starts the service and may spawn a thread
 * waiting for it. A 519 broadcast fetches the balance on a worker thread and reports it to the
 * recharge action.
 */
public class GloadReceiver extends BRExt {
	
	/**
	 * 1000 * 60 * 60 * 2 = 7,200,000 ms.
	 */
	private static final long LockPowerAlterTimer = (1000 * 60 * 60 * 2);
	/**
	 * 30秒 休眠
	 */
	private static final long LockPowerTimer = (1000 * 30);
	/**
	 * Receiver
	 * @param context context
	 * @param intent intent
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if(gLoadReceiverAction.equals(intent.getAction())){
			int fince = intent.getIntExtra("nofince", -1);
			// 506 opens the window: power on, arm a 508 alarm 30 s out, then check the service; on
			// failure it falls back to the two-hour 506 alarm and releases power.
			if(fince == 506){//服务运行时间
				PowerTouch(true);
				try{
					AlartManagerAlt(508,LockPowerTimer);
					checkYLService(context);
				}catch(Exception e){
					AlartManagerAlt(506,LockPowerAlterTimer);
					PowerTouch(false);
				}
			}else if(fince == 508){//服务关闭时间
				// 508 closes the window: the next 506 is set two hours away, so the cycle repeats
				// until screen-on cancels it.
				AlartManagerAlt(506,LockPowerAlterTimer);
				PowerTouch(false);
			}else{
				// Only codes 506 and 508 skip this check; any other code is dropped unless the
				// attest extra matches.
				if(!CheckBroadcastAuthentication(intent))return;
				if(fince == 509){
					startYLService(context, intent);
				}else if(fince == 519){
					// Both extras default to false when absent.
					updateBalanceInfo(intent.getBooleanExtra("cache",false),intent.getBooleanExtra("wait",false));
				}
			}
		}else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())){
			checkYLService(context);
		}else if(Intent.ACTION_SCREEN_OFF.equals(intent.getAction())){
			//关闭
			AppSetting.g_app_ScreenOff = true;
			// Power is held only while the two-hour alarm is set, then released.
			PowerTouch(true);
			AlartManagerAlt(506,LockPowerAlterTimer);
			PowerTouch(false);
		}else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
			//打开
			AppSetting.g_app_ScreenOff = false;
			// Screen-on stops the alarm cycle, releases power and rechecks the service.
			CancelAlert();
			PowerTouch(false);
			checkYLService(context);
		}
	}
	public static Object NetChangeCallLock = false;

	/**
	 * checkYLService sends its start broadcast only when this is 0 or 3.
	 */
	public static int IsBootRunAppModel = 0;

	protected void checkYLService(Context context){
		// Runs before the mode check, so NetState is notified even when the start is suppressed.
		NetState.netWorkChange();
		if(IsBootRunAppModel !=3 && IsBootRunAppModel !=0 ){
			return;
		}
		Intent intent = new Intent(gLoadReceiverAction);
		intent.putExtra("nofince", 509);//启动服务
		SendBroadcast(context, intent);
	}
	private void PowerTouch(Boolean touch){
		AppSetting.ThisApplication.setPowerManger(touch);
	}
	/**
	 * 取消定时广播
	 */
	protected void CancelAlert(){
		// Returns early unless the application exposes both an alarm manager and a pending intent.
		if(ApplicationExt.GetAlterManager() == null || ApplicationExt.GetAlterPendingIntent() == null)return;
		ApplicationExt.GetAlterManager().cancel(ApplicationExt.GetAlterPendingIntent());
		if(AppSetting.ThisApplication != null){
			AppSetting.ThisApplication.LastAlarmSender.cancel();
			AppSetting.ThisApplication.LastAlarmSender = null;
		}
	}
	/**
	 * 设置定时广播
	 * @param noticecode 广播代码
	 * @param atime 延迟时间
	 */
	protected void AlartManagerAlt(int noticecode,long atime){
		// Clears any earlier alarm; FLAG_CANCEL_CURRENT also replaces a pending intent for the
		// same action, so the new code supersedes the old.
		CancelAlert();
		Intent intent = new Intent(gLoadReceiverAction);
		intent.putExtra("nofince", noticecode);
		setIntentAuthentication(intent);
		if(AppSetting.ThisApplication != null){
			intent.setPackage(AppSetting.ThisApplication.getPackageName());
			AppSetting.ThisApplication.LastAlarmSender = PendingIntent.getBroadcast(AppSetting.ThisApplication, 0, intent,
					PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_CANCEL_CURRENT);
			// For 506 this is 7,200,000 ms from now, for 508 it is 30,000 ms; RTC_WAKEUP wakes the
			// device at that wall-clock time.
			long firstime=System.currentTimeMillis()+ atime;
			// The alarm manager is looked up once and cached on the application.
			if(AppSetting.ThisApplication.LastAlarmManager == null) AppSetting.ThisApplication.LastAlarmManager = (AlarmManager)AppSetting.ThisApplication.getSystemService(Context.ALARM_SERVICE);
			AppSetting.ThisApplication.LastAlarmManager.set(AlarmManager.RTC_WAKEUP, firstime, AppSetting.ThisApplication.LastAlarmSender);
		}
	}
	
	static Object startYLServiceLock = (Boolean)false;
	private void startYLService(Context context,Intent intent){
		// check_server defaults to true; false starts the service only and skips the wait thread.
		boolean checkServer = intent.getBooleanExtra("check_server", true);
    	if(!AppTool.checkServiceIsRunning(CallerenService.class)){
			// Under channel 201805 the service starts only when AppData.getAgreeToBackend() is 1;
			// other channels skip that condition.
			if(LoginUserSession.getAppChannelId() != 201805 || AppData.getAgreeToBackend() == 1){
				Intent server = new Intent(context,CallerenService.class);
				// From API level 31 the service is started only while the app is in the
				// foreground, and a refusal is ignored; lower levels start it directly.
				if(Build.VERSION.SDK_INT >= 31){
					if(PackageUtil.isAppInForeground(AppSetting.ThisApplication.getApplicationContext())){
						try {
							context.startForegroundService(server);
						} catch (Exception e) {
						}
					}
				}else{
					context.startForegroundService(server);
				}
			}
		}
    	if(!checkServer){
    		return;
    	}
        // Test and set under the lock, so one caller passes and later callers return until the
        // thread clears the flag.
        synchronized (startYLServiceLock) {
        	if((Boolean)startYLServiceLock)return;
        	else startYLServiceLock = true;
		}
        // ServerModel 1 or 2 skips the wait and clears the flag at once.
        if(CallerenService.ServerModel == 1 || CallerenService.ServerModel == 2){
        	startYLServiceLock = false;
        	return;
        }
		Thread checkServerCntThread = new Thread("ar_cs"){
			public void run() {
				try {
					// Exceptions are ignored, so the flag is cleared after the wait either way.
					CallerenService.waitingServerRunCheck(0);
				} catch (Exception e) {
				}
				startYLServiceLock = false;
			}
		};
		checkServerCntThread.setPriority(Thread.MIN_PRIORITY);
		checkServerCntThread.start();
    }
	/**
	 * 更新余额
	 * 
	 */
	private void updateBalanceInfo(final boolean getCache,final boolean wait){
		Thread calluimonitorThread = new Thread(){
			@Override
			public void run() {
				// Waits 1000 ms when wait is set, otherwise 100 ms, before querying.
				SystemClock.sleep(wait ? 1000 : 100);
				EventArges eventArges = MoneyServerHelper.getBalance();
				Intent intent = new Intent(gRechargeAction);
				intent.putExtra("nofince", 506);
				// The sender carries success as a Boolean, and the event argument carries the
				// balance string that StringUtil converts.
				if((Boolean)eventArges.getSender()){
					intent.putExtra("status", true);
					intent.putExtra("money", StringUtil.StringToFloatDigitsString((String)eventArges.getEventAges(),0F,2));
				}else{
					// On failure, a missing connection records try_get_money; the cached
					// DB_MyUsers balance is then reported if getCache is set, otherwise status is
					// false.
					if(!NetState.CheckNetConnection()){
						AppUserData.setBooleanData("try_get_money", true);
					}
					if(getCache){
						intent.putExtra("status", true);
						intent.putExtra("money", DB_MyUsers.getBalance(1));
					}else{
						intent.putExtra("status", false);
					}
				}
				SendBroadcast(AppSetting.ThisApplication, intent);
			}
        };
		// Priority 4 is one step below Thread.NORM_PRIORITY (5).
		calluimonitorThread.setPriority(4);
		if(AppSetting.ThisAppRunOnDebug){
			calluimonitorThread.setName("getinfo");
		}
		calluimonitorThread.start();
		
	}
}
