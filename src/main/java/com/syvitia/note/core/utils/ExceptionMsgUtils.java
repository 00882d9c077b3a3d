/*
 * Collects device details for reports: the carrier name, a coarse network type label and the
 * current DNS servers. Each query catches its own exceptions and returns a default instead of
 * throwing, so a report can still be built when a system service is missing or returns null.
 */
package com.syvitia.note.core.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.List;

/**
 * @note 设备异常报告获取
 * */
public class ExceptionMsgUtils {

    public static final String NETWORK_NONE = "";
    public static final String NETWORK_WIFI = "wifi";
    public static final String NETWORK_MOBILE = "mobile";
    public static final String NETWORK_2G = "2G";
    public static final String NETWORK_3G = "3G";
    public static final String NETWORK_4G = "4G";

    /**
     * @note 获取手机所属运营商
     * */
    public static String getOperatorName(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            // getSimOperator returns the SIM's mobile country code plus network code as digits,
            // and the prefixes below are matched against that string.
            String IMSI = telephonyManager.getSimOperator();

            if (IMSI != null) {
                String operatorName = "";
                // Only the five-digit prefixes listed here map to the three operator names written
                // here; any other code leaves operatorName empty.
                if (IMSI.startsWith("46000") || IMSI.startsWith("46002") || IMSI.startsWith("46007"))
                {
                    operatorName = "中国移动";
                } else if (IMSI.startsWith("46001") || IMSI.startsWith("46006")) //中国联通
                {
                    operatorName = "中国联通";
                } else if (IMSI.startsWith("46003")) //中国电信
                {
                    operatorName = "中国电信";
                }

                // Unmatched codes fall back to the operator name that the network reports.
                if (operatorName.equals("")) {
                    return telephonyManager.getNetworkOperatorName();
                }
                return operatorName;
            }
            // Reached only when getSimOperator returns null.
            return "没有sim卡";
        } catch (Exception e) {

        }
        // Any exception, such as a null TelephonyManager, yields an empty string.
        return "";
    }

    /**
     * @note 获取网络状况
     * */
    public static String getNetworkState(Context context) {
        try {
            ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conn == null)
                return NETWORK_NONE;

            NetworkInfo activeNetInfo = conn.getActiveNetworkInfo();
            // No active network, or an active network that is not available, counts as none before
            // any type check.
            if (activeNetInfo == null || !activeNetInfo.isAvailable()) {
                return NETWORK_NONE;
            }

            // Wi-Fi is checked first and wins if it is connected or still connecting, whichever
            // network is active.
            NetworkInfo networkInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (networkInfo != null) {
                NetworkInfo.State state = networkInfo.getState();
                if (state != null) {
                    if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
                        return NETWORK_WIFI;
                    }

                }
            }

            TelephonyManager telephoneManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Otherwise the radio type decides the label. Example: NETWORK_TYPE_HSPAP returns 3G,
            // NETWORK_TYPE_LTE returns 4G, and any type not listed, including unknown, returns
            // mobile.
            int nType = telephoneManager.getNetworkType();
            switch (nType) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    return NETWORK_2G;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    return NETWORK_3G;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return NETWORK_4G;
                default:
                    return NETWORK_MOBILE;
            }
        } catch (Exception e) {
        }
        // Reached only when an exception was caught above.
        return NETWORK_NONE;
    }

    /**
     * @note 获取手机当前DNS
     * */
    public static String getDns(Context context) {
        // The result is a list of addresses, each followed by a semicolon. It stays empty for
        // network types other than Wi-Fi and mobile, and on mobile below API 21.
        String dns = "";
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            // A null active network throws here, and the empty string is returned.
            if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                if (null != wifiManager) {
                    DhcpInfo info = wifiManager.getDhcpInfo();
                    // Both DHCP DNS slots are written, so an unset second server shows as 0.0.0.0.
                    dns = intToIp(info.dns1) + ";" + intToIp(info.dns2) + ";";
                }
            } else if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    final Network[] allNetworks = cm.getAllNetworks();
                    // Every network of the same type as the active one is scanned, so DNS entries
                    // from several mobile networks can be joined. Loopback and IPv6 addresses are
                    // left out.
                    for (Network network : allNetworks) {
                        NetworkInfo networkInfo = cm.getNetworkInfo(network);
                        if (networkInfo.getType() == ni.getType()) {
                            LinkProperties linkProperties = cm.getLinkProperties(network);
                            List<InetAddress> list = linkProperties.getDnsServers();
                            for (InetAddress inetAddress : list) {
                                if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                                    dns = dns + inetAddress.getHostAddress() + ";";
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
        return dns;
    }

    /**
     * Each >>>= shifts the parameter before the next byte is read, so the lowest byte becomes the
     * first octet. Example: 0x0101A8C0 gives 192.168.1.1.
     */
    public static String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >>>= 8) & 0xFF) + "."
                + ((i >>>= 8) & 0xFF) + "." + ((i >>>= 8) & 0xFF);
    }
}
