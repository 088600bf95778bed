package com.vivo.hybrid.util;

import android.content.Context;

/** The device state a log header carries: the active network's type name. */
public class DeviceInfoUtils {
    public static String getDeviceInfo(Context context) {
        return NetworkUtils.getNetworkType(context);
    }
}
