/*
 * Gives the rest of the SDK typed get, set and remove calls on one SharedPreferences file named
 * ULSDKBuild.SDK_TAG plus "_app_cache". Each call delegates to SharedPreferencesCache with that
 * name, so setters return the commit result and getters return the default on any failure.
 * WebManager and Phone keep their cached values here, apart from NetworkData's file.
 */
package com.allebex.ulss.lib

import com.allebex.ulss.ULSDKBuild

// 业务数据缓存
class DataCache : SharedPreferencesCache() {

    companion object {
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

        /**
         * Computed on each access from SDK_TAG.
         */
        private val AppDataTag: String
            get() {
                return ULSDKBuild.SDK_TAG + "_app_cache"
            }
    }
}
