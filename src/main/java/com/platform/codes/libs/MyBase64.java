package com.platform.codes.libs;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * 字符串的 Base64 编解码（UTF-8 文本，flags 同 android.util.Base64）；编码结果不带末尾换行，可直接用作请求头
 */
public class MyBase64 {

	public static String encodeToString(String text, int flags) {
		if (text == null)
			return "";
		return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), flags).trim();
	}

	/**
	 * 解码失败返回空串
	 */
	public static String decodeStr(String b64, int flags) {
		try {
			return new String(Base64.decode(b64, flags), StandardCharsets.UTF_8);
		} catch (Exception e) {
			Logs.PrintException(e);
			return "";
		}
	}
}
