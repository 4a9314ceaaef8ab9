/*
 * Message kinds carried in Message.what, each tied to an integer code. valueOfDefault maps a code
 * back to its kind and yields NONE for unknown codes.
 */
package com.pelvaren.sdk.core;

public enum BridgeDataType {
	NONE(-1),
	SERVER_ORDER(1),
	SERVER_MESSAGE(501);

	public int code = 0;

	public int getCode() {
		return code;
	}

	private BridgeDataType(int code) {
		this.code = code;
	}

	public static BridgeDataType valueOfDefault(int index) {
		for (BridgeDataType value : BridgeDataType.values())
			if (value.getCode() == index)
				return value;
		return BridgeDataType.NONE;
	}
}
