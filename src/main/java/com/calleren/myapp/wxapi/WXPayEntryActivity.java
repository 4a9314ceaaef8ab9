/*
 * Receives the WeChat SDK's callbacks after a payment request. Intents arriving in onCreate or
 * onNewIntent go to the SDK handle, which calls onReq or onResp. A pay response is shown in a
 * dialog. On success its OK button broadcasts a reload request to the app, and in every case it
 * then closes the activity. Other responses close it at once.
 */
package com.calleren.myapp.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.calleren.myapp.R;
import com.calleren.myapp.appBase.AppSetting;
import com.calleren.myapp.appUi.MainTabUI;
import com.calleren.myapp.platform.BRExt;
import com.calleren.myapp.tools.SystemEnum;
import com.calleren.myapp.widget.dialogs.DialogSelectDialogs;

//微信支付回调activity示例
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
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
			new Handler().postDelayed(new Runnable() {
				public void run() {
					try {
						WXPayEntryActivity.this.finish();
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
			// Stored so that later getIntent calls see this intent, not the one that first started
			// the activity.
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
	public void onResp(final BaseResp resp) {
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			DialogSelectDialogs dlg = new DialogSelectDialogs(this);
			// Code 0 gets the success text, -1 its own error text, and every other code the
			// general error text.
			switch (resp.errCode) {
			case 0:
				dlg.setMessage(R.string.pay_submit_ok);
				break;
			case -1:
				dlg.setMessage(R.string.pay_submit_error_exp);
				break;
			default:
				dlg.setMessage(R.string.pay_submit_error);
				break;
			}
			// Not cancelable, so the OK callback is the only way out, and it always finishes the
			// activity.
			dlg.setCancelable(false);
			dlg.setButtonProperty(SystemEnum.DialogType.ok,
					new DialogSelectDialogs.IDialogsCallBack() {
						@Override
						public void EventActivated(SystemEnum.DialogPick pick,
								DialogSelectDialogs clickedDialog, Object Tag1,
								Object Tag2) {
							// The broadcast goes to the app's load receiver action with the value
							// 519 and a cache flag. Failed payments skip it and just close.
							if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
								Intent it = new Intent(BRExt.gLoadReceiverAction);
								it.putExtra("nofince", 519);
								it.putExtra("cache", true);
								BRExt.SendBroadcast(
										AppSetting.ThisApplication, it);
							}
							WXPayEntryActivity.this.finish();
						}
					});
			dlg.show();
		} else
			finish();
		return;
	}
}
