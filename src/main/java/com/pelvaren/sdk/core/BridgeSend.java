/*
 * Posts BridgeDataType messages to a Handler, optionally on a HandlerThread it owns. initImBase
 * starts the thread, and SetHander must set the handler before any send, remove or obtain call,
 * since each of these uses MessageHander directly.
 */
package com.pelvaren.sdk.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

public class BridgeSend {
	public int m_handlerType = 1;

	public Handler MessageHander = null;
	public HandlerThread handlerThread = null;

	public void removeMessages(BridgeDataType type) {
		removeMessages(type, null);
	}

	public void removeMessages(BridgeDataType type, Object tag) {
		if (tag == null)
			MessageHander.removeMessages(type.getCode());
		else
			MessageHander.removeMessages(type.getCode(), tag);
	}

	public boolean sendMessage(BridgeDataType type) {
		return sendMessage(type, null);
	}

	/**
	 * Without data, an empty message carrying the type code is sent. Otherwise a pooled message
	 * carries the data in obj. The Handler's enqueue result is returned.
	 */
	public boolean sendMessage(BridgeDataType type, Object data) {
		if (data == null)
			return MessageHander.sendEmptyMessage(type.getCode());
		else {
			Message msg = obtainMessage();
			msg.what = type.getCode();
			msg.obj = data;
			return sendMessage(msg);
		}
	}

	public boolean sendMessage(Message msg) {
		return MessageHander.sendMessage(msg);
	}

	/**
	 * Failures to quit are swallowed, and the thread reference is cleared regardless.
	 */
	public void Destory() {
		if (handlerThread != null)
			try {
				handlerThread.getLooper().quit();
			} catch (Exception e) {
			}
		handlerThread = null;
	}

	public void SetHander(Handler mHandler, int type) {
		this.MessageHander = mHandler;
		this.m_handlerType = type;
	}

	public void initImBase(final String name) {
		handlerThread = new HandlerThread(name);
		handlerThread.start();
	}

	public Message obtainMessage() {
		return MessageHander.obtainMessage();
	}

}
