/*
 * Computes an MD5 digest and renders it as upper-case hexadecimal. If no digest can be obtained,
 * it returns an empty string.
 */
package com.allebex.ulss.lib

import java.security.MessageDigest
import java.util.Locale

// MD5 摘要，输出大写十六进制字符串
class ULCrypt {
    companion object {
        fun MD5(src: String): String {
            var rs = ""
            val rb: ByteArray
            try {
                val md = MessageDigest.getInstance("MD5")
                md.reset()
                // toByteArray uses UTF-8, so non-ASCII input is hashed as its UTF-8 bytes.
                md.update(src.toByteArray())
                rb = md.digest()
            } catch (ex: Exception) {
                return rs
            }

            val hexString = StringBuffer()
            for (i in rb.indices) {

                // 取MD5字节数组第i位的无符号值
                val value = rb[i].toInt() and 0xff

                val hex = Integer.toHexString(value)
                // Single-digit bytes get a leading zero, e.g. 0x0a renders as "0a", which keeps
                // the output at 32 characters.
                if (hex.length == 1) {
                    hexString.append("0").append(Integer.toHexString(0xFF and rb[i].toInt()))
                } else
                    hexString.append(Integer.toHexString(0xFF and rb[i].toInt()))
            }
            // Upper-casing only affects the letters a to f.
            rs = hexString.toString().uppercase(Locale.getDefault())
            return rs
        }
    }
}
