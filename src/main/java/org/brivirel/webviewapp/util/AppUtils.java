package org.brivirel.webviewapp.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/** Other apps of the device: isAppInstalled tells whether the package pkg is installed. */
public class AppUtils {

    public static boolean isAppInstalled(Context context, String pkg) {
        if (context == null || TextUtils.isEmpty(pkg)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
