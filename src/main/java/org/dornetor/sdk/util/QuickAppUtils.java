/*
 * Checks whether the host application is installed with plugin support by reading an integer from
 * its application meta-data.
 */
package org.dornetor.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class QuickAppUtils {
    private static String TAG = "QuickAppUtils";

    private static String PLUGIN_VERSION_KEY = "com.vivo.hybrid.plugin.version";
    private static int supportVersion = -1;

    public static synchronized boolean isEngineAvailable(Context context) {
        if (context == null) {
            SdkLogger.warn(TAG, "isEngineAvailable context is null");
            return false;
        }

        // Only values above 0 count: a lookup failure gives -1, and a missing key reads as 0 from
        // Bundle.getInt.
        return getPluginSupportVersion(context) > 0;
    }

    public static int getPluginSupportVersion(Context context) {
        int version = -1;
        try {
            // A missing host package or an absent meta-data Bundle both throw here, which leaves
            // version at -1.
            version = context.getPackageManager().getApplicationInfo(PluginUtils.getHostPackage(),
                    PackageManager.GET_META_DATA).metaData.getInt(PLUGIN_VERSION_KEY);
        } catch (Exception e) {
            SdkLogger.error(TAG, " getPluginSupportVersion e:", e);
        }
        SdkLogger.debug(TAG, " getPluginSupportVersion:" + version);
        return version;
    }
}
