/*
 * Call lifecycle states, each carrying an int code from -1 to 4. valueOfDefault scans values() for
 * a matching code and returns Unknown when none matches; for example, 7 gives Unknown.
 */
package com.pelvaren.sdk.api.sub;

public enum ULSCallState {
	Unknown(-1),
	IDLE(0),
	Invite(1),
	RING(2),
	TALK(3),
	HUNGUP(4);

	public int code = 0;

	ULSCallState(int code) {
		this.code = code;
	}

	public static ULSCallState valueOfDefault(int code) {
		ULSCallState ret = Unknown;
		ULSCallState values[] = ULSCallState.values();
		for (ULSCallState type : values) {
			if (type.getCode() == code) {
				ret = type;
				break;
			}
		}
		return ret;
	}

	/**
	 * The name match is exact and case-sensitive: "RING" gives RING, while "ring", null or any
	 * other failure gives Unknown.
	 */
	public static ULSCallState valueOfString(String str) {
		ULSCallState ret = Unknown;
		if (str == null) {
			return ret;
		}
		try {
			ret = ULSCallState.valueOf(str);
		} catch (Exception e) {
			ret = Unknown;
		}
		return ret;
	}

	public int getCode() {
		return this.code;
	}
}
