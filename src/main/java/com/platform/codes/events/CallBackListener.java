package com.platform.codes.events;

/**
 * DelegateAgent 的事件回调
 */
public interface CallBackListener {
	void EventActivated(EventArges e);
}
