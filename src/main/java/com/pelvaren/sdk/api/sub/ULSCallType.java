/*
 * Call kinds, each with an int code from 0 to 4, plus lookups by code and by constant name.
 */
package com.pelvaren.sdk.api.sub;

public enum ULSCallType {
	Unknown(0),
	P2P(1),
	DIRECT(2),
	CallBack(3), 
	AUTO(4);

	public int code = 0;

	ULSCallType(int code) {
		this.code = code;
	}

	/**
	 * Unlike ULSCallState, an unmatched code falls back to DIRECT rather than Unknown. For
	 * example, 9 gives DIRECT while 0 gives Unknown.
	 */
	public static ULSCallType valueOfDefault(int code) {
		ULSCallType ret = DIRECT;
		ULSCallType values[] = ULSCallType.values();
		for (ULSCallType type : values) {
			if (type.getCode() == code) {
				ret = type;
				break;
			}
		}
		return ret;
	}

	/**
	 * The name match is case-sensitive; null or an unknown name gives Unknown.
	 */
	public static ULSCallType valueOfString(String str) {
		ULSCallType ret = Unknown;
		if (str == null) {
			return ret;
		}
		try {
			ret = ULSCallType.valueOf(str);
		} catch (Exception e) {
			ret = Unknown;
		}
		return ret;
	}

	public int getCode() {
		return this.code;
	}
}
