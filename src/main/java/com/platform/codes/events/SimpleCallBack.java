package com.platform.codes.events;

/**
 * 简单回调：一个编码加一个对象
 */
public interface SimpleCallBack {
	void callback(int code, Object obj);
}
