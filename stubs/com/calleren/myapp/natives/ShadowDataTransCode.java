// 替身：libenginlib 中 DataTransCode 的 native 方法（Robolectric 影子类，在 robolectric.properties 中登记）。
// 这里只有加密：CustEncryptData(data,key) 由 CustCipher 完成（后台替身用同一类解密）。
// EncryptData 在程序里没有调用方，不设；RingBuffer* 由屏幕共享部分补在本类里。
package com.calleren.myapp.natives;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(DataTransCode.class)
public class ShadowDataTransCode
{
	@Implementation
	protected String CustEncryptData(String data, String key)
	{
		return CustCipher.Encrypt(data, key);
	}
}
