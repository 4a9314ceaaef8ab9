/*
 * Keeps a per-URL Last-Modified cache and typed key-value helpers in one SharedPreferences file
 * named ULSDKBuild.SDK_TAG plus "_net_cache". Every companion method delegates to
 * SharedPreferencesCache with that file name, so these values stay apart from DataCache's file.
 * The Last-Modified pair keys each entry by the hash code of URL.file, which is the path plus
 * query, so host and protocol play no part in the key. WebManager reads an entry when building a
 * connection and writes it after a full 200 response, but only when its autoCheckLastModified flag
 * is 1.
 */
package com.allebex.ulss.core

import com.allebex.ulss.ULSDKBuild
import com.allebex.ulss.lib.SharedPreferencesCache
import java.net.URL

// 网络缓存
class NetworkData
    : SharedPreferencesCache() {
    companion object{
        /**
         * Computed on each access, and differs from DataCache's "_app_cache" file name.
         */
        private val AppDataTag: String
            get() {
                return ULSDKBuild.SDK_TAG + "_net_cache"
            }

        /**
         * A null URL returns false without touching storage; otherwise this returns the commit
         * result. Two URLs whose file parts share a hash code share one entry.
         */
        fun setLastModified(url: URL?, modified: String): Boolean {
            if (url == null) {
                return false
            }
            return setStringData(url.file.hashCode().toString(), modified)
        }

        /**
         * A null URL gives null, while a URL with nothing stored gives an empty string;
         * SetHttpLastModified treats both as no value.
         */
        fun getLastModified(url: URL?): String? {
            if (url == null) {
                return null
            }
            return getStringData(url.file.hashCode().toString(), "")
        }

        fun setBooleanData(key: String, data: Boolean): Boolean {
            return SharedPreferencesCache.setBooleanData(AppDataTag, key, data)
        }

        fun getBooleanData(key: String, defaultValue: Boolean): Boolean {
            return SharedPreferencesCache.getBooleanData(AppDataTag, key, defaultValue)
        }

        //获取、设置 实现数据缓存
        fun getStringData(key: String, defaultValue: String): String {
            return SharedPreferencesCache.getStringData(AppDataTag, key, defaultValue)
        }

        /**
         * 设置缓存记录
         * @param key   缓存键
         * @param data  缓存数据
         * @return 执行结果
         */
        fun setStringData(key: String, data: String): Boolean {
            return SharedPreferencesCache.setStringData(AppDataTag, key, data)
        }

        fun setLongData(key: String, data: Long): Boolean {
            return SharedPreferencesCache.setLongData(AppDataTag, key, data)
        }

        fun getLongData(key: String, defaultValue: Long): Long {
            return SharedPreferencesCache.getLongData(AppDataTag, key, defaultValue)
        }

        fun setIntegerData(key: String, data: Int): Boolean {
            return SharedPreferencesCache.setIntegerData(AppDataTag, key, data)
        }

        fun getIntegerData(key: String, defaultValue: Int): Int {
            return SharedPreferencesCache.getIntegerData(AppDataTag, key, defaultValue)
        }

        fun remove(key: String): Boolean {
            return SharedPreferencesCache.remove(AppDataTag, key)
        }
    }


}
