/*
 * Classifies the active connection into cached static fields and answers network questions for the
 * SDK, using the context from ULSService. netWorkChange refreshes PhoneCurrentNetType,
 * PhoneCurrentNetTag and m_cdmaNetWork. check2GNetwork, getWapHttpProxyHost's fallback and the
 * non-strict isNetWorkConnect read those cached values, so they reflect the last refresh. The
 * other queries ask ConnectivityManager, WifiManager or NetworkInterface directly, and on a
 * missing context or a thrown error fall back to -1, an empty string or false.
 */
package com.pelvaren.sdk.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.WifiManager;

import com.pelvaren.sdk.api.ULSService;
import com.pelvaren.sdk.lib.StringUtil;
import com.pelvaren.sdk.work.LogInfoSwitch;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class NetState
{
	/**
	 * Set by netWorkChange: 0 means no usable network, 1 available but not classified, 2, 3 and 4
	 * the mobile generations named in PhoneCurrentNetTag, and 5 Wi-Fi.
	 */
	public static int PhoneCurrentNetType = 0;

	public static String PhoneCurrentNetTag = "";
	
	/**
	 * cdma网络
	 */
	public static boolean m_cdmaNetWork = false;

	/**
	 * 获取网络信息
	 * @param context
	 * @return
	 */
	public static NetworkInfo getNetworkInfo(Context context)
	{
		// A null context gives null instead of a lookup, so callers treat it like having no active
		// network.
		if(context==null)
			return null;
		
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}

	public static void netWorkChange()
	{
		// Cleared first, so only a mobile subtype from the set below can leave it true.
		m_cdmaNetWork = false;

		String tag = "unknow";
		int id = 0;

		NetworkInfo ni = getNetworkInfo(ULSService.getContext());
		if (ni != null && ni.isAvailable())
		{
			// From here, any path that does not return early (not connected, neither Wi-Fi nor
			// mobile, or an exception) ends with type 1 and tag "unknow".
			id = 1;
			try
			{
				int cut = ni.getSubtype();				
				if (ni.isConnected())
				{
					if ("WIFI".equalsIgnoreCase(ni.getTypeName()))
					{
						PhoneCurrentNetTag = "wifi";
						PhoneCurrentNetType = 5;
						return;
					}
					else if (ni.getTypeName() != null && ni.getTypeName().toLowerCase().contains("mobile"))
					{
						switch (cut)
						{
						case 1:
						case 2:
						case 4:
							// No break: subtypes 1, 2 and 4 set the flag and fall through to the
							// 2g result, so subtype 4 gives type 2, tag "2g" and m_cdmaNetWork
							// true.
							m_cdmaNetWork = true;
						case 7:
						case 11:
							PhoneCurrentNetType = 2;
							PhoneCurrentNetTag = "2g";
							return;
						case 3:
						case 5:
						case 6:
						case 8:
						case 9:
						case 10:
						case 12:
						case 14:
						case 15:
							PhoneCurrentNetType = 3;
							PhoneCurrentNetTag = "3g";
							return;
						case 13:
							PhoneCurrentNetType = 4;
							PhoneCurrentNetTag = "4g";
							return;
						default:
							PhoneCurrentNetType = 1;
							PhoneCurrentNetTag = "unknow";
							return;
						}
					}
				}
			}
			catch (Exception e)
			{}
		}
		else
			tag = "";
		
		// Reached with type 0 and an empty tag when there is no available network, otherwise with
		// type 1 and "unknow".
		PhoneCurrentNetTag = tag;
		PhoneCurrentNetType=id;
	}
	
	public static boolean CheckWifiNetWork()
	{
		// 1 is ConnectivityManager.TYPE_WIFI, so this checks the live connection, not the cached
		// PhoneCurrentNetType, where Wi-Fi is 5.
		return NetState.GetNetWorkType() == 1;
	}
	
	public static int GetNetWorkType()
	{
		// -1 remains when there is no context or no active network, or when the lookup throws.
		int netType = -1;
		try
		{
			NetworkInfo ni = getNetworkInfo(ULSService.getContext());
			if(null != ni)
				netType = ni.getType();
		}
		catch (Exception e)
		{
			LogInfoSwitch.printException(e);
		}
		
		return netType;
	}
	
	public static String GetWifiIp(Context ctx)
	{
	    String wUrl = "";
	    
		try
		{
		    NetworkInfo ni = getNetworkInfo(ULSService.getContext());
		    if(null != ni && ni.getType() == ConnectivityManager.TYPE_WIFI)
		    {
		        // Takes the first non-loopback address in interface enumeration order, which may
		        // be IPv6 or belong to another interface; the result stays empty when the active
		        // network is not Wi-Fi.
		        Enumeration<NetworkInterface> ens = NetworkInterface.getNetworkInterfaces();
		        Loop_0:
		        while(ens.hasMoreElements())
                {
                    Enumeration<InetAddress> enumIpAddr = ens.nextElement().getInetAddresses();
                    while(enumIpAddr.hasMoreElements())
                    {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if(!inetAddress.isLoopbackAddress())
                        {
                            wUrl = inetAddress.getHostAddress().toString();
                            break Loop_0;
                        }
                    }
                }
		    }
		}
		catch (Exception e)
		{
			LogInfoSwitch.printException(e);
		}		
		
		return wUrl;
	}
	
	public static String GetWifiMac()
	{
		String mac = "";
		
		try
        {
            Context ctx = ULSService.getContext();
            if(null != ctx)
            {
                WifiManager wifi = (WifiManager) ctx.getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);
                mac = wifi.getConnectionInfo().getMacAddress();
                
                // getMacAddress can return null, so an empty string is used instead and callers
                // never receive null.
                if(null == mac)
                    mac = "";
            }
        }
        catch (Exception e)
        {
            LogInfoSwitch.printException(e);
        }     
		
		return mac;
	}

	public static boolean check2GNetwork()
	{
		return PhoneCurrentNetType == 2;
	}
	
	public static String getWapHttpProxyHost()
	{
		String wUrl = "";
		
		try
		{
		    String host = Proxy.getDefaultHost();
		    int port = Proxy.getDefaultPort();
		    // A missing host or a negative port jumps to the catch block, as does any exception
		    // from the Proxy calls, and a fixed fallback proxy is chosen there by m_cdmaNetWork.
		    if(StringUtil.StringEmpty(host) || port < 0)
		        throw new Exception();
		    wUrl = "http://" + host + ":" + port;
		}
		catch (Exception e)
		{
		    if(m_cdmaNetWork)
		    {
		        wUrl = "http://10.0.0.200:80";
		    }
		    else
		    {
		        wUrl = "http://10.0.0.172:80";
		    }
		}
		
		return wUrl;
	}

	public static boolean isNetWorkConnect(boolean isStrict)
	{
		// Non-strict mode trusts any nonzero cached type and skips the live query; with type 0 it
		// falls through to the live check.
		if (!isStrict)
		{
			if (PhoneCurrentNetType != 0)
				return true;
		}
		
		try
		{
			Context context = ULSService.getContext();
			if (context == null)
				return false;
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			if (networkInfo == null || !networkInfo.isAvailable())
			{
				return false;
			}
			
			// Strict mode also requires a connected network in state CONNECTED or CONNECTING,
			// while non-strict mode accepts any available network and returns true below.
			if (isStrict)
			{ // 严格模式,校验网络连接可用性
				if (networkInfo.isConnected())
				{
					if (NetworkInfo.State.CONNECTED.equals(networkInfo.getState()))
					{
						return true;
					}
					else if (NetworkInfo.State.CONNECTING.equals(networkInfo.getState()))
					{
						return true;
					}
				}
		
				return false;
			}
		}
		catch (Exception e)
		{
			LogInfoSwitch.printException(e);
			return false;
		}
		
		return true;
	}
}
