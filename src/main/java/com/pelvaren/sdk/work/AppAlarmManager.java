/*
 * Schedules wake-up alarms that broadcast ActionMethod.AlarmAction with an event code extra, one
 * kind each for the client link keep-alive, the server keep-alive and a login retry. A lazily
 * created singleton keeps the pending intents of the two keep-alive alarms so that a later call
 * can cancel them, along with the time the link keep-alive is due. createAlert cancels the earlier
 * alarm of the same kind before it sets a new one. switchKeepAlive reads session state to choose a
 * one-second link keep-alive, a normal-interval one, or none.
 */
package com.pelvaren.sdk.work;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.pelvaren.sdk.api.ULSService;

public class AppAlarmManager {
	public AppAlarmManager()
	{
		m_clientLinkKeepAliveIntent = null;
		m_serverKeepAliveIntent = null;
		m_lastKeepAlive = 0;
	}
	
	public PendingIntent m_clientLinkKeepAliveIntent;
	public PendingIntent m_serverKeepAliveIntent;
	/**
	 * Trigger time in ms of the last scheduled link keep-alive; 0 means none, so the next one is
	 * set a full interval ahead.
	 */
	public long m_lastKeepAlive;
	
	public static AppAlarmManager g_instance = null;
	/**
	 * The static helpers read g_instance directly, so cancelAlert(int) does nothing until this has
	 * run once.
	 */
	public static synchronized AppAlarmManager getInstance()
	{
		if(g_instance == null)
		{
			g_instance = new AppAlarmManager();
		}
		return g_instance;
	}
	
	/**
	 * Returns null while the application context is unavailable; callers check for it.
	 */
	public static AlarmManager getManager()
	{
		if(ULSService.getApplicationContext() == null)
			return	null;
		return (AlarmManager) ULSService.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
	}	
	
	public static final int Type_LinkKeepAlive = 1;
	public static final int Type_serverKeepAlive = 2;
	public static final int Type_tryLogin = 3;
	public static final int Type_LinkKeepAliveRun = 4;
	
	/**
	 * Only the two keep-alive kinds keep an intent here; login-retry alarms are not stored and
	 * cannot be cancelled by type. Each field is set to null after cancelling, so a repeated call
	 * is a no-op.
	 */
	public static void cancelAlert(int type)
	{
		if(g_instance == null)
			return;
		if(type == Type_LinkKeepAlive && g_instance.m_clientLinkKeepAliveIntent != null)
		{
			cancelAlert(g_instance.m_clientLinkKeepAliveIntent);
			g_instance.m_clientLinkKeepAliveIntent = null;
		}
		else if(type == Type_serverKeepAlive && g_instance.m_serverKeepAliveIntent != null)
		{
			cancelAlert(g_instance.m_serverKeepAliveIntent);
			g_instance.m_serverKeepAliveIntent = null;
		}
	}
	
	public static void cancelAlert(PendingIntent intent)
	{
		if(intent == null)
			return;
		AlarmManager manager = getManager();
		try
		{
			if(manager  != null)
			{
				manager.cancel(intent);
				// Cancelling the PendingIntent as well stops it from being fired later; this also
				// happens when no AlarmManager is available.
				intent.cancel();
			}
			else
			{
				intent.cancel();
			}
		}
		catch(Exception e)
		{
			LogInfoSwitch.printException(e);
		}
	}

