/*
 * Turns a Serializable object into a String holding its Java serialization bytes, and turns such a
 * String back into an object. Both directions use ISO-8859-1, which maps each byte 0–255 to one
 * char and back, so the bytes survive the round trip unchanged.
 */
package com.platform.codes.libs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;

public class SerializeTool {
	/**
	 * 将类对象转换成字符串
	 * 
	 * @param cls
	 *            类对象
	 * @return 字符串
	 */
	public static String classToString(Object cls) {
		ObjectOutputStream objOut = null;
		ByteArrayOutputStream byteOut = null;
		String str = null;
		try {
			byteOut = new ByteArrayOutputStream();
			objOut = new ObjectOutputStream(byteOut);
			objOut.writeObject(cls);
			byte[] btArray = byteOut.toByteArray();
			str = new String(btArray, "ISO-8859-1");
		} catch (IOException e) {
			Logs.PrintException(e);
		} finally {
			try {
				if (objOut != null)
					objOut.close();
				if (byteOut != null)
					byteOut.close();
			} catch (IOException e) {
				Logs.PrintException(e);
			}
		}
		// Any serialization failure, such as a field that is not serializable, gives an empty
		// string rather than null.
		return str == null ? "" : str;
	}

	/**
	 * 将字符串反序列化为对应类型
	 * 
	 * @param <T>
	 * @param str
	 *            字符串
	 * @param cls
	 *            类型
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Serializable> T getClassFromString(String str, Class<T> cls) {
		if (str == null)
			return null;
		ObjectInputStream objInputStream = null;
		byte[] btArray;
		T obj = null;
		try {
			btArray = str.getBytes("ISO-8859-1");
			objInputStream = new ObjectInputStream(new ByteArrayInputStream(btArray));
			// The cast is unchecked, so an object of another type is returned as-is and fails only
			// where the caller uses it as T. A null input, or a read or class-lookup failure,
			// returns null.
			obj = (T) objInputStream.readObject();
		} catch (UnsupportedEncodingException e1) {
		} catch (IOException e) {
			Logs.PrintException(e);
		} catch (ClassNotFoundException e) {
			Logs.PrintException(e);
		} finally {
			try {
				if (objInputStream != null)
					objInputStream.close();
			} catch (IOException e) {
				Logs.PrintException(e);
			}
		}
		return obj;
	}
}
