package com.pelvaren.sdk.lib;

public class ThreadKeep extends Thread {

	public boolean ThreadKeepRunning = false;

	/**
	 * run only raises the flag and then ends. stopKeep clears it.
	 */
	public void run() {
		this.ThreadKeepRunning = true;
	}

	public void stopKeep() {
		this.ThreadKeepRunning = false;
	}

}
