/*
 * Reads network facts from Android system services: the Wi-Fi MAC address, and whether Wi-Fi or
 * mobile data is connected.
 */
package com.jd.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class NetworkUtil
{

    public static enum NETWORK_TYPE
    {
        MOBILE, WIFI, NONE
    }

    public static String getWifiMacAddress(Context ctx)
    {
        WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        // When the system reports no MAC, a fixed fallback string is returned, so the result is
        // never null.
        return info.getMacAddress() == null? "005056C00008":info.getMacAddress();
    }

    /**
     * Checks Wi-Fi and mobile data separately; a network counts only when it is both available and
     * connected.
     */
    public static NETWORK_TYPE getCurrentNetworkType(Context ctx)
    {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        boolean isWifiConn = false;
        if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected())
        {
            isWifiConn = true;
        }

        networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        boolean isMobileConn = false;
        if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected())
        {
            isMobileConn = true;
        }

        NETWORK_TYPE type = NETWORK_TYPE.NONE;
        if (isWifiConn)
        {
            type = NETWORK_TYPE.WIFI;
        }
        // Mobile is checked last, so when both are connected the result is MOBILE, not WIFI.
        if (isMobileConn)
        {
            type = NETWORK_TYPE.MOBILE;
        }
        return type;
    }

}
