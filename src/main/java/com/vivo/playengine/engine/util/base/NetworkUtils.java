package com.vivo.playengine.engine.util.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.vivo.playersdk.common.PlaySDKConfig;

/**
 * Network state for the play engine's preloading, read with the player SDK's context.
 */
public class NetworkUtils {

    public static boolean isWifiConnected() {
        Context context = PlaySDKConfig.getInstance().getContext();
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }
}
