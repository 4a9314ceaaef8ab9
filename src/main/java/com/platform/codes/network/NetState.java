/*
 * Reads the device's active network from the system connectivity service and keeps the result in
 * static fields that other code polls. netWorkChange sorts the connection into PhoneCurrentNetType
 * and PhoneCurrentNetTag. CheckNetConnection trusts that cached type whenever it is nonzero, so
 * netWorkChange must run each time connectivity changes, or the check can report a connection that
 * is gone. UpdateNetLastNetTypeAndCheck keeps its own last-seen type so callers can tell when the
 * type changed. The other methods report the raw network type, the Wi-Fi MAC and IP, and an HTTP
 * proxy address whose fallback depends on PhoneCurrentNetTag.
 */
package com.platform.codes.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.platform.codes.PlatformManager;
import com.platform.codes.libs.Logs;
import com.platform.codes.libs.StringUtil;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * 网络状态获取
 */
public class NetState {
    /**
     * Written by netWorkChange: 0 means no usable network, 1 Wi-Fi, and 2, 4 and 3 map the mobile
     * APN type codes "3", "2" and "1". 5 covers any other type or a failed lookup.
     */
    public static int PhoneCurrentNetType = 0;
    /**
     * Empty with no network, "wifi" on Wi-Fi, the APN tag on mobile, or "other".
     * getWapHttpProxyHost compares it with "ctwap".
     */
    public static String PhoneCurrentNetTag="";
    /**
     * -10 marks that no available network has been seen since the last time one was unavailable.
     */
    static int lastNetType = -10;

