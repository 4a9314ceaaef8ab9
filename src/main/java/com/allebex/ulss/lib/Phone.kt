/*
 * Derives three device identifiers and keeps each in a companion field after the first non-empty
 * result, so later calls return the same string. GetImei and GetImsi also store their values in
 * DataCache, so these survive restarts. DeviceId is held only in memory and is rebuilt from
 * GetImei, ANDROID_ID and the system serial property. The companion fields are plain vars with no
 * locking.
 */
package com.allebex.ulss.lib

import android.content.Context
import android.os.Build
import android.provider.Settings
import java.util.UUID

// 设备标识：缓存的 ANDROID_ID、由硬件信息生成的 UUID，以及二者与序列号组合后的 MD5 设备号
class Phone {
    companion object{
        /**
         * 获取设备标识：优先读取缓存，缓存为空时取 ANDROID_ID 并写入缓存。
         */
        fun GetImei(context: Context): String {
            // Once a value is held, the context is no longer used.
            if(Imei.length > 0){
                return Imei
            }

            try{
                var cache = DataCache.getStringData("ulink_imei", "")
                Imei =  cache
                if(Imei.length == 0){
                    // If this returns null, the assignment to the non-null field throws. The catch
                    // swallows it, so an empty string is returned and nothing is cached.
                    Imei = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
                    if(Imei.length > 0) {
                        DataCache.setStringData("ulink_imei", Imei)
                    }
                }
            }catch (ex: Exception){
            }
            return Imei
        }

        /**
         * 获取设备 UUID：优先读取缓存，缓存为空时由硬件信息生成并写入缓存。
         */
        fun GetImsi(@Suppress("UNUSED_PARAMETER") context: Context?): String {
            if(Imsi.length > 0){
                return Imsi
            }
            try{
                var cache = DataCache.getStringData("ulink_imsi", "")
                Imsi =  cache
                if(Imsi.length == 0) {
                    // Each Build field adds the last digit of its length, e.g. a BOARD of length
                    // 12 adds "2". The result depends only on those lengths, so devices with equal
                    // field lengths get the same UUID.
                    val strBasic = "35" +
                            Build.BOARD.length % 10 + Build.BRAND.length % 10 +
                            Build.CPU_ABI.length % 10 + Build.DEVICE.length % 10 +
                            Build.DISPLAY.length % 10 + Build.HOST.length % 10 +
                            Build.ID.length % 10 + Build.MANUFACTURER.length % 10 +
                            Build.MODEL.length % 10 + Build.PRODUCT.length % 10 +
                            Build.TAGS.length % 10 + Build.TYPE.length % 10 +
                            Build.USER.length % 10 //13 位
                    // Both 32-bit hash codes are widened to long, so the same inputs always give
                    // the same UUID string.
                    val uuid = UUID(strBasic.hashCode().toLong(), "ulink".hashCode().toLong()).toString()
                    Imsi = uuid
                    if (Imsi.length > 0) {
                        DataCache.setStringData("ulink_imsi", Imsi)
                    }
                }
            }catch (ex: Exception){
            }
            return Imsi
        }

        var appDeviceId: String = ""

        /**
         * 获取唯一标识符
         * @param context
         * @return
         */
        fun DeviceId(context: Context): String {
            if(appDeviceId.length > 0){
                return appDeviceId
            }
            // ANDROID_ID is read again even when GetImei already returned it, so it can appear
            // twice in the hashed string.
            val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            var str = GetImei(context)
            if (androidId != null)
                str += androidId

            str += getDeviceSerialno()

            // The result is the 32-character upper-case hex MD5 of the joined string.
            appDeviceId = ULCrypt.MD5(str)
            return appDeviceId
        }

        /**
         * Reads ro.serialno through the SystemProperties.get method by reflection. Any failure,
         * including a missing class or method, returns an empty string.
         */
        fun getDeviceSerialno(): String {
            try {
                val c = Class.forName("android.os.SystemProperties")
                val get = c.getMethod("get", String::class.java)
                return get.invoke(c, "ro.serialno") as String

            } catch (e: Exception) {
                return ""
            }

        }

        var Imei: String = ""
        var Imsi: String = ""
    }
}
