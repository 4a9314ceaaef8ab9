/*
 * Android service that keeps the SDK's background work running, tied to the rest of the SDK
 * through static fields. startControllerServer records the caller's context and starts the
 * service; onCreate publishes the instance in m_service and onDestroy clears it.
 * checkControllerServer reads those two fields to restart the service when it is gone. On destroy,
 * unless m_serverInit is 2, it resets m_initStatus to 0, pauses the native session and broadcasts
 * alarm event 1005 so AlarmReceiver starts it again.
 */
package com.pelvaren.sdk.api;

import android.content.Context;
import android.content.Intent;

import com.pelvaren.sdk.core.SdkServices;
import com.pelvaren.sdk.natives.OrderTrans;
import com.pelvaren.sdk.work.AppTool;

public final class ControllerService extends SdkServices {

    public static ControllerService m_service;
    
    public static Context getInstance() {
    	// Prefers the context stored by startControllerServer and falls back to the service
    	// itself, so null means neither has happened yet.
    	if (m_context != null) return m_context;
    	
    	return m_service;
    }

    public static void startControllerServer(Context context) {
    	m_context = context;
    	Intent intent = new Intent(context, ControllerService.class);
    	intent.putExtra("state", "start");
    	context.startService(intent);
	}
    
    public static void checkControllerServer(boolean checkExist) {
    	// Without a context from startControllerServer there is nothing to start the service with,
    	// so the check does nothing.
    	if (m_context == null) return;
    	
    	// With checkExist a non-null m_service is enough; otherwise AppTool must also report the
    	// service running before the restart is skipped.
    	if (checkExist) {
	    	if (m_service != null) return;
    	} else {
    		if (m_service != null) {            
	            if (AppTool.CheckServiceOnRunning(m_context, ControllerService.class.getName()))
	            	return;
	        }
    	}
    	
		Intent intent = new Intent(m_context, ControllerService.class);
    	intent.putExtra("state", "start");
		m_context.startService(intent);
    }
    
    public static void distSdkServer(Context context) {
    	disConnectSdkWork();
    }
    
	public static void stopControllerServer(Context context) {
		uninitSdkWork();
		if (context == null) return;
				
    	Intent intent = new Intent(context, ControllerService.class);
    	context.stopService(intent);
	}
	
//----------------------------------------	
	@Override
	public void onCreate() {
		super.onCreate();
		
		m_service = this;
		m_serverInit = 1;
		bindReceiver();
	}
	
    @Override
	public int onStartCommand(Intent intent, int flags, int startId) {
    	startServerInitWork(intent, flags, startId);

        return super.onStartCommand(intent, flags, startId);
    }
    
    @Override
    public void onDestroy() {
    	unBindBreceiver();
    	m_service = null;
    	// A value of 2 skips the session pause and the restart broadcast, so the service stays
    	// down.
    	if (m_serverInit == 2) {    
    		super.onDestroy();
    		return;
    	}
    	
    	m_initStatus = 0; 
    	OrderTrans.OrderOnPause(); //保存会话，等待APP再启动
    	
    	Intent intent = new Intent("com.pelvaren.sdk.api.action.alarm");
		intent.putExtra("eventCode", 1005);
    	sendBroadcast(intent);
    	
        super.onDestroy();
    }
}
