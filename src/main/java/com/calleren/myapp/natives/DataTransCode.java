package com.calleren.myapp.natives;

/**
 * Wraps native routines from the enginlib library: string encryption and ring-buffer operations.
 * The library loads when the class initializes, so a missing library fails on first use of the
 * class. RingBufferInit returns a long, and every other ring-buffer method takes a long handle as
 * its first argument.
 */
public class DataTransCode {
	static DataTransCode Instance = null;
	/**
	 * Creates the shared instance on the first call and returns that same object afterwards.
	 */
	public static DataTransCode getInstance() {
		if (Instance == null) {
			Instance = new DataTransCode();
		}
		return Instance;
	}
	static {
		System.loadLibrary("enginlib");
	}
	/**
	 * 加密数据
	 * 
	 */
	public native String EncryptData(String data);
	/**
	 * 加密数据
	 * 
	 */
	public native String CustEncryptData(String data,String key);
	/**
	 * 获取数据格式
	 * 
	 */
	public native int RingBufferGetDataType(long ringhand);
	/**
	 * 获取模式
	 * 
	 */
	public native int RingBufferGetMode(long ringhand);
	/**
	 * 构造http 请求头
	 * 
	 */
	public native byte[] RingBufferFormHTHeader(long ringhand,int userId, int softwndId,int v);
	/**
	 * 初始化虚拟堆
	 * 
	 */
	public native long RingBufferInit(int RingSize);
	/**
	 * 释放虚拟堆
	 * 
	 */
	public native boolean RingBufferFree(long ringhand);

	/**
	 * 重置虚拟堆
	 * 
     */
	public native boolean RingBufferReset(long ringhand);
	/**
	 * 填充RingBuffer
	 * 
	 */
	public native int RingBufferPut(long ringhand,byte[] data, int SetLength);

	/**
	 * 获取虚拟堆的一部分
	 * 
	 */
	public native byte[] RingBufferGet(long ringhand);
}
