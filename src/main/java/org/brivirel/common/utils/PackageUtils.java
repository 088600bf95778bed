package org.brivirel.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/** Installed packages: getPackageInfo is the package's info, null when it is not installed. */
public class PackageUtils {
    private static final String TAG = "PackageUtils";

    public static PackageInfo getPackageInfo(Context context, String pkg, int flags) {
        if (context == null || pkg == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(pkg, flags);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "package not installed: " + pkg);
            return null;
        }
    }
}
