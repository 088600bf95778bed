/*
 * Caches the device name in a public static field, read once when the class is first initialized.
 */
package com.vivo.hybrid.common.card;

import com.vivo.hybrid.common.util.SystemPropertiesUtils;

public class DeviceInfoHolder {
    public static String appInfo = loadAppInfo();

    private static String loadAppInfo() {
        return SystemPropertiesUtils.getDeviceName();
    }
}
