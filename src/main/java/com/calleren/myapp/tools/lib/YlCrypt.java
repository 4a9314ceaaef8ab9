/*
 * Groups hashing and encoding helpers. ServerCrptyEncrypt passes content to the native transcoder,
 * keyed by the session's user token. MD5 turns text or bytes into a lowercase hex digest and
 * returns an empty string on empty input or failure, and URLEncoder percent-encodes text as UTF-8.
 */
package com.calleren.myapp.tools.lib;

import com.calleren.myapp.appBase.LoginUserSession;
import com.calleren.myapp.natives.DataTransCode;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;

/**
 * 加密组件
 */
public class YlCrypt {
    //region server method


    static String m_serverKey;
    /**
     * The key is whatever token the current session holds, so results change after login or
     * logout.
     */
    static String getServerKey() {
        return LoginUserSession.userToken;
    }

    public static void resetSeverCrpty() {
        m_serverKey = null;
    }

    public static String ServerCrptyEncrypt(String content) {
        return DataTransCode.getInstance().CustEncryptData(content,
                getServerKey());
    }

    //endregion

    //region 基本加密

    //region MD5

    //region common

    public static String MD5(String val) {
        // A null value, and an empty string whose byte array is empty, both give "".
        if (val != null) {
            try {
                byte[] md5bytes = val.getBytes("UTF-8");
                return MD5(md5bytes);
            } catch (Exception e) {
            }
        }
        return "";
    }

    //endregion

    //region net method

    public static String MD5(byte[] md5bytes) {
        if (md5bytes != null && md5bytes.length > 0) {
            MessageDigest messageDigest = null;
            try {
                messageDigest = MessageDigest.getInstance("MD5");
                messageDigest.reset();
                messageDigest.update(md5bytes);
            } catch (Exception notFound) {
                return "";
            }
            byte[] byteArray = messageDigest.digest();
            StringBuffer md5StrBuff = new StringBuffer();
            for (int i = 0; i < byteArray.length; i++) {
                // Pads single-digit bytes so each byte gives exactly two hex characters, e.g. 0x0a
                // becomes "0a" and not "a"; a 16-byte MD5 digest always yields 32 characters.
                if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {
                    md5StrBuff.append("0").append(
                        Integer.toHexString(0xFF & byteArray[i]));
                } else {
                    md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
                }
            }
            String myMd5 = md5StrBuff.toString().toLowerCase();
            return myMd5;
        } else {
            return "";
        }
    }

    //endregion

    //endregion

    public static String URLEncoder(String content) {
        // Returns "" if UTF-8 is reported as unsupported.
        String md5str = "";
        try {
            md5str = URLEncoder.encode(content, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            AppLogs.PrintException(ex);
        }
        return md5str;
    }

    //endregion

}
