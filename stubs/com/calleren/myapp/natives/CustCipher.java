// 替身：代替 libenginlib 的 CustEncryptData(data,key) 所用的自定义密钥加密：客户端的影子 ShadowDataTransCode 用它加密，
// 后台替身用它解开改密码请求里的 oldpwd/newpwd。AES（密钥 = MD5(key) 的 16 字节），输出 Base64 文本。
package com.calleren.myapp.natives;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CustCipher {
	static Cipher Make(int mode, String key) throws Exception {
		byte[] k = MessageDigest.getInstance("MD5").digest((key == null ? "" : key).getBytes(StandardCharsets.UTF_8));
		Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
		c.init(mode, new SecretKeySpec(k, "AES"));
		return c;
	}

	public static String Encrypt(String data, String key) {
		try {
			byte[] out = Make(Cipher.ENCRYPT_MODE, key).doFinal((data == null ? "" : data).getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(out);
		} catch (Exception e) {
			return "";
		}
	}

	/** 解不开时返回空串 */
	public static String Decrypt(String text, String key) {
		try {
			byte[] in = Base64.getMimeDecoder().decode(text.trim());
			return new String(Make(Cipher.DECRYPT_MODE, key).doFinal(in), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return "";
		}
	}
}
