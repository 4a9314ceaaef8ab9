package com.pelvaren.sdk.api.tools;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Base64 编解码，flags 同 android.util.Base64
 */
public class Base64Util {

	/**
	 * 文本（UTF-8）编码为一行 Base64，不换行，可直接用作 Authorization 头
	 */
	public static String encodeStr(String text) {
		return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	public static String encodeStr(byte[] data, int flags) {
		return Base64.encodeToString(data, flags);
	}

	public static byte[] decode(String str, int flags) {
		return Base64.decode(str, flags);
	}
}
