/*
 * Wraps org.json reads and writes so that a null object, or a parse or put failure, yields a
 * default or null instead of an exception.
 */
package com.pelvaren.sdk.lib;

import com.pelvaren.sdk.work.LogInfoSwitch;

import org.json.JSONException;
import org.json.JSONObject;

public class OperateJson {
    public OperateJson() {
    }

    public static String getString(JSONObject jbj, String key) {
        return getString(jbj, key, null);
    }

    /**
     * With a non-empty default, a stored empty string is also replaced by the default. Example:
     * {"a":""} with default "x" gives "x", while default "" gives "" and default null returns
     * whatever optString yields.
     */
    public static String getString(JSONObject jbj, String key, String defData) {
        if (jbj != null) {
            if (defData == null || "".equals(defData)) {
                return jbj.optString(key, defData);
            } else {
                String rData = jbj.optString(key, defData);
                return rData != null && !"".equals(rData) ? rData : defData;
            }
        } else {
            return defData;
        }
    }

    public static JSONObject ReadJsonString(String Json) {
        try {
            JSONObject jb = new JSONObject(Json);
            return jb;
        } catch (Exception e) {
            LogInfoSwitch.printException(e);
            return null;
        }
    }

    public static int getInt(JSONObject jbj, String key, int def) {
        return jbj != null ? jbj.optInt(key, def) : def;
    }

    /**
     * Returns the same object after modifying it, or null when it is null or put throws.
     */
    public static JSONObject setString(JSONObject jsonObject, String key, String data) {
        if (jsonObject != null) {
            try {
                return jsonObject.put(key, data);
            } catch (JSONException e) {
                return null;
            }
        } else {
            return null;
        }
    }
}