	public static void createAlert(int type)
	{
		// LinkKeepAliveRun shares the link keep-alive slot, so either one replaces the other. A
		// login retry resets m_lastKeepAlive, which puts the next link keep-alive a full interval
		// out.
		if(type == Type_LinkKeepAlive || type == Type_LinkKeepAliveRun)
		{
			cancelAlert(Type_LinkKeepAlive);
		}
		else if(type == Type_serverKeepAlive)
		{
			cancelAlert(Type_serverKeepAlive);
		}
		else if(type == Type_tryLogin)
		{
			getInstance().m_lastKeepAlive = 0;
		}
		
		AlarmManager manager = getManager();
		if(manager  != null)
		{
			Context context = ULSService.getApplicationContext();
			if(context == null)
				return;
			try
			{
				Intent intent = new Intent(ActionMethod.AlarmAction);
				long start = 0;
				PendingIntent alarmIntent = null;
				if(type == Type_serverKeepAlive)
				{// 服务器连接保持存活 --
					intent.putExtra(ActionMethod.BroadcastEvengTag, 1005);
					// The fixed request code together with FLAG_CANCEL_CURRENT replaces any
					// pending intent already made for that code.
					alarmIntent =  PendingIntent.getBroadcast(context, 1005, intent, PendingIntent.FLAG_CANCEL_CURRENT);
					getInstance().m_serverKeepAliveIntent = alarmIntent;
					start = System.currentTimeMillis() + ActionMethod.ControllerServerKeepTime;
				}
				else if(type == Type_LinkKeepAlive || type == Type_LinkKeepAliveRun)
				{// 客户端与服务器保持长连接 --
					LogInfoSwitch.write(8);
					intent.putExtra(ActionMethod.BroadcastEvengTag, 1004);
					intent.addFlags(0x01000000);
					alarmIntent =  PendingIntent.getBroadcast(context, 1004, intent, PendingIntent.FLAG_CANCEL_CURRENT);
					getInstance().m_clientLinkKeepAliveIntent = alarmIntent;
					if(type == Type_LinkKeepAliveRun)
					{
						start = System.currentTimeMillis() + 1000;
						LogInfoSwitch.write(41);
					}
					else
					{
						// 45000 ms while the screen is off, and 30000 ms when AppPowerManager
						// reports it is on.
						long keeptime = ActionMethod.TCPKeepAliveTimeBehind;
						if(AppPowerManager.getInstance().m_screenState)
						{
							keeptime = ActionMethod.TCPKeepAliveTimeBefore;
						}
						if(getInstance().m_lastKeepAlive == 0)
						{
							start = System.currentTimeMillis() + keeptime;
						}
						else
						{
							long now = System.currentTimeMillis();
							if(now - getInstance().m_lastKeepAlive > 0)
							{
								// This gives last trigger + keeptime. With keeptime 30000: last
								// trigger 10000 ms ago gives now+20000; 25000 ago gives now+5000,
								// which is under 8000 and becomes now+22000; 40000 ago gives a
								// past time, which also becomes now+22000.
								start = now + keeptime - (now - getInstance().m_lastKeepAlive);
								if(start - now > keeptime)
									start = System.currentTimeMillis() + keeptime;
								if(start - now < ActionMethod.TryLoginAlertTime)
								{
									start = System.currentTimeMillis() + keeptime - ActionMethod.TryLoginAlertTime;
								}
							}
							else
							{
								LogInfoSwitch.write(9, getInstance().m_lastKeepAlive);
								// The last trigger is still now or ahead, so it is reused and a
								// repeated call does not push the alarm further out.
								start = getInstance().m_lastKeepAlive;
							}
						}
					}
					// Stored so the next call measures from this trigger.
					getInstance().m_lastKeepAlive = start;
				}
				else if(type == Type_tryLogin)
				{// 尝试登录定时器 --
					LogInfoSwitch.write(10, ActionMethod.TryLoginAlertTime);
					intent.putExtra(ActionMethod.BroadcastEvengTag, 1006);
					alarmIntent =  PendingIntent.getBroadcast(context, 1006, intent, PendingIntent.FLAG_CANCEL_CURRENT);
					start = System.currentTimeMillis() + ActionMethod.TryLoginAlertTime;
			    }
				// start stays 0 for an unknown type, so no alarm is set.
				if(start > 0)
				{
					manager.set(AlarmManager.RTC_WAKEUP, start, alarmIntent);
				}
			}
			catch(Exception e)
			{
				LogInfoSwitch.printException(e);
			}
		}
	}
	
	/**
	 * 切换保持状态
	 */
	public static void switchKeepAlive()
	{
		LogInfoSwitch.write(32, SdkSessionUtil.getKickOffState());
		// An alarm is kept only while the session is not kicked off and no login is in progress.
		// When checkTryLoginCountMax(false) is true it fires in one second, otherwise after the
		// normal interval.
		if(!SdkSessionUtil.getKickOffState() && !SdkSessionUtil.checkLoginIng())
		{
			if(SdkSessionUtil.checkTryLoginCountMax(false))
			{
				AppAlarmManager.createAlert(AppAlarmManager.Type_LinkKeepAliveRun);
			}
			else
			{
				AppAlarmManager.createAlert(AppAlarmManager.Type_LinkKeepAlive);
			}
		}
		else
		{
			AppAlarmManager.cancelAlert(AppAlarmManager.Type_LinkKeepAlive);
		}
	}
}
