/*
 * Builds WeChat SDK handles and sends payment requests through them.
 */
package com.calleren.myapp.wxapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.calleren.myapp.appBase.LoginUserSession;

public class WeiXinManager {
	public static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

	public static IWXAPI registerWeiXin(Context ctx) {
		return WeiXinManager.registerWeiXin(ctx, true);
	}

	public static IWXAPI registerWeiXin(Context ctx, boolean BRegister) {
		IWXAPI api = null;
		// With registration, the factory gets a null app id and registerApp is then called with
		// the key; a false result turns into null. Without registration, the key goes straight to
		// the factory and registerApp is never called.
		api = WXAPIFactory.createWXAPI(ctx, (BRegister) ? null : LoginUserSession.getWeiXinKey(), true);
		if (api != null && (!BRegister || api.registerApp(LoginUserSession.getWeiXinKey())))
			return api;
		else
			return null;
	}

	public static boolean weixinPay(Context ctx, final WeiXinPayInfo bizInfo) {
		IWXAPI api = WeiXinManager.registerWeiXin(ctx);
		if (api != null) {
			PayReq req = new PayReq();
			req.appId = LoginUserSession.getWeiXinKey();
			req.partnerId = bizInfo.m_partnerid;
			req.prepayId = bizInfo.m_prepayid;
			// The package value is fixed, and the other fields are copied unchanged from bizInfo.
			req.packageValue = "Sign=WXPay";
			req.nonceStr = bizInfo.m_noncestr;
			req.timeStamp = bizInfo.m_timestamp;
			req.sign = bizInfo.m_sign;
			return api.sendReq(req);
		}
		return false;
	}
}
