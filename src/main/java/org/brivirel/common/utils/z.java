package org.brivirel.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

/** PackageUtils under the name the platform code uses. */
public class z {

    public static PackageInfo a(Context context, String pkg, int flags) {
        return PackageUtils.getPackageInfo(context, pkg, flags);
    }

    /** Whether pkg is this app or an app of the system image; false for null or unknown packages. */
    public static boolean c(Context context, String pkg) {
        if (context == null || pkg == null) {
            return false;
        }
        if (pkg.equals(context.getPackageName())) {
            return true;
        }
        PackageInfo info = a(context, pkg, 0);
        return info != null && info.applicationInfo != null
                && (info.applicationInfo.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) != 0;
    }
}
