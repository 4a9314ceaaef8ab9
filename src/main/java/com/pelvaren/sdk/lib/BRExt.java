package com.pelvaren.sdk.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvaren.sdk.api.ULSService;
import com.pelvaren.sdk.work.ActionMethod;
import com.pelvaren.sdk.work.LogInfoSwitch;

/**
 * SDK 内部广播：发送时限定本应用并带上验证值，接收时核对
 */
public class BRExt extends BroadcastReceiver {

	/**
	 * 与当前应用绑定并带上验证信息后发送
	 */
	public static void sendBroadcast(Context context, Intent intent) {
		if (context == null || intent == null)
			return;
		try {
			if (intent.getPackage() == null && intent.getComponent() == null) {
				intent.setPackage(context.getPackageName());
			}
			intent.putExtra(ActionMethod.BroadcastAttest, ULSService.hashSignCode());
			context.sendBroadcast(intent);
		} catch (Exception e) {
			LogInfoSwitch.printException(e);
		}
	}

	/**
	 * 检查广播验证信息（缺少时按 0 处理）
	 */
	public static boolean checkBroadcastAuthentication(Intent intent) {
		if (intent == null)
			return false;
		return intent.getIntExtra(ActionMethod.BroadcastAttest, 0) == ULSService.hashSignCode();
	}

	@Override
	public void onReceive(Context context, Intent intent) {

	}
}
