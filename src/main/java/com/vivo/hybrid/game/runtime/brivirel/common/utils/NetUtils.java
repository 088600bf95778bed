/*
 * Classifies the active network as none, mobile or Wi-Fi using the integer codes below. It reads
 * the active network info from the connectivity service, reports none when that info is missing or
 * not connected, and otherwise maps mobile to mobile and every other type to Wi-Fi.
 */
package com.vivo.hybrid.game.runtime.brivirel.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtils {
    public static final int CONNECTION_TYPE_NULL   = 0;
    public static final int CONNECTION_TYPE_MOBILE = 1;
    public static final int CONNECTION_TYPE_WIFI   = 2;

    public static int getConnectionType(final Context context) {
        // Without a context the connection is assumed to be Wi-Fi
        if (context == null) {
            return CONNECTION_TYPE_WIFI;
        }
        // Starts null so a missing service or a thrown exception falls through to
        // CONNECTION_TYPE_NULL.
        NetworkInfo networkInfo = null;
        try {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                networkInfo = connectivityManager.getActiveNetworkInfo();
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }

        if (networkInfo == null) {
            return CONNECTION_TYPE_NULL;
        }
        // A network that exists but is still connecting or is disconnected counts as no
        // connection.
        if (networkInfo.getState() != NetworkInfo.State.CONNECTED) {
            return CONNECTION_TYPE_NULL;
        }

        int nType = networkInfo.getType();
        if (nType == ConnectivityManager.TYPE_MOBILE) {
            return CONNECTION_TYPE_MOBILE;
        } else if (nType == ConnectivityManager.TYPE_WIFI) {
            return CONNECTION_TYPE_WIFI;
        } else {
            // Any other connected network type is treated like Wi-Fi
            return CONNECTION_TYPE_WIFI;
        }
    }
}
