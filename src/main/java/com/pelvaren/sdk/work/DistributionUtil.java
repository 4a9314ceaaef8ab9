/*
 * Caches per-app server connection details fetched from a distribution service. Each value is
 * stored in SdkDataCache under a fixed prefix plus strAppid.hashCode(). updateServer fetches fresh
 * data, validates it and writes every key, and the getters read the values back with "" or 0 as
 * defaults. checkCache reports the state flag that updateServer and setState keep.
 */
package com.pelvaren.sdk.work;

import com.pelvaren.sdk.lib.OperateJson;
import com.pelvaren.sdk.lib.StringUtil;
import com.pelvaren.sdk.natives.OrderTrans;
import com.pelvaren.sdk.net.HttpInterfaceUrl;
import com.pelvaren.sdk.net.HttpNet;

public class DistributionUtil {

	public static boolean checkCache(final String strAppid)
	{
		// Keys use the hash, so app ids with equal hash codes share entries; a null strAppid
		// throws.
		return SdkDataCache.getBooleanData("sstate" + strAppid.hashCode(), false);
	}

	public static String getServerHost(final String strAppid)
	{
		return SdkDataCache.getStringData("shost" + strAppid.hashCode(), "");
	}
	
	public static int getServerPort(final String strAppid)
	{
		return SdkDataCache.getIntegerData("sport" + strAppid.hashCode(), 0);
	}
	
	public static String getServerTokenId(final String strAppid)
	{
		return SdkDataCache.getStringData("stestv" + strAppid.hashCode(), "");
	}
	
	public static String getServerToken(final String strAppid)
	{
		return SdkDataCache.getStringData("stest" + strAppid.hashCode(), "");
	}
	
	public static String getRestApiToken(final String strAppid)
	{
		// An empty token is returned as is; otherwise the stored value goes through OrderTrans
		// TestClient first.
		final String strToken = SdkDataCache.getStringData("stoken" + strAppid.hashCode(), "");
		if(StringUtil.StringEmpty(strToken))
		{
			return strToken;
		}
		return OrderTrans.getInstance().TestClient(strToken);
	}
	
	public static String getTime(final String strAppid)
	{
		return SdkDataCache.getStringData("stime" + strAppid.hashCode(), "");
	}
	
	public static boolean setState(final String strAppid, final boolean isState)
	{
		// Clearing the state also clears the stored time, so the next fetch is made without it.
		if(!isState)
		{
			SdkDataCache.setStringData("stime" + strAppid.hashCode(), "");
		}
		return SdkDataCache.setBooleanData("sstate" + strAppid.hashCode(), isState);
	}
	
	public static int updateServer(final String serverUrl, final String strAppid)
	{
		// 获取动态数据
		HttpNet.RequestCallBackInfo info = HttpInterfaceUrl.getDistribution(DistributionUtil.getTime(strAppid), serverUrl, strAppid);
		if(info.RequestStatus)
		{
			// A server command code of 304 means the cached data still stands and is reported as
			// 200.
			if(info.getServerCmdCode() == 304)
			{
				return 200;
			}
			else if(info.getServerCmdCode() == 200)
			{
				// After TestClient the ip field holds "host#port". For example, "h#8080" gives
				// host h and port 8080; anything that does not split into exactly two parts leaves
				// the port at 0 and is rejected below.
				String serverIp = OrderTrans.getInstance().TestClient(OperateJson.getString(info.getServerJsonInfo(), "ip"));
				int serverPort = 0;
				if(!StringUtil.StringEmpty(serverIp))
				{
					// 格式为 地址#端口
					String[] ips = StringUtil.StringToArray(serverIp, "#");
					if(ips != null && ips.length == 2)
					{
						serverIp = ips[0];
						serverPort = StringUtil.StringToInt(ips[1], 0);
					}
				}
				final String strTokenId = OperateJson.getString(info.getServerJsonInfo(), "keyId");
				final String strToken = OperateJson.getString(info.getServerJsonInfo(), "key");
				final String restToken = OperateJson.getString(info.getServerJsonInfo(), "sign");
				if(StringUtil.StringEmpty(restToken) || "null".equals(restToken) || StringUtil.StringEmpty(strTokenId) || StringUtil.StringEmpty(strToken) || strToken.length() < 52 || StringUtil.StringEmpty(serverIp) || serverPort <= 0)
				{
					return 500;
				}
				final int inthasCode = strAppid.hashCode();
				// Writes stop at the first failure because of &&, and earlier writes stay. The
				// stored key keeps indices 27 up to length-25: length 60 keeps 8 characters, and
				// length 52, the minimum allowed, keeps none.
				if(SdkDataCache.setStringData("shost" + inthasCode, serverIp) && SdkDataCache.setIntegerData("sport" + inthasCode, serverPort) && SdkDataCache.setStringData("stoken" + inthasCode, restToken) && SdkDataCache.setStringData("stestv" + inthasCode, strTokenId) && SdkDataCache.setStringData("stest" + inthasCode, strToken.substring(27, strToken.length() - 25)) && setState(strAppid, true))
				{
					// The time is written only after every other key and the state were saved.
					SdkDataCache.setStringData("stime" + inthasCode, info.m_LastModfied == null ? "" : info.m_LastModfied);
				}
				else
				{
					return 500;
				}
			}
			else
			{
				// Other command codes clear the state of the app id read from SdkSessionUtil, not
				// the strAppid argument, and return that code.
				setState(SdkSessionUtil.getAppId(), false);
				return info.getServerCmdCode();
			}
		}
		else
		{
			// When the request itself did not succeed, a status of 304 marks the cache valid and
			// reports 200; any other status is returned as is.
			if(info.ServerStatusCode == 304)
			{
				setState(SdkSessionUtil.getAppId(), true);
				return 200;
			}
			return info.ServerStatusCode;
		}
		return 200;
	}
}