    /**
     * Returns true when the network is unavailable, when a network appears after the sentinel, or
     * when the type differs from the last one. It returns false when the type is unchanged or the
     * lookup throws. Example: Wi-Fi, Wi-Fi, then mobile gives true, false, true.
     */
    public static boolean UpdateNetLastNetTypeAndCheck() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) PlatformManager.getManager().ThisApplication.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info == null || !info.isAvailable()) {
                lastNetType = -10;
                return true;
            } else {
                int netType = info.getType();
                if (lastNetType == -10) {
                    lastNetType = netType;
                    return true;
                }
                if (lastNetType != netType) {
                    lastNetType = netType;
                    return true;
                }
                return false;
            }
        } catch (Exception e) {
            Logs.PrintException(e);
        }
        return false;
    }

    /**
     * 获取手机当前上网类型，同时记录当前网络状态
     */
    public static void netWorkChange() {
        // Each recognised case returns early. Every path that falls out of the try ends as
        // "other"/5: an exception, a type that is neither Wi-Fi nor mobile, or an unmatched APN
        // code.
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) PlatformManager.getManager().ThisApplication.getSystemService(Context.CONNECTIVITY_SERVICE);
            android.net.NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null && info.isAvailable()) {
                if (info.getType() == android.net.ConnectivityManager.TYPE_WIFI) {
                    PhoneCurrentNetTag = "wifi";
                    PhoneCurrentNetType = 1;
                    return;
                } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    String extraInfo = info.getExtraInfo();
                    // The APN lookup is tried first with the network's extra info, then without
                    // it. Element 0 selects the type code and element 1 becomes the tag.
                    String[] proxyInfo = ApnManager.getCurrentApnInUse(extraInfo);
                    if (proxyInfo == null) {
                        proxyInfo = ApnManager.getCurrentApnInUseToType();
                    }
                    if (proxyInfo != null) {
                        if ("3".equals(proxyInfo[0])) {
                            PhoneCurrentNetTag = proxyInfo[1];
                            PhoneCurrentNetType = 2;
                            return;
                        } else if ("2".equals(proxyInfo[0])) {
                            PhoneCurrentNetTag = proxyInfo[1];
                            PhoneCurrentNetType = 4;
                            return;
                        } else if ("1".equals(proxyInfo[0])) {
                            PhoneCurrentNetTag = proxyInfo[1];
                            PhoneCurrentNetType = 3;
                            return;
                        }
                    }
                }
            } else {
                PhoneCurrentNetTag = "";
                PhoneCurrentNetType = 0;
                return;
            }
        } catch (Exception e) {
            Logs.PrintException(e);
        }
        PhoneCurrentNetTag = "other";
        PhoneCurrentNetType = 5;
    }

    public static boolean CheckNetConnection() {
        return CheckNetConnection(false);
    }

    /**
     * 检查网络是否能用
     *
     * @param isIgnoreSystemFlag 强制从系统中判断返回数据
     */
    public static boolean CheckNetConnection(boolean isIgnoreSystemFlag) {
        // Without the flag, any nonzero cached type counts as connected and no system query is
        // made. Only a cached 0 asks the system, and then availability alone is enough.
        if (!isIgnoreSystemFlag && PhoneCurrentNetType != 0) {
            return true;
        }
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) PlatformManager.getManager().ThisApplication.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isAvailable()) {
                // The forced check is stricter: the network must also report isConnected and be in
                // the CONNECTED or CONNECTING state.
                if (isIgnoreSystemFlag) {
                    if (networkInfo != null && networkInfo.isConnected()) {
                        if (NetworkInfo.State.CONNECTED.equals(networkInfo.getState())) {
                            return true;
                        }
                        if (NetworkInfo.State.CONNECTING.equals(networkInfo.getState())) {
                            return true;
                        }
                    }
                    return false;
                } else {
                    return true;
                }
            }
        } catch (Exception e) {
            Logs.PrintException(e);
        }
        return false;
    }

    /**
     * 判断当前联网方式是否WIFI联网
     */
    public static boolean CheckWifiNetWork() {
        return GetNetWorkType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Returns the ConnectivityManager type constant of the active network, or -1 when there is
     * none or the lookup throws.
     */
    public static int GetNetWorkType() {
        int type = -1;
        try {
            ConnectivityManager connectivity = (ConnectivityManager) PlatformManager.getManager().ThisApplication.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null) {
                return info.getType();
            }
        } catch (Exception e) {
            Logs.PrintException(e);
        }
        return type;
    }

    public static String GetWifiMac() {
        try {
            WifiManager wifiManage = (WifiManager) PlatformManager.getManager().ThisApplication.getSystemService(Context.WIFI_SERVICE);
            String macAddress = "";
            WifiInfo info = wifiManage.getConnectionInfo();
            // A null MAC or any exception yields an empty string, so callers never get null.
            macAddress = info.getMacAddress();
            if (macAddress != null) {
                return macAddress;
            }
        } catch (Exception e) {
            Logs.PrintException(e);
        }
        return "";
    }

    /**
     * Returns "" unless the active network is Wi-Fi. It then returns the first non-loopback
     * address in interface enumeration order, from any interface and of either IP family.
     */
    public static String GetWifiIp(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info == null || info.getType() != ConnectivityManager.TYPE_WIFI) {
                return "";
            }
            Enumeration<NetworkInterface> nilist = null;
            nilist = NetworkInterface.getNetworkInterfaces();
            Enumeration<InetAddress> ialist = null;
            while (nilist.hasMoreElements()) {
                NetworkInterface netInterface = nilist.nextElement();
                ialist = netInterface.getInetAddresses();
                while (ialist.hasMoreElements()) {
                    InetAddress address = ialist.nextElement();
                    if (!address.isLoopbackAddress()) {
                        return address.getHostAddress().toString();
                    }
                }
            }
        } catch (Exception e) {
            Logs.PrintException(e);
        }
        return "";
    }

    public static String getWapHttpProxyHost() {
        try {
            // The system default proxy is used when its host is non-empty and its port is not
            // negative. Exceptions are swallowed and fall through to the fixed addresses chosen by
            // PhoneCurrentNetTag.
            if (!StringUtil.StringEmpty(Proxy.getDefaultHost()) && Proxy.getDefaultPort() >= 0) {
                return "http://" + Proxy.getDefaultHost() + ":" + Proxy.getDefaultPort();
            }
        } catch (Exception e) {
        }
        if ("ctwap".equals(PhoneCurrentNetTag)) {
            return "http://10.0.0.200:80";
        }
        return "http://10.0.0.172:80";
    }

}
