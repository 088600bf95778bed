package com.vivo.hybrid.game.runtime.platform.utils;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

/** Facts about the activity that started a game screen. */
public class ActivityUtils {

    /**
     * The package that started the activity: the caller when it waits for a result, else the
     * referrer an android-app:// URI names; null when neither is known.
     */
    public static String getCallingPackage(Activity activity) {
        if (activity == null) {
            return null;
        }
        String pkg = activity.getCallingPackage();
        if (!TextUtils.isEmpty(pkg)) {
            return pkg;
        }
        Uri referrer = activity.getReferrer();
        if (referrer != null && "android-app".equals(referrer.getScheme())) {
            return referrer.getHost();
        }
        return null;
    }
}
