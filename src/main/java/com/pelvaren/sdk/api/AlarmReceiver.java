/*
 * Handles the SDK's own alarm broadcasts and dispatches on the integer eventCode extra. Event 1004
 * sends a keep-alive, then either schedules the next alert or falls back to re-authentication.
 * Event 1005 restarts the controller service unless the session is logged out. Event 1006 retries
 * the connection when the session is neither logged in nor logging in. ControllerService.onDestroy
 * sends the 1005 broadcast, so this receiver is what brings the service back.
 */
package com.pelvaren.sdk.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvaren.sdk.link.ClientManager;
import com.pelvaren.sdk.work.AppAlarmManager;
import com.pelvaren.sdk.work.AppPowerManager;
import com.pelvaren.sdk.work.LogInfoSwitch;
import com.pelvaren.sdk.work.SdkSessionUtil;

public final class AlarmReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Any other action is ignored, so only intents built with this exact action reach the
		// switch.
		if (!"com.pelvaren.sdk.api.action.alarm".equals(intent.getAction()))
			return;
		
		switch (intent.getIntExtra("eventCode", 0)) {
		
		case 1004: //心跳保活
			LogInfoSwitch.printWarn(12);
			if (!AppPowerManager.getInstance().m_screenState) {
				AppPowerManager.getInstance().setPowerManger(true);
			}
			//1, 发送失败触发重认证， 2，线程异常触发重认证
			if (!ClientManager.getInstance().sendKeepAlive()) {
				if (!SdkSessionUtil.checkLoginIng() && !SdkSessionUtil.checkLoginOut()) {
					LogInfoSwitch.write(17);
					// When keepAliveException returns true the method exits here, and
					// setPowerManger(false) below is not called.
					if (ClientManager.getInstance().keepAliveException(false))
						return;
				}
			} else {
				AppAlarmManager.createAlert(1);
			}
			AppPowerManager.getInstance().setPowerManger(false);
			break;
			
		case 1005:
			if (!SdkSessionUtil.checkLoginOut()) { 
				ControllerService.checkControllerServer(true);//判断服务存在，不存在，与初始化, 用于护卫服务
				AppAlarmManager.createAlert(2);
			}
			break;
			
		case 1006: //重连
			// Retrying is skipped after a forced kick-off, during a login in progress, or while
			// already logged in.
			if (!SdkSessionUtil.getKickOffState() &&  //强制下线, 必须用户操作
				!SdkSessionUtil.checkLoginIng() && !SdkSessionUtil.checkLogin() && SdkSessionUtil.checkLogin(true)) {
				if (!AppPowerManager.getInstance().m_screenState)
					AppPowerManager.getInstance().setPowerManger(true);
				
				LogInfoSwitch.write(18);
				//1, 发送失败触发重认证， 2，线程异常触发重认证
				if (ClientManager.getInstance().keepAliveException(false))
					return;
				
				AppPowerManager.getInstance().setPowerManger(false);
			}
			break;

		default:
			break;
		}
	}

}
