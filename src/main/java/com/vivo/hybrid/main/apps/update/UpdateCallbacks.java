package com.vivo.hybrid.main.apps.update;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import com.vivo.hybrid.common.util.NetworkUtils;

/** The result callback of a quick app update check, and the network type its reports carry. */
public class UpdateCallbacks {

    public interface UpdateResultCallback {
        /** Whether the check succeeded, with the bytes sent and received for it. */
        void onUpdateResult(boolean result, long networkTx, long networkRx);
    }

    /** The active network's type name ("wifi", "4g", "none" ...). */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = cm == null ? null : cm.getActiveNetwork();
        return NetworkUtils.getNetworkType(context, network,
                network == null ? null : cm.getNetworkCapabilities(network));
    }
}
