/*
 * Builds and caches device identifiers, and tracks the phone's call state. GetImei and GetImsi
 * first read SdkDataCache and, when it holds nothing, derive a value and store it there. DeviceId
 * hashes GetImei's result together with the Android ID, Wi-Fi MAC and serial number. Once set, the
 * static fields are returned by later calls without reading the sources again. Call-state tracking
 * is per instance: getCallState returns -1 until InitialItelephony has run, and again after
 * UnInitialItelephony.
 */
package com.pelvaren.sdk.lib;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.pelvaren.sdk.net.NetState;
import com.pelvaren.sdk.work.LogInfoSwitch;
import com.pelvaren.sdk.work.SdkDataCache;

import java.lang.reflect.Method;
import java.util.UUID;

public class Phone {
	public static String Imei;
	public static String Imsi;
	public static String appDeviceId;
	/**
	 * Null or empty parts are skipped, so the hash input depends on what the device exposes; the
	 * MyCrpty.MD5 result is kept in appDeviceId.
	 */
	public static String DeviceId(Context context){
		if(appDeviceId!=null){
			return appDeviceId;
		}
		String deviceid = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        String id= GetImei(context);
        if(deviceid!=null)
        {
        	id=id + deviceid;
        }
        String macid=NetState.GetWifiMac();
        if(!StringUtil.StringEmpty(macid)){
        	id=id + macid;
        }
        String sn = getDeviceSerialno();
        if(StringUtil.StringEmpty(sn)==false){
        	id=id + sn;
        }
        id=MyCrpty.MD5(id);
        appDeviceId=id;
        return appDeviceId;
	}
	
	//获取Imei 同时初始化IMEI 成功则返回IMEI 失败则返回""
	public static String GetImei(Context context) {
		// Any non-null value is returned as is, including the "" set below on failure, so a failed
		// lookup is not retried in this process.
		if(Imei!=null){
			return Imei;
		}
		{
			try{
				Imei=SdkDataCache.getStringData("ulink_imei", "");
			
				if(StringUtil.StringEmpty(Imei)){
					// Nothing is cached under ulink_imei yet, so the Android ID is used; it is
					// saved only when non-empty.
					Imei=Settings.Secure.getString(context.getContentResolver(),
			                Settings.Secure.ANDROID_ID);
					if(!StringUtil.StringEmpty(Imei)){
						SdkDataCache.setStringData("ulink_imei", Imei);
					}
				}
			}catch(Exception e)
			{
				
			}

			if(Imei==null){
				Imei="";
			}
		}
		
		return Imei;
	}

	//获取IMSI 同时初始化IMSI 成功则返回IMSI 失败则返回""
	public static String GetImsi(Context context) {
		if(Imsi!=null)
			return Imsi;
		try{
			Imsi=SdkDataCache.getStringData("ulink_imsi", "");
			
			if(StringUtil.StringEmpty(Imsi)){
				//生成新的IMEI
				 
				String m_szDevIDShort = "35" + //we make this look like a valid IMEI 
				Build.BOARD.length()%10 + 
				Build.BRAND.length()%10 +
				Build.CPU_ABI.length()%10 +
				Build.DEVICE.length()%10 + 
				Build.DISPLAY.length()%10 + 
				Build.HOST.length()%10 + 
				Build.ID.length()%10 +
				Build.MANUFACTURER.length()%10 + 
				Build.MODEL.length()%10 +
				Build.PRODUCT.length()%10 + 
				Build.TAGS.length()%10 + 
				Build.TYPE.length()%10 +
				Build.USER.length()%10 ; //13 digits 
				// The source string is "35" followed by one digit per Build field, its length mod
				// 10 (a BOARD of length 7 gives 7). Its hash fills the UUID's high bits and the
				// hash of "ulink" fills the low bits, so the same build fields always give the
				// same UUID.
				Imsi =new UUID(m_szDevIDShort.hashCode(), "ulink".hashCode()).toString();
				if(!StringUtil.StringEmpty(Imsi)){
					SdkDataCache.setStringData("ulink_imsi", Imsi);
				}
			}
		}catch(Exception e)
		{
			
		}

		if(Imsi==null){
			Imsi="";
		}
		return Imsi;
	}
	  /**
	   * The callback is empty; call state is read on demand through getCallState instead.
	   */
	  public class MyPhoneListener extends PhoneStateListener {
	            private MyPhoneListener() {
	            }

	            @Override
	            public void onCallStateChanged(int state, String incomingNumber) {
	            }
	        };
	    
	    public TelephonyManager MainPhoneManagerHeler = null;
	    private MyPhoneListener mCallStateListener = null;
		/**
		 * Call UnInitialItelephony before calling this again, because the previous listener
		 * reference is replaced here. Failures are logged.
		 */
		public void InitialItelephony(Context context) {
			try {			
				MainPhoneManagerHeler = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				mCallStateListener = new MyPhoneListener();
				MainPhoneManagerHeler.listen(mCallStateListener,
						PhoneStateListener.LISTEN_CALL_STATE);
			} catch (Exception ex) {
				LogInfoSwitch.printException(ex);
			}
		}
	    
		public void UnInitialItelephony()
		{
			// LISTEN_NONE ends the subscription. Both references are cleared even if that call
			// throws, so getCallState returns -1 afterwards.
			if(MainPhoneManagerHeler!=null)
			{
				try{
				if(mCallStateListener!=null)
				{
					MainPhoneManagerHeler.listen(mCallStateListener,
							PhoneStateListener.LISTEN_NONE);
				}
				}catch(Exception e)
				{
					
				}
				mCallStateListener=null;
				MainPhoneManagerHeler=null;
			}
		}
		/**
		 * Returns -1 when not initialized, otherwise a TelephonyManager CALL_STATE_* value;
		 * getStart behaves the same.
		 */
		public int getCallState() {
			if (MainPhoneManagerHeler != null) {
				return MainPhoneManagerHeler.getCallState();
			}
			return -1;
		}
		public int getStart() {
			if (MainPhoneManagerHeler != null) {
				return MainPhoneManagerHeler.getCallState();
			}
			return -1;
		}
		/**
		 * Reads the ro.serialno property through reflection on the non-public SystemProperties
		 * class; any failure yields "".
		 */
		public static String getDeviceSerialno() {
	        String ret = "";
	        try {
	            Class<?> c = Class.forName("android.os.SystemProperties"); //SystemProperties.get 静态方法
	            Method get = c.getMethod("get", String.class);
	            ret = (String) get.invoke(c, "ro.serialno");
	        } catch (Exception e) {
	            return ret;
	        }
	        return ret;
	    }
		
		/* 
		*SIM_STATE_UNKNOWN 					//未知状态 0
		*SIM_STATE_ABSENT 						//没插卡 1
		*SIM_STATE_PIN_REQUIRED 				//锁定状态，需要用户的PIN码解锁 2
		*SIM_STATE_PUK_REQUIRED 				//锁定状态，需要用户的PUK码解锁 3
		*SIM_STATE_NETWORK_LOCKED 			//锁定状态，需要网络的PIN码解锁 4
		*SIM_STATE_READY               			//就绪状态 5
		*/
	
		public static int getSimState(Context context){
			TelephonyManager mTelephonyManager = (TelephonyManager)
					context.getSystemService(Context.TELEPHONY_SERVICE); 
			return mTelephonyManager.getSimState();
		}
		/**
		 * True for every state except SIM_STATE_ABSENT, so an unknown or locked SIM counts as
		 * present.
		 */
		public static boolean isSimExist(Context context)
		{
			
			return getSimState(context)!= TelephonyManager.SIM_STATE_ABSENT;
		
		}
}
