package org.brivirel.l;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Packages of a launch: getReferrerPackage(activity) the app that started the activity (the caller waiting for a
 * result, else the android-app:// referrer; null when neither is known), getHomePackage(context) the home
 * screen app, which holds the desktop shortcuts, isInstalled(context, pkg) whether an app is installed.
 */
public class LaunchPackages {

    public static String getReferrerPackage(Activity activity) {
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

    public static String getHomePackage(Context context) {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ResolveInfo info = context.getPackageManager().resolveActivity(home, PackageManager.MATCH_DEFAULT_ONLY);
        return info == null || info.activityInfo == null ? null : info.activityInfo.packageName;
    }

    public static boolean isInstalled(Context context, String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
