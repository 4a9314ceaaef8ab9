package com.pelvaren.sdk.lib;

public class ThreadKeep extends Thread {

	public volatile boolean ThreadKeepRunning = false;

	private final Object keepLock = new Object();

	private boolean keepStopped = false;

	/**
	 * run only raises the flag, unless stopKeep was already called, and then ends. stopKeep clears it.
	 */
	public void run() {
		synchronized (keepLock) {
			if (!keepStopped) {
				this.ThreadKeepRunning = true;
			}
		}
	}

	public void stopKeep() {
		synchronized (keepLock) {
			keepStopped = true;
			this.ThreadKeepRunning = false;
		}
	}

}
