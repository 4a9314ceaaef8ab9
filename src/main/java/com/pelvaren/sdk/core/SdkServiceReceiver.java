/*
 * Broadcast receiver built on BRExt that listens for its own action, named after
 * ControllerService, plus connectivity and screen on/off broadcasts. createIntent builds that
 * action with an optional "eventCode" extra. check reads the code back, while checkServices
 * classifies the system broadcasts.
 */
package com.pelvaren.sdk.core;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.pelvaren.sdk.api.ControllerService;
import com.pelvaren.sdk.lib.BRExt;

public class SdkServiceReceiver extends BRExt {

	public static final String action = ControllerService.class.getName();

	public static Intent createIntent() {
		return new Intent(action);
	}

	public static Intent createIntent(int code) {
		Intent intent = new Intent(action);
		intent.putExtra("eventCode", code);
		return intent;
	}

	public static IntentFilter createFilter() {
		IntentFilter intent = new IntentFilter();
		intent.setPriority(Integer.MAX_VALUE);
		intent.addAction(action);
		intent.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		intent.addAction(Intent.ACTION_SCREEN_OFF);
		intent.addAction(Intent.ACTION_SCREEN_ON);
		return intent;
	}

	// 1: 网络连接改变, 2: 屏幕开启, 3: 屏幕关闭, 0: 其他
	public int checkServices(Intent intent) {
		if (ConnectivityManager.CONNECTIVITY_ACTION
				.equals(intent.getAction())) {
			return 1;
		} else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
			return 2;
		} else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			return 3;
		} else
			return 0;
	}

	/**
	 * Returns -1 when the intent is null, fails checkBroadcastAuthentication, has another action,
	 * or lacks the eventCode extra.
	 */
	public int check(Intent intent) {
		if (intent != null && checkBroadcastAuthentication(intent)) {
			if (action.equals(intent.getAction()))
				return intent.getIntExtra("eventCode", -1);
		}
		
		return -1;
	}


}
