package com.vivo.hybrid.game.runtime.hapjs.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/** Names of packages the game runtime meets. */
public class PackageUtils {

    /** Card packages are named "host_vivo_card_card"; they are not games of their own. */
    public static boolean isCardPackage(String packageName) {
        return !TextUtils.isEmpty(packageName) && packageName.contains("_vivo_card_");
    }

    /**
     * Whether the package is a system app or signed with this app's own key; false for an empty or
     * unknown package.
     */
    public static boolean isSystemAppOrSignature(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return pm.checkSignatures(context.getPackageName(), packageName) == PackageManager.SIGNATURE_MATCH;
    }
}
