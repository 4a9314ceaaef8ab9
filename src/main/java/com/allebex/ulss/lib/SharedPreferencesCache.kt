/*
 * Provides typed read, write and remove access to named SharedPreferences files, with the file
 * name passed on every call; DataCache and NetworkData fix that name and delegate here. Each call
 * opens the file in MODE_PRIVATE through YLYService.context, so that context must be set before
 * the first call. Writers use commit and return its result, or log and return false on any
 * exception. Readers return the stored value, or the given default when the key is absent or an
 * exception occurs.
 */
package com.allebex.ulss.lib

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.allebex.ulss.ULSDKBuild
import com.allebex.ulss.api.YLYService

// SharedPreferences
open class SharedPreferencesCache {
    companion object{
        /**
         * Read on every call, so the current YLYService.context is used each time.
         */
        val appDataContent: Context
            get() {
                return YLYService.context
            }

        fun setBooleanData(cacheFile: String, key: String, status: Boolean): Boolean {
            try {
                // getSharedPreferences returns the same instance for a name within a process, so
                // opening it per call does not reload the file.
                val sp = appDataContent.getSharedPreferences(cacheFile, Context.MODE_PRIVATE)
                if (sp != null) {
                    val edit: SharedPreferences.Editor = sp.edit()
                    edit.putBoolean(key, status)
                    // commit blocks the calling thread until the disk write ends, including when
                    // it is called from the main thread.
                    return edit.commit()
                }
            } catch (ex: Exception) {
                Log.e(ULSDKBuild.SDK_LOG_TAG, ex.toString())
            }

            return false
        }

        fun getBooleanData(cacheFile: String, key: String, defaultValue: Boolean): Boolean {
            try {
                val sp = appDataContent.getSharedPreferences(cacheFile, Context.MODE_PRIVATE)
                if (sp != null) {
                    // A key stored with another type makes getBoolean throw ClassCastException,
                    // which the catch turns into the default.
                    return sp.getBoolean(key, defaultValue)
                }
            } catch (ex: Exception) {
                Log.e(ULSDKBuild.SDK_LOG_TAG, ex.toString())
            }

            return defaultValue
        }

        //获取、设置 实现数据缓存
        fun getStringData(cacheFile: String, key: String, defaultValue: String): String {
            try {
                val sp = appDataContent.getSharedPreferences(cacheFile, Context.MODE_PRIVATE)
                if (sp != null) {
                    // toString turns the platform String? into a non-null String.
                    return sp.getString(key, defaultValue).toString()
                }
            } catch (ex: Exception) {
                Log.e(ULSDKBuild.SDK_LOG_TAG, ex.toString())
            }

            return defaultValue
        }

        /**
         * 设置缓存记录
         * @param key   缓存键
         * @param status  缓存数据
         * @return 执行结果
         */
        fun setStringData(cacheFile: String, key: String, status: String): Boolean {
            try {
                val sp = appDataContent.getSharedPreferences(cacheFile, Context.MODE_PRIVATE)
                if (sp != null) {
                    val edit: SharedPreferences.Editor = sp.edit()
                    edit.putString(key, status)
                    return edit.commit()
                }
            } catch (ex: Exception) {
                Log.e(ULSDKBuild.SDK_LOG_TAG, ex.toString())
            }

            return false
        }

        fun setLongData(cacheFile: String, key: String, data: Long): Boolean {
            try {
                val sp = appDataContent.getSharedPreferences(cacheFile, Context.MODE_PRIVATE)
                if (sp != null) {
                    val edit: SharedPreferences.Editor = sp.edit()
                    edit.putLong(key, data)
                    return edit.commit()
                }
            } catch (ex: Exception) {
                Log.e(ULSDKBuild.SDK_LOG_TAG, ex.toString())
            }

            return false
        }

        fun getLongData(cacheFile: String, key: String, defaultValue: Long): Long {
            try {
                val sp = appDataContent.getSharedPreferences(cacheFile, Context.MODE_PRIVATE)
                if (sp != null) {
                    // As with the other getters, an int stored under this key returns the default;
                    // it is not converted.
                    return sp.getLong(key, defaultValue)
                }
            } catch (ex: Exception) {
                Log.e(ULSDKBuild.SDK_LOG_TAG, ex.toString())
            }

            return defaultValue
        }

        fun setIntegerData(cacheFile: String, key: String, data: Int): Boolean {
            try {
                val sp = appDataContent.getSharedPreferences(cacheFile, Context.MODE_PRIVATE)
                if (sp != null) {
                    val edit: SharedPreferences.Editor = sp.edit()
                    edit.putInt(key, data)
                    return edit.commit()
                }
            } catch (ex: Exception) {
                Log.e(ULSDKBuild.SDK_LOG_TAG, ex.toString())
            }

            return false
        }

        fun getIntegerData(cacheFile: String, key: String, defaultValue: Int): Int {
            try {
                val sp = appDataContent.getSharedPreferences(cacheFile, Context.MODE_PRIVATE)
                if (sp != null) {
                    return sp.getInt(key, defaultValue)
                }
            } catch (ex: Exception) {
                Log.e(ULSDKBuild.SDK_LOG_TAG, ex.toString())
            }

            return defaultValue
        }

        fun remove(cacheFile: String, key: String): Boolean {
            try {
                val sp = appDataContent.getSharedPreferences(cacheFile, Context.MODE_PRIVATE)
                if (sp != null) {
                    val edit: SharedPreferences.Editor = sp.edit()
                    edit.remove(key)
                    return edit.commit()
                }
            } catch (ex: Exception) {
                Log.e(ULSDKBuild.SDK_LOG_TAG, ex.toString())
            }

            return false
        }
    }
}
