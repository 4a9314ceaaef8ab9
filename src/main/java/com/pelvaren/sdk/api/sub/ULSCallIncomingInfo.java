/*
 * Holds the details of one incoming call and passes them between Android components as a
 * Parcelable. writeToParcel and CREATOR exchange the fields by position, so the two must stay in
 * step. setFrom stores the raw sender string and also fills m_devId, m_appId and m_clientId from
 * it when ReceiverExplain splits it into exactly three parts.
 */
package com.pelvaren.sdk.api.sub;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelvaren.sdk.lib.ReceiverExplain;

public class ULSCallIncomingInfo implements Parcelable {
	/**
	 * A parcel round trip keeps Unknown, because its code 0 is matched on the way back in.
	 */
	public ULSCallType m_callType = ULSCallType.Unknown;
	/**
	 * The string fields start empty. setFromPhone, setCallId and setAttUserData turn null into an
	 * empty string, while setFrom and direct writes to these public fields accept null.
	 */
	public String m_callId = "";
	public String m_attData = "";
	public String m_fromPhone = "";
	public String m_from = "";
	public String m_clientId = "";
	public String m_devId = "";
	public String m_appId = "";

	public void setCallType(ULSCallType type) {
		m_callType = type;
	}

	public static final Creator<ULSCallIncomingInfo> CREATOR = new Creator<ULSCallIncomingInfo>() {
		public ULSCallIncomingInfo createFromParcel(Parcel parcel) {
			ULSCallIncomingInfo bean = new ULSCallIncomingInfo();
			// An int that matches no ULSCallType code comes back as DIRECT, not Unknown. For
			// example, 9 gives DIRECT.
			bean.m_callType = ULSCallType.valueOfDefault(parcel.readInt());
			bean.m_callId = parcel.readString();
			bean.m_fromPhone = parcel.readString();
			bean.m_from = parcel.readString();
			bean.m_devId = parcel.readString();
			bean.m_appId = parcel.readString();
			bean.m_clientId = parcel.readString();
			bean.m_attData = parcel.readString();
			return bean;
		};

		public ULSCallIncomingInfo[] newArray(int size) {
			return new ULSCallIncomingInfo[size];
		};
	};

	/**
	 * No file descriptors are written, so no content flags are reported.
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * The call type goes out as its int code, followed by the strings in the order
	 * createFromParcel reads them. Changing either order alone shifts every later field on read.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(m_callType.getCode());
		dest.writeString(m_callId);
		dest.writeString(m_fromPhone);
		dest.writeString(m_from);
		dest.writeString(m_devId);
		dest.writeString(m_appId);
		dest.writeString(m_clientId);
		dest.writeString(m_attData);
	}

	public String getFromPhone() {
		return m_fromPhone;
	}

	public void setFromPhone(String m_fromPhone) {
		this.m_fromPhone = m_fromPhone == null ? "" : m_fromPhone;
	}

	public String getCallId() {
		return m_callId;
	}

	public void setCallId(String m_callId) {
		this.m_callId = m_callId == null ? "" : m_callId;
	}

	public String getAttedData() {
		return m_attData;
	}

	public void setAttUserData(String m_attData) {
		this.m_attData = m_attData == null ? "" : m_attData;
	}

	/**
	 * m_from is stored even when splitting fails. On a null result or any count other than three,
	 * the three id fields keep their earlier values; for example, a two-part string leaves
	 * previously set ids in place.
	 */
	public void setFrom(String str) {
		m_from = str;
		String[] clientIds = ReceiverExplain.ClientIDFCSpilt(str);
		if (clientIds != null) {
			if (clientIds.length == 3) {
				this.m_devId = clientIds[0];
				this.m_appId = clientIds[1];
				this.m_clientId = clientIds[2];
			}
		}
	}

	public String getClientId() {
		return m_clientId;
	}

	public boolean checkCrossCall() {
		return false;
	}
}
