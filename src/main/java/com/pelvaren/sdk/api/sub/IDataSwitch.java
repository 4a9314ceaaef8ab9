package com.pelvaren.sdk.api.sub;

/**
 * 由本地库（OrderTrans.init）回调的数据交换接口，方法名须与本地库一致。
 * testBool: 1 为收到的指令（HashMap），其他为待发送的 SendPacket；
 * testObject: 0 加密、1 解密、2 当前时间毫秒串。
 */
public interface IDataSwitch {
	public boolean testBool(int kind, Object obj);

	public Object testObject(int kind, Object obj);
}
