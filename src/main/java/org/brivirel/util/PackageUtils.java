package org.brivirel.util;

import android.app.Activity;

import com.vivo.hybrid.game.runtime.platform.utils.ActivityUtils;

public class PackageUtils {

    /** The package that started activity, or null when it is not known. */
    public static String getCallerPackage(Activity activity) {
        return ActivityUtils.getCallingPackage(activity);
    }
}
