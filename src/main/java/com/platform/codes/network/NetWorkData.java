/*
 * Stores small values, such as per-URL last-modified strings, in the superclass's
 * shared-preferences cache under the one group name returned by getAppDataTag. Each static wrapper
 * forwards to the superclass overload that takes that group name first, so callers pass only a
 * key.
 */
package com.platform.codes.network;

import com.platform.codes.libs.SharedPreferencesCache;

import java.net.URL;

/**
 * 网络缓存处理
 */
public class NetWorkData extends SharedPreferencesCache {
    public static String getAppDataTag() {
        return "lula_ads_net_cache";
    }

    public static String getLastModifide(URL url) {
        if (url == null) {
            return null;
        }
        // The key is the decimal hash of url.getFile(), which is the path plus query. URLs that
        // differ only in host or port therefore share one entry, and different paths with equal
        // hashes collide. A null URL reads as null and writes nothing.
        String key = String.valueOf(url.getFile().hashCode());
        return getStringData(key, null);
    }

    public static boolean setLastModifide(URL url, String lastMofitide) {
        if (url == null) {
            return false;
        }
        String key = String.valueOf(url.getFile().hashCode());
        return setStringData(key, lastMofitide);
    }

    public static boolean setStringData(String key, String value) {
        return setStringData(getAppDataTag(), key, value);
    }

    public static String getStringData(String key, String defaultValue) {
        return getStringData(getAppDataTag(), key, defaultValue);
    }

    public static boolean setIntegerData(String key, int value) {
        return setIntegerData(getAppDataTag(), key, value);
    }

    public static int getIntegerData(String key, int defaultValue) {
        return getIntegerData(getAppDataTag(), key, defaultValue);
    }

    public static boolean setLongData(String key, long value) {
        return setLongData(getAppDataTag(), key, value);
    }

    public static long getLongData(String key, long defaultValue) {
        return getLongData(getAppDataTag(), key, defaultValue);
    }

    public static boolean setBooleanData(String key, boolean value) {
        return setBooleanData(getAppDataTag(), key, value);
    }

    public static boolean getBooleanData(String key, boolean defaultValue) {
        return getBooleanData(getAppDataTag(), key, defaultValue);
    }

    public static boolean remove(String key) {
        return remove(getAppDataTag(), key);
    }
}
