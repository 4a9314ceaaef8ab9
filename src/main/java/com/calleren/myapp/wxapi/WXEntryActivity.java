/*
 * Receives callbacks from the WeChat client. In onCreate and onNewIntent it hands the intent to an
 * SDK handle, which calls back onReq or onResp. A request opens the main tab screen and closes
 * this activity later, while a response closes it at once. If no handle can be built, the activity
 * closes immediately.
 */
package com.calleren.myapp.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.calleren.myapp.appUi.MainTabUI;

//微信客户端回调activity示例
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Passing false builds the handle with the app key and skips registerApp, so null here
			// only means creation failed.
			api = WeiXinManager.registerWeiXin(this, false);
			if (api != null)
				api.handleIntent(getIntent(), this);
			else
				finish();
		} catch (Exception ext) {
			finish();
		}
	}

	void goBackToDial() {
		try {
			Intent it = new Intent();
			it.setClass(this, MainTabUI.class);
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			it.putExtra("index", 0);
			startActivity(it);
			// Finishing after 1500 * 3 = 4500 ms lets the main screen start before this one goes
			// away.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					try {
						WXEntryActivity.this.finish();
					} catch (Exception e) {
					}
				}
			}, 1500 * 3);
		} catch (Exception e) {

		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		try {
			setIntent(intent);
			if (api != null)
				api.handleIntent(intent, this);
		} catch (Exception e) {
		}
	}

	@Override
	public void onReq(BaseReq req) {
		goBackToDial();
	}

	@Override
	public void onResp(BaseResp resp) {
		finish();
	}
}
