/*
 * Receives bridge messages on its looper and forwards server orders to a BridgeDataExplain. Only
 * SERVER_ORDER messages whose obj is a HashMap are handled; m_receverType keeps the type of the
 * last message.
 */
package com.pelvaren.sdk.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;

public class BridgeHandler extends Handler {

	public BridgeDataExplain Explanation = null;

	public BridgeDataType m_receverType = BridgeDataType.NONE;

	public BridgeHandler() {
		super();
		Explanation = new BridgeDataExplain();
	}

	public BridgeHandler(Looper looper) {
		super(looper);
		Explanation = new BridgeDataExplain();
	}

	@Override
	public void handleMessage(Message msg) {
		m_receverType = BridgeDataType.valueOfDefault(msg.what);
		switch (m_receverType) {
		case SERVER_ORDER:
			if (msg.obj == null || !(msg.obj instanceof HashMap<?, ?>))
				break;
			Explanation.ServerOrder((HashMap<Object, Object>) msg.obj);
			break;
		default:
			break;
		}
	}
}
