package com.pelvaren.sdk.api.listener;

import com.pelvaren.sdk.api.sub.ULSReason;

/**
 * SDK 初始化状态回调
 */
public interface InitListener {
	// 初始化成功
	public void onInitSuccessfull();
	// 初始化失败
	public void onInitFailed(ULSReason reason);
	// 反初始化完成
	public void onUnInitSuccessfull();
}
