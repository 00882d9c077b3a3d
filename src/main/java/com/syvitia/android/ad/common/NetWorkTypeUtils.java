/*
 * Reads the context stored by IGGAds.init, so it returns "none" before init has run. It first
 * checks the active NetworkInfo for a connection, then sorts by transport type, and for mobile by
 * subtype.
 */
package com.syvitia.android.ad.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.syvitia.android.ad.IGGAds;

/**
 * The current network type for the ad requests' "network_type" field: "none", "wifi", "2g",
 * "3g", "4g", "mobile" or "other".
 */
public class NetWorkTypeUtils {

    public static String getNetWorkType() {
        Context context = IGGAds.getIGGAds().getContext();
        // Before init there is no context to ask.
        if (context == null) {
            return "none";
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return "none";
        }
        NetworkInfo info;
        try {
            info = cm.getActiveNetworkInfo();
        } catch (SecurityException e) {
            return "other";
        }
        // No active network, or one that is not yet connected, counts as "none".
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // Transports other than wifi and mobile, such as ethernet or bluetooth, are "other".
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "other";
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3g";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4g";
            // Any subtype not listed, such as NR or an unknown one, is reported as plain "mobile".
            default:
                return "mobile";
        }
    }
}
