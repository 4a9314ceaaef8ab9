/*
 * Holds the identity of one call party. A user id has the form dev#app#client; setUserId accepts
 * either a bare 16-character client id or a composite id split by ReceiverExplain.ClientIDFCSpilt.
 * getCalledNumber chooses the best identifier for dialling, and getInComingInfo copies fields into
 * the info object sent to listeners.
 */
package com.pelvaren.sdk.core.call;

import com.pelvaren.sdk.api.sub.ULSCallIncomingInfo;
import com.pelvaren.sdk.api.sub.ULSCallType;
import com.pelvaren.sdk.lib.ReceiverExplain;
import com.pelvaren.sdk.lib.StringUtil;

public class CallUserInfo {
	public String m_clientId = "";
	public String m_userId = "";
	
	public String m_devId = "";
	public String m_appId = "";
	
	public String m_toPhone = "";
	public String m_fromPhone = "";
	public String m_display = "";
	public String m_callerDisplay = "";
	public String m_attData = "";
	public String m_audioCapbilities = "";
	public String m_voidCapbilities = "";

	public ULSCallType m_callType = ULSCallType.Unknown;
	public boolean m_mainCall = false;

	/**
	 * Builds the id only when it is empty and all three parts are set. Example: dev "d1", app
	 * "a2", client "c3" gives "d1#a2#c3", which is then cached in m_userId.
	 */
	public String getUserId() {
		if (StringUtil.StringEmpty(m_userId) && !StringUtil.StringEmpty(m_devId) && !StringUtil.StringEmpty(m_appId) && !StringUtil.StringEmpty(m_clientId)) {
			m_userId = m_devId + "#" + m_appId + "#" + m_clientId;
		}
		return m_userId;
	}

	/* may be phone or userid */
	public String getCalledNumber() {
		if (!StringUtil.StringEmpty(m_userId)) {
			return m_userId;	
		}
		if (!StringUtil.StringEmpty(m_clientId)) {
			return m_clientId;	
		}
		if (!StringUtil.StringEmpty(m_toPhone)) {
			return m_toPhone;	
		}
		return "";
	}

	public String getFromPhone() {
		return m_fromPhone;
	}

	
	public String getToPhone() {
		return m_toPhone;
	}

	/**
	 * Reads m_userId directly rather than through getUserId, so an id never composed is passed as
	 * stored. The caller phone comes from m_display, not m_fromPhone.
	 */
	public ULSCallIncomingInfo getInComingInfo(final String callId) {
		ULSCallIncomingInfo info = new ULSCallIncomingInfo();
		info.setFrom(m_userId);
		info.setFromPhone(this.m_display);
		info.setCallId(callId);
		info.setCallType(m_callType);
		info.setAttUserData(m_attData);
		return info;
	}

	/**
	 * A 16-character value sets only m_clientId. Anything else must split into exactly three parts
	 * or false is returned with no fields changed. A null argument throws NullPointerException
	 * from length().
	 */
	public boolean setUserId(String clientId) {
		if (clientId.length() == 16) {
			m_clientId = clientId;
		} else {
			String[] tmp = ReceiverExplain.ClientIDFCSpilt(clientId);
			if (tmp != null && tmp.length == 3) {
				this.m_userId = clientId;
				this.m_devId = tmp[0];
				this.m_appId = tmp[1];
				this.m_clientId = tmp[2];
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * Matches on either field; an empty stored value never matches.
	 */
	public boolean checkisSelfCallUser(final String userId, final String toPhone) {
		if (!StringUtil.StringEmpty(m_userId) && m_userId.equals(userId)) {
			return true;
		}
		if (!StringUtil.StringEmpty(m_toPhone) && m_toPhone.equals(toPhone)) {
			return true;
		}
		return false;
	}
}
