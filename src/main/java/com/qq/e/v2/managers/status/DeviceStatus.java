/*
 * Classifies the device's active network as Wi-Fi, 2G, 3G, 4G or unknown, asking
 * ConnectivityManager on every call rather than keeping a result.
 */
package com.qq.e.v2.managers.status;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public final class DeviceStatus
{

    private final Context context;

    public DeviceStatus(Context context)
    {
        this.context = context;
    }

    public NetworkType getNetworkType()
    {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives UNKNOWN, and so does a connection that is neither Wi-Fi nor
        // mobile.
        if(info == null)
            return NetworkType.UNKNOWN;
        if(info.getType() == ConnectivityManager.TYPE_WIFI)
            return NetworkType.WIFI;
        if(info.getType() != ConnectivityManager.TYPE_MOBILE)
            return NetworkType.UNKNOWN;
        // Mobile subtypes other than the five 2G ones and LTE, unknown or newer ones included,
        // count as 3G.
        switch(info.getSubtype())
        {
        case TelephonyManager.NETWORK_TYPE_GPRS:
        case TelephonyManager.NETWORK_TYPE_EDGE:
        case TelephonyManager.NETWORK_TYPE_CDMA:
        case TelephonyManager.NETWORK_TYPE_1xRTT:
        case TelephonyManager.NETWORK_TYPE_IDEN:
            return NetworkType.NET_2G;
        case TelephonyManager.NETWORK_TYPE_LTE:
            return NetworkType.NET_4G;
        default:
            return NetworkType.NET_3G;
        }
    }
}
