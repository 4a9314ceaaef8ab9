package com.platform.codes.events;

import android.os.Handler;
import android.os.Looper;

import com.platform.codes.libs.Logs;

/**
 * 逻辑监听在工作线程执行，UI 监听投递到主线程执行（IsUiDelegateCallBack=true）
 */
public class DelegateAgent {
	private CallBackListener m_logicListener;
	private CallBackListener m_uiListener;
	private EventArges m_logicArges;
	private EventArges m_uiArges;

	public void SetListener_Logic_Thread(CallBackListener logic) {
		m_logicListener = logic;
	}

	public void SetListener_Logic_Thread(CallBackListener logic, EventArges e) {
		m_logicListener = logic;
		m_logicArges = e;
	}

	public void SetThreadListener(CallBackListener logic, CallBackListener ui) {
		m_logicListener = logic;
		m_uiListener = ui;
	}

	public void SetLogic_EventArges(EventArges e) {
		m_logicArges = e;
	}

	public void SetUI_EventArges(EventArges e) {
		m_uiArges = e;
	}

	public void executeEvent_Logic_Thread() {
		final CallBackListener listener = m_logicListener;
		if (listener == null)
			return;
		final EventArges e = m_logicArges != null ? m_logicArges : new EventArges(null);
		e.IsUiDelegateCallBack = false;
		e.m_agent = this;
		new Thread(() -> {
			try {
				listener.EventActivated(e);
			} catch (Exception ex) {
				Logs.PrintException(ex);
			}
		}).start();
	}

	public void executeEvent_UI_Thread() {
		final CallBackListener listener = m_uiListener != null ? m_uiListener : m_logicListener;
		if (listener == null)
			return;
		final EventArges e = m_uiArges != null ? m_uiArges : new EventArges(null);
		e.IsUiDelegateCallBack = true;
		e.m_agent = this;
		new Handler(Looper.getMainLooper()).post(() -> listener.EventActivated(e));
	}
}
