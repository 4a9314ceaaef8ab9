/*
 * Holds one process-wide bridge sender whose handler thread runs a BridgeHandler. Instance()
 * starts the thread before taking its looper, and DestoryBridge quits it and clears the instance.
 */
package com.pelvaren.sdk.core;

public class BridgeOrderHelper extends BridgeSend {

	public static BridgeOrderHelper manager;

	public static void DestoryBridge() {
		if (manager != null) {
			try {
				manager.Destory();
			} catch (Exception e) {
			}
			manager = null;
		}
	}

	public static synchronized BridgeOrderHelper Instance() {
		if (manager == null) {
			BridgeOrderHelper helper = new BridgeOrderHelper();
			helper.initImBase(BridgeOrderHelper.class.getName());
			
			BridgeHandler handler = new BridgeHandler(helper.handlerThread
					.getLooper());
			helper.SetHander(handler, 1);
			manager = helper;
		}

		return manager;
	}
}
