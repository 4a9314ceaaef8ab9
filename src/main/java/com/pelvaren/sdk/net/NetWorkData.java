/*
 * Stores network cache values in SharedPreferencesCache under one fixed preference tag, so every
 * getter and setter here reads and writes the same store without the caller naming it.
 * Last-modified values are keyed by URL.
 */
package com.pelvaren.sdk.net;

import com.pelvaren.sdk.lib.SharedPreferencesCache;

import java.net.URL;

public class NetWorkData extends SharedPreferencesCache
{
    public static String getAppDataTag()
    {
        // Changing this tag points every method at a different store and leaves values saved
        // earlier unread.
        return "ULink_net_cache";
    }

    public static boolean getBooleanData(String k, boolean v)
    {
        return SharedPreferencesCache.getBooleanData(NetWorkData.getAppDataTag(), k, v);
    }

    public static int getIntegerData(String k, int v)
    {
        return SharedPreferencesCache.getIntegerData(NetWorkData.getAppDataTag(), k, v);
    }

    public static String getLastModifide(URL k)
    {
        if(k == null)
            return null;
        // The key is the decimal string of the hash of the URL's external form; a null URL returns
        // null, and an unknown URL returns the null default.
        return NetWorkData.getStringData(String.valueOf(k.toExternalForm().hashCode()), null);
    }

    public static long getLongData(String k, long v)
    {
        return SharedPreferencesCache.getLongData(NetWorkData.getAppDataTag(), k, v);
    }

    public static String getStringData(String k, String v)
    {
        return SharedPreferencesCache.getStringData(NetWorkData.getAppDataTag(), k, v);
    }

    public static boolean remove(String k)
    {
        return SharedPreferencesCache.remove(NetWorkData.getAppDataTag(), k);
    }

    public static boolean setBooleanData(String k, boolean v)
    {
        return SharedPreferencesCache.setBooleanData(NetWorkData.getAppDataTag(), k, v);
    }

    public static boolean setIntegerData(String k, int v)
    {
        return SharedPreferencesCache.setIntegerData(NetWorkData.getAppDataTag(), k, v);
    }

    public static boolean setLastModifide(URL k, String v)
    {
        if(k == null)
            return false;
        // Uses the same hash key as getLastModifide; a null URL writes nothing and returns false.
        return NetWorkData.setStringData(String.valueOf(k.toExternalForm().hashCode()), v);
    }

    public static boolean setLongData(String k, long v)
    {
        return SharedPreferencesCache.setLongData(NetWorkData.getAppDataTag(), k, v);
    }

    public static boolean setStringData(String k, String v)
    {
        return SharedPreferencesCache.setStringData(NetWorkData.getAppDataTag(), k, v);
    }
}
