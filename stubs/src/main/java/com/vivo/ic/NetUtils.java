// Stand-in for com.vivo.ic.NetUtils of the vendor SDK: the kind of the active network.
package com.vivo.ic;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtils {

    public static final int CONNECTION_TYPE_NULL = 0;
    public static final int CONNECTION_TYPE_WIFI = 1;
    public static final int CONNECTION_TYPE_MOBILE = 2;
    public static final int CONNECTION_TYPE_OTHER = 3;

    /** 0 without a connected network, else 1 for Wi-Fi, 2 for mobile data, 3 for another kind. */
    public static int getConnectionType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return CONNECTION_TYPE_NULL;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return CONNECTION_TYPE_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return CONNECTION_TYPE_MOBILE;
            default:
                return CONNECTION_TYPE_OTHER;
        }
    }
}
