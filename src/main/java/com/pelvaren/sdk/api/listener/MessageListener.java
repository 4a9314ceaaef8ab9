/*
 * Callback contract with two handlers, each given an untyped map: one for server messages, one for
 * business messages.
 */
package com.pelvaren.sdk.api.listener;

import java.util.HashMap;

public interface MessageListener {
	// 服务器消息
	public void ServerMessage(HashMap<Object, Object> map);
	// 业务消息
	public void BusinessMessage(HashMap<Object, Object> map);
}
