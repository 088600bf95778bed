package org.brivirel.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

/**
 * PackageUtils under the name the platform code uses: getPackageInfo(context, pkg, flags) the
 * package's info, isSystemApp(context, pkg) whether pkg is a system app, isInstalled(context, pkg)
 * whether it is installed.
 */
public class PackageHelper {

    public static PackageInfo getPackageInfo(Context context, String pkg, int flags) {
        return PackageUtils.getPackageInfo(context, pkg, flags);
    }

    /** Whether pkg is this app or an app of the system image (updated ones count); false for null or unknown packages. */
    public static boolean isSystemApp(Context context, String pkg) {
        if (context == null || pkg == null) {
            return false;
        }
        if (pkg.equals(context.getPackageName())) {
            return true;
        }
        PackageInfo info = getPackageInfo(context, pkg, 0);
        return info != null && info.applicationInfo != null
                && (info.applicationInfo.flags
                        & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;
    }

    /** Whether pkg is installed. */
    public static boolean isInstalled(Context context, String pkg) {
        return getPackageInfo(context, pkg, 0) != null;
    }
}
