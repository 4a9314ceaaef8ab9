package com.pelvaren.sdk.core;

public class BridgeOrderHelper extends BridgeSend {

	public static BridgeOrderHelper manager;

	/**
	 * Quits the thread and drops the instance, so the next Instance() starts a new one.
	 */
	public static void DestoryBridge() {
		if (manager != null) {
			try {
				manager.Destory();
			} catch (Exception e) {
			}
			manager = null;
		}
	}

	public static BridgeOrderHelper Instance() {
		if (manager == null) {
			manager = new BridgeOrderHelper();
			// The thread must be started before the handler is built, because the handler needs
			// its looper.
			manager.initImBase(BridgeOrderHelper.class.getName());
			
			BridgeHandler handler = new BridgeHandler(manager.handlerThread
					.getLooper());
			manager.SetHander(handler, 1);
		}

		return manager;
	}
}
