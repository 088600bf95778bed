/*
 * Reports whether the calling app's own picture-in-picture app-op is allowed, by querying
 * AppOpsManager with the app's uid and package name. Every failure path, from a null context to
 * any thrown error, answers false and is logged.
 */
package com.vivo.hybrid.common.util;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;

import com.vivo.hybrid.log.Logger;

public class PipPermissionUtils {
    public static boolean isPipPermissionGranted(Context context) {
        if (context == null) {
            Logger.info("PIPPermissionUtils", "isPIPPermissionGranted context is null");
            return false;
        }
        // The picture-in-picture op constant is used only from Android O on, so older releases
        // answer false without querying.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Logger.info("PIPPermissionUtils", "isPIPPermissionGranted not supported after android o");
            return false;
        }

        try {
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            int pipMode;
            // Q and later use unsafeCheckOpNoThrow; both variants return a mode instead of
            // throwing when the op is denied.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                pipMode =
                        appOpsManager.unsafeCheckOpNoThrow(
                                AppOpsManager.OPSTR_PICTURE_IN_PICTURE,
                                context.getApplicationInfo().uid,
                                context.getPackageName());
            } else {
                pipMode =
                        appOpsManager.checkOpNoThrow(
                                AppOpsManager.OPSTR_PICTURE_IN_PICTURE,
                                context.getApplicationInfo().uid,
                                context.getPackageName());
            }
            Logger.info("PIPPermissionUtils", "isPIPPermissionGranted pipMode:" + pipMode);
            // Only MODE_ALLOWED counts; MODE_IGNORED, MODE_ERRORED and MODE_DEFAULT all give
            // false.
            return pipMode == AppOpsManager.MODE_ALLOWED;
        } catch (Throwable throwable) {
            Logger.error("PIPPermissionUtils", "Error in isPIPPermissionGranted", throwable);
            return false;
        }
    }
}
