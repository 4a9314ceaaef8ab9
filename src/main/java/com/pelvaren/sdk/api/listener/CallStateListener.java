package com.pelvaren.sdk.api.listener;

import com.pelvaren.sdk.api.sub.ULSCallIncomingInfo;
import com.pelvaren.sdk.api.sub.ULSReason;

/**
 * 通话事件回调（由 CallManager.Event_* 在工作线程上依次调用）
 */
public interface CallStateListener {
	// 回拨请求成功，参数为服务器返回的 callId
	public void onCallBackSuccess(String callId);
	// 取消回拨的结果
	public void onCancelCallBackStatus(String callId, ULSReason reason);
	// 来电
	public void onIncoming(ULSCallIncomingInfo info);
	// 被叫端振铃
	public void onRingIng(String callId);
	// 主叫端听到回铃
	public void onAlerting(String callId);
	// 对方接听
	public void onAnswer(String callId);
	// 呼叫准备开始，参数为被叫号码
	public void onCallReadyStart(String calledNumber);
	// 挂断
	public void onHangUp(String callId, ULSReason reason);
	// 呼叫失败（callId 可能为 null）
	public void onCallFailed(String callId, ULSReason reason);
	// 通话结束
	public void onCallFinish();
}
