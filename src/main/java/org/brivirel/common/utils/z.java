package org.brivirel.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

/** PackageUtils under the name the platform code uses. */
public class z {

    public static PackageInfo a(Context context, String pkg, int flags) {
        return PackageUtils.getPackageInfo(context, pkg, flags);
    }
}
