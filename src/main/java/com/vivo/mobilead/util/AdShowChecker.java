package com.vivo.mobilead.util;

import android.content.Context;

/**
 * Checks made before an ad acts on an app.
 */
public class AdShowChecker {

    public static boolean isAppInstalled(Context context, String packageName) {
        return PackageInstallCache.isPackageInstalled(context, packageName) == 1;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        return isAppInstalled(context, packageName);
    }

    public static boolean isInstalled(Context context, String packageName) {
        return isAppInstalled(context, packageName);
    }
}
