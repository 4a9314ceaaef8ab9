package com.platform.codes.events;

/**
 * 事件参数：发送者与两个附带参数；在 UI 线程回调时 IsUiDelegateCallBack 为 true
 */
public class EventArges {
	private Object Sender;
	private Object EventAges;
	private Object OtherEventAges;
	public boolean IsUiDelegateCallBack = false;
	DelegateAgent m_agent;

	public EventArges(Object sender) {
		this(sender, null, null);
	}

	public EventArges(Object sender, Object eventAges) {
		this(sender, eventAges, null);
	}

	public EventArges(Object sender, Object eventAges, Object otherEventAges) {
		Sender = sender;
		EventAges = eventAges;
		OtherEventAges = otherEventAges;
	}

	public Object getSender() {
		return Sender;
	}

	public void setSender(Object sender) {
		Sender = sender;
	}

	public Object getEventAges() {
		return EventAges;
	}

	public void setEventAges(Object eventAges) {
		EventAges = eventAges;
	}

	public Object getOtherEventAges() {
		return OtherEventAges;
	}

	public void setOtherEventAges(Object otherEventAges) {
		OtherEventAges = otherEventAges;
	}

	/**
	 * 派发本事件的代理，逻辑线程里用它设置 UI 参数并回到 UI 线程
	 */
	public DelegateAgent getUI_DelegateAgent() {
		return m_agent;
	}
}
