/*
 * Checks the RSA signature on a synchronous payment result. The signed text is everything before
 * "&sign_type=", the signature is the quoted value after "&sign=", and the public key has its PEM
 * markers and whitespace removed before decoding. The three int constants report bad input, a
 * failed check or a success.
 */
package com.calleren.myapp.appUi.view.money.alipay;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * 支付宝同步结果验签：result 为 k="v"&amp;...&amp;sign_type="RSA"&amp;sign="..."，
 * 用公钥对 &amp;sign_type 之前的内容验证 SHA1withRSA 签名
 */
public class ResultChecker {
	public static final int RESULT_INVALID_PARAM = 0;
	public static final int RESULT_CHECK_SIGN_FAILED = 1;
	public static final int RESULT_CHECK_SIGN_SUCCEED = 2;

	/**
	 * @param result 结果中的 result 部分
	 * @param publicKey 公钥（Base64 的 X.509 编码，可带 PEM 头尾）
	 * @return 1 为签名不对
	 */
	public static int checkSign(String result, String publicKey) {
		if (result == null || publicKey == null)
			return RESULT_INVALID_PARAM;
		// Only the first occurrence of each marker counts. For example,
		// a="1"&sign_type="RSA"&sign="xyz" gives the content a="1" and the signature text xyz.
		int signTypeAt = result.indexOf("&sign_type=");
		int signAt = result.indexOf("&sign=");
		if (signTypeAt < 0 || signAt < 0)
			return RESULT_INVALID_PARAM;
		String content = result.substring(0, signTypeAt);
		String sign = trimQuotes(result.substring(signAt + "&sign=".length()));
		try {
			// Removes marker lines such as -----BEGIN PUBLIC KEY----- and all whitespace, so a PEM
			// block and a bare Base64 string decode to the same X.509 bytes.
			String key = publicKey.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
			PublicKey pubKey = KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initVerify(pubKey);
			signature.update(content.getBytes(StandardCharsets.UTF_8));
			return signature.verify(Base64.decode(sign, Base64.DEFAULT)) ? RESULT_CHECK_SIGN_SUCCEED : RESULT_CHECK_SIGN_FAILED;
		} catch (Exception e) {
			// Bad Base64, a malformed key or any crypto error is reported as a failed check, not
			// as invalid input.
			return RESULT_CHECK_SIGN_FAILED;
		}
	}

	/**
	 * Cuts at the next '&' in case more parameters follow the signature, then strips one leading
	 * and one trailing double quote.
	 */
	private static String trimQuotes(String value) {
		int end = value.indexOf('&');
		if (end >= 0)
			value = value.substring(0, end);
		if (value.startsWith("\""))
			value = value.substring(1);
		if (value.endsWith("\""))
			value = value.substring(0, value.length() - 1);
		return value;
	}
}
