// 替身：libULinkMediaEngine 中 OrderTrans 的 native 方法（Robolectric 影子类，在 robolectric.properties 中登记）。
// 加解密由 NativeCipher 完成。
package com.allebex.ulss.natives;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(OrderTrans.class)
public class ShadowOrderTrans
{
	@Implementation
	protected String CSRDecrypt(String text, String key)
	{
		return NativeCipher.CSRDecrypt(text, key);
	}

	@Implementation
	protected String CSREncrypt(String text, String key)
	{
		return NativeCipher.CSREncrypt(text, key);
	}

	@Implementation
	protected String ULTempDataSwap(String csToken)
	{
		return NativeCipher.ULTempDataSwap(csToken);
	}

	@Implementation
	protected String Encrypt(String text, String key)
	{
		return NativeCipher.Encrypt(text, key);
	}

	@Implementation
	protected String Decrypt(String text, String key)
	{
		return NativeCipher.Decrypt(text, key);
	}
}
