/*
 * Carries an outcome as a state code, an event code and a message, defaulting to 0, 0 and an empty
 * string. The message setter and the string constructor turn null into an empty string, so getMsg
 * stays non-null unless m_msg is assigned directly.
 */
package com.pelvaren.sdk.api.sub;

public class ULSReason {
	public int m_stateCode = 0;
	public int m_eventCode = 0;
	public String m_msg = "";

	public int getEventCode() {
		return m_eventCode;
	}

	public String getMsg() {
		return m_msg;
	}

	public int getStateCode() {
		return m_stateCode;
	}

	public void setEventCode(int m_eventCode) {
		this.m_eventCode = m_eventCode;
	}

	public void setMsg(String m_msg) {
		this.m_msg = m_msg == null ? "" : m_msg;
	}

	public void setStateCode(int m_stateCode) {
		this.m_stateCode = m_stateCode;
	}

	public ULSReason() {
	}

	public ULSReason(int stateCode) {
		m_stateCode = stateCode;
	}

	public ULSReason(int stateCode, int eventCode) {
		m_stateCode = stateCode;
		m_eventCode = eventCode;
	}

	public ULSReason(int stateCode, String msg) {
		m_stateCode = stateCode;
		this.m_msg = msg == null ? "" : msg;
	}
}
