package com.vivo.hybrid.util;

import android.content.Context;

import com.vivo.hybrid.main.apps.update.UpdateCallbacks;

/** The active network's type name ("wifi", "4g", "none" ...). */
public class NetworkUtils {
    public static String getNetworkType(Context context) {
        return UpdateCallbacks.getNetworkType(context);
    }
}
