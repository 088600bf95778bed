package com.vivo.mobilead.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's network state as the SDK checks it before a request, a report or a video preload.
 */
public class NetworkUtil {

    private static NetworkInfo getActiveNetwork(Context context) {
        if (context == null) {
            return null;
        }
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return manager == null ? null : manager.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkUnavailable(Context context) {
        return !isConnected(context);
    }

    /**
     * A request is not sent while the device has no network.
     */
    public static boolean isRequestBlocked(Context context) {
        return !isConnected(context);
    }

    /**
     * Video policy 0: only on Wi-Fi.
     */
    public static boolean checkPrimaryNetwork(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Video policy 1: on any connected network.
     */
    public static boolean checkSecondaryNetwork(Context context) {
        return isConnected(context);
    }
}
