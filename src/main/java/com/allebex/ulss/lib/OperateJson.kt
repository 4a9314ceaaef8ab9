/*
 * Wraps org.json so callers get defaults instead of exceptions. readJsonString yields null on bad
 * input, the getters fall back when the object or key is missing, and setString yields null when
 * put fails.
 */
package com.allebex.ulss.lib

import android.util.Log
import com.allebex.ulss.ULSDKBuild
import org.json.JSONException
import org.json.JSONObject

// Json数据处理
class OperateJson {
    companion object{
        fun readJsonString(jsonString: String): JSONObject? {
            try {
                return JSONObject(jsonString)
            } catch (ex: Exception) {
                Log.e(ULSDKBuild.SDK_LOG_TAG, ex.toString())
            }
            return null
        }

        /**
         * optInt also converts numeric strings, e.g. "12" gives 12; anything else gives
         * defaultValue.
         */
        fun getInt(item: JSONObject?, name: String?, defaultValue: Int): Int {
            if (item != null) {
                return item.optInt(name, defaultValue)
            }
            return defaultValue
        }

        /**
         * With an empty default, optString's result is returned as is. With a non-empty default,
         * an empty stored string is also replaced, e.g. {"a":""} with default "x" gives "x".
         */
        @JvmOverloads fun getString(item: JSONObject?, name: String?, defaultValue: String="")
        : String {
            if(item != null){
                val result = item.optString(name, defaultValue);
                if(defaultValue.isEmpty()){
                    return result
                }else if(result.isNullOrEmpty()){
                    return defaultValue
                }else{
                    return result
                }
            }
            return defaultValue
        }

        /**
         * Returns the same object after a successful put. In org.json, a null value removes the
         * key instead of storing it.
         */
        fun setString(item: JSONObject?, key: String?, value: String?): JSONObject? {
            if(item != null){
                try {
                    return item.put(key, value);
                } catch (ex: JSONException) {
                }
            }
            return null
        }
    }
}
