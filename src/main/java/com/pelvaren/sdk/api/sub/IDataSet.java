package com.pelvaren.sdk.api.sub;

/**
 * 本地库创建发送包（SendPacket）后由此填入内容，方法名须与本地库一致。
 */
public interface IDataSet {
	public void set(int type, byte[] message, String comm, String owner, Object tagData);
}
