/*
 * Provides static helpers for MD5 hex digests, UTF-8 URL encoding, and RSA with PKCS#1 padding
 * over Base64 text. Public keys arrive as Base64 X.509 text through getPublicKeyFromX509, and
 * private keys as raw PKCS#8 bytes. The decrypt methods split ciphertext into 128-byte blocks, the
 * block size of a 1024-bit RSA key, and decrypt each one separately, while the encrypt methods
 * treat the input as one block. When islog is true and OrderTrans.checkDataType() is false,
 * encryptByBase64 and decryptByBase64 return their text unchanged. Most failures are caught and
 * become an empty string or null.
 */
package com.pelvaren.sdk.lib;

import com.pelvaren.sdk.api.tools.Base64Util;
import com.pelvaren.sdk.natives.OrderTrans;
import com.pelvaren.sdk.work.LogInfoSwitch;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

//MD5 URLEncoder RSA
//RSA/ECB/PKCS1Padding
public class MyCrpty {
    public MyCrpty() {
    }

    /**
     * A null text gives "" without hashing; otherwise the UTF-8 bytes are hashed.
     */
    public static String MD5(String text) {
        if (text != null) {
            try {
                return MD5(text.getBytes("UTF-8"));
            } catch (Exception e) {
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * Builds 32 uppercase hex digits, two per digest byte. The mask 255 & b turns the signed byte
     * into 0..255, and single-digit results get a leading zero, so byte 0x0A becomes "0a" and then
     * "0A" after upper-casing. Any failure returns an empty string.
     */
    public static String MD5(byte[] data) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(data);
            byte[] digestMessage = digest.digest();
            StringBuffer md5StrBuff = new StringBuffer();

            for(int i = 0; i < digestMessage.length; ++i) {
                if (Integer.toHexString(255 & digestMessage[i]).length() == 1) {
                    md5StrBuff.append("0").append(Integer.toHexString(255 & digestMessage[i]));
                } else {
                    md5StrBuff.append(Integer.toHexString(255 & digestMessage[i]));
                }
            }

            return md5StrBuff.toString().toUpperCase();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Uses form-style encoding in UTF-8, so a space becomes "+". If the encoding exception is
     * thrown, it is logged and the result stays an empty string.
     */
    public static String URLEncoder(String Input) {
        String Output = "";

        try {
            Output = java.net.URLEncoder.encode(Input, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LogInfoSwitch.printException(e);
        }

        return Output;
    }

    /**
     * Decodes both the Base64 key and the ciphertext, then decrypts under the caller's cipher
     * transformation in 128-byte slices, one RSA block at a time. Example: 300 bytes of ciphertext
     * give slices at offsets 0, 128 and 256, of sizes 128, 128 and 44. The plaintext is built with
     * the platform default charset, and any exception gives null.
     */
    public static String decryptByPublicKey(String key, String str, String Algorithms) {
        try {
            byte[] decode = Base64Util.decode(key, 0);
            X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(decode);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey pubKey = keyFactory.generatePublic(x509KeySpec);
            Cipher cipher = Cipher.getInstance(Algorithms);
            cipher.init(Cipher.DECRYPT_MODE, pubKey);
            byte[] b = Base64Util.decode(str, 0);
            int inputLen = b.length;
            int offSet = 0;
            int i = 0;
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

            byte[] cache;
            // decrypt in blocks of 128 bytes
            for(int remaining = inputLen - offSet; remaining > 0; remaining = inputLen - offSet) {
                if (remaining > 128) {
                    cache = cipher.doFinal(b, offSet, 128);
                } else {
                    cache = cipher.doFinal(b, offSet, remaining);
                }

                byteArrayOutputStream.write(cache, 0, cache.length);
                ++i;
                offSet = i * 128;
            }

            cache = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();
            return new String(cache);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Despite its name, privateKey is parsed as an X.509 public key by getPublicKeyFromX509 and
     * then used to decrypt. When islog is true and OrderTrans.checkDataType() returns false, deStr
     * comes back unchanged, without any decoding.
     */
    public static String decryptByBase64(String privateKey, String deStr, boolean islog) {
        try {
            if (islog && !OrderTrans.checkDataType()) {
                return deStr;
            } else {
                PublicKey prikey = getPublicKeyFromX509("RSA", privateKey);
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.DECRYPT_MODE, prikey);
                InputStream ins = new ByteArrayInputStream(Base64Util.decode(deStr, 0));
                ByteArrayOutputStream writer = new ByteArrayOutputStream();
                // Each read of up to 128 bytes from the in-memory stream yields one RSA block. A
                // shorter final read is copied into an array of exactly that size, because
                // doFinal(block) consumes the whole array.
                byte[] buf = new byte[128];

                while(true) {
                    int bufl;
                    if ((bufl = ins.read(buf)) == -1) {
                        // At end of input, the collected plaintext blocks are decoded as UTF-8.
                        return new String(writer.toByteArray(), "UTF-8");
                    }

                    byte[] block;
                    if (128 == bufl) {
                        block = buf;
                    } else {
                        block = new byte[bufl];

                        for(int i = 0; i < bufl; ++i) {
                            block[i] = buf[i];
                        }
                    }

                    writer.write(cipher.doFinal(block));
                }
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Follows the same passthrough rule as decryptByBase64. Otherwise it returns the Base64 text
     * of encryptByByte's result, or null when that fails.
     */
    public static String encryptByBase64(String publicKey, String enStr, boolean islog) {
        try {
            if (islog && !OrderTrans.checkDataType()) {
                return enStr;
            }

            byte[] data = encryptByByte(publicKey, enStr);
            if (data != null) {
                return Base64Util.encodeStr(data, 0);
            }
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Encrypts the UTF-8 bytes in a single doFinal, so the input must fit one PKCS#1 block: the
     * key size in bytes minus 11, for example 117 bytes with a 1024-bit key. Longer input throws
     * inside the method and yields null.
     */
    public static byte[] encryptByByte(String publicKey, String enStr) {
        try {
            PublicKey pubKey = getPublicKeyFromX509("RSA", publicKey);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, pubKey);
            return cipher.doFinal(enStr.getBytes("UTF-8"));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Unlike the other helpers, this lets parse failures reach the caller as checked exceptions.
     */
    public static PublicKey getPublicKeyFromX509(String algorithm, String bysKey) throws NoSuchAlgorithmException, InvalidKeySpecException {
        byte[] decodedKey = Base64Util.decode(bysKey, 0);
        X509EncodedKeySpec x509 = new X509EncodedKeySpec(decodedKey);
        KeyFactory keyFactory = KeyFactory.getInstance(algorithm);
        return keyFactory.generatePublic(x509);
    }

    /**
     * Expects raw DER-encoded PKCS#8 bytes, not Base64, and returns null if they do not parse as
     * an RSA key.
     */
    public static PrivateKey loadPrivateKey(byte[] key) {
        try {
            PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(key);
            KeyFactory keyf = KeyFactory.getInstance("RSA");
            RSAPrivateKey privateKey = (RSAPrivateKey)keyf.generatePrivate(priPKCS8);
            return privateKey;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Encrypts with the private key, so the matching public key can decrypt the output, as
     * decryptByPublicKey does. The same single-block length limit as encryptByByte applies.
     */
    public static byte[] tempPrivateEncry(String enStr, byte[] key) {
        try {
            PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(key);
            KeyFactory keyf = KeyFactory.getInstance("RSA");
            RSAPrivateKey keys = (RSAPrivateKey)keyf.generatePrivate(priPKCS8);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keys);
            return cipher.doFinal(enStr.getBytes("UTF-8"));
        } catch (Exception e) {
            return null;
        }
    }
}
