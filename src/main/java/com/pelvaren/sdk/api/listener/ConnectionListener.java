package com.pelvaren.sdk.api.listener;

import com.pelvaren.sdk.api.sub.ULSReason;

/**
 * 与服务器的连接（登入）状态回调
 */
public interface ConnectionListener {
	// 登入成功
	public void onConnectionSuccessfull();
	// 登入失败或断开
	public void onConnectionFailed(ULSReason reason);
}
