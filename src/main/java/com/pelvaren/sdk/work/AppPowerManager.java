/*
 * Singleton that acquires and releases a partial wake lock, which keeps the CPU running, and holds
 * the screen-state flag that AppAlarmManager reads to pick the keep-alive interval.
 */
package com.pelvaren.sdk.work;

import android.app.PendingIntent;
import android.content.Context;
import android.os.PowerManager;

import com.pelvaren.sdk.api.ULSService;

public class AppPowerManager {
	
	public static AppPowerManager g_instance = null;
	
	public AppPowerManager()
	{
		m_screenState = true;
		MyWakeLock = null;
		IsPowerWakeLock = false;
		PowerMangerCode = 0;
	}
	
	public PendingIntent m_serverKeepAliveIntent = null;
	
	public boolean m_screenState;//屏幕状态 true : 亮屏 ; false : 其他状态
	
	static public synchronized AppPowerManager getInstance()
	{
		if(g_instance == null)
		{
			g_instance = new AppPowerManager();
		}
		return g_instance;
	}
	
	public static PowerManager getManager()
	{
		// Does not check for a null context; setPowerManger checks it before calling.
		return (PowerManager) ULSService.getApplicationContext().getSystemService(Context.POWER_SERVICE);
	}	
	
	public PowerManager.WakeLock MyWakeLock = null;		// 创建电源锁
	public Boolean IsPowerWakeLock = false;				// 是否已经创建了锁
	
	/**
	 * 0 means never locked, 1 means the lock is held, 2 means it was released.
	 */
	public int PowerMangerCode = 0;
	/**
	 * 创建锁与释放锁
	 * @param bolIsWakeLock 是否为创建锁的调用
	 */
	public void setPowerManger(boolean bolIsWakeLock)
	{
		Context context = ULSService.getApplicationContext();
		if(context == null)
			return;
		if(bolIsWakeLock)
		{
			// Guarding on code 1 stops a second acquire from creating another lock, and release
			// acts only while the code is 1.
			if(PowerMangerCode != 1)
			{
				LogInfoSwitch.write(30);
				MyWakeLock = getManager().newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, context.getPackageName());
				MyWakeLock.acquire();
				PowerMangerCode = 1;
				IsPowerWakeLock = true;
			}
		}
		else
		{
			if(PowerMangerCode == 1)
			{
				LogInfoSwitch.write(31);
				if(MyWakeLock != null)
				{
					MyWakeLock.release();
					PowerMangerCode = 2;
					MyWakeLock = null;
				}
				IsPowerWakeLock = false;
			}
		}
	}
}
