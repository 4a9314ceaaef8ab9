/*
 * Opens this app's details page in a market app. The market app is chosen from the login session's
 * channel id when that id has a mapping; otherwise the system picks any app that handles market
 * links.
 */
package com.calleren.myapp.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.platform.codes.libs.StringUtil;
import com.calleren.myapp.appBase.LoginUserSession;

public class ServicesManager {
	
	public static void ShoeReplyMake(Context contect){
		String mkt=null;
		// channel id -> market app package
		switch(LoginUserSession.getAppChannelId()){
			case 2020:
			case 2502:
				mkt="com.qihoo.appstore";
				break;
			case 2021:
				mkt="com.taobao.appcenter";
				break;
			case 2002:
			case 2505:
				mkt="com.baidu.appsearch";
				break;
			case 2003:
				mkt="com.tencent.android.qqdownloader";
				break;
			case 2027:
			case 2500:
				mkt="com.hiapk.marketpho";
				break;
			case 2507:
				mkt="com.tencent.android.qqdownloader";
				break;
			case 2026:
			case 2509:
				mkt="com.huawei.appmarket";
				break;
			case 2031:
				mkt="com.xiaomi.market";
				break;
			case 2022:
				mkt="com.oppo.market";
				break;
			case 2017:
				mkt="cn.goapk.market";
				break;
			case 2013:
				mkt="com.wandoujia.phoenix2";
				break;
			case 2000:
			case 2501:
				mkt="com.dragon.android.pandaspace";
				break;
		}
		try {
			Uri uri = Uri.parse("market://details?id="+ PackageUtil.getPackName(contect));
			Intent ser = new Intent(Intent.ACTION_VIEW, uri);
			if (!StringUtil.StringEmpty(mkt)){
				try{
					ser.setPackage(mkt);
				}catch(Exception ex2){
					mkt=null;
				}
			}
			// If this fails, for example because the chosen market app is not installed, the catch
			// block tries again with no package set. If a package was never set, or the retry also
			// fails, it shows the version-not-supported message instead.
			contect.startActivity(ser);
		} catch (Exception ex1) {
			if (!StringUtil.StringEmpty(mkt))
				try {
					Uri uri = Uri.parse("market://details?id="+ PackageUtil.getPackName(contect));
					Intent ser = new Intent(Intent.ACTION_VIEW, uri);
					contect.startActivity(ser);
				} catch (Exception ex2) {
					AppTool.ShowVersionNotSupper(contect);
				}
				else
					AppTool.ShowVersionNotSupper(contect);
		}
	}
}
