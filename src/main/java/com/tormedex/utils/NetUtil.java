/*
 * Answers connectivity questions from the active network that ConnectivityManager reports. A
 * missing service or no active network counts as no connection.
 */
package com.tormedex.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The network connection.
 */
public class NetUtil {

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // Requires a connection of type Wi-Fi; a Wi-Fi network that is still connecting gives
        // false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** "wifi", the mobile APN (e.g. "cmnet"), or "" without a connection. */
    public static String getApnName(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null) {
            return "";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // Mobile networks usually report the APN name as extra info. The type name is the
        // fallback, and lower-casing turns "MOBILE" into "mobile".
        String apn = info.getExtraInfo() != null ? info.getExtraInfo() : info.getTypeName();
        return apn == null ? "" : apn.toLowerCase();
    }
}
