/*
 * Builds the VTouch launcher intent for the cutepet id. It either starts that intent for a result
 * or reads the resolving activities' metadata to tell whether pet mode is supported.
 */
package com.vivo.hybrid.game.feature.privately.vtouch;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

public class VTouchUtils {
    /**
     * 开启VTouch
     */
    public static boolean openVTouch(Activity activity, int requestCode) {
        Intent resolveIntent = new Intent("vivo.intent.action.vtouch.launcher")
                .setData(Uri.parse("vtouch://vivo.vtouch.com/launcher").buildUpon()
                        .appendQueryParameter("id", "cutepet")
                        .build());
        // Returns false without starting anything when no installed activity handles the intent,
        // letting callers report the failure.
        ComponentName resolveActivity = resolveIntent.resolveActivity(activity.getPackageManager());
        if (resolveActivity != null) {
            activity.startActivityForResult(resolveIntent, requestCode);
            return true;
        } else {
            return false;
        }
    }

    /**
     * vtouch查询是否支持小电桌宠
     */
    public static boolean isSupportCutePet(Context context) {
        boolean support = false;
        try {
            Intent resolveIntent = new Intent("vivo.intent.action.vtouch.launcher")
                    .setData(Uri.parse("vtouch://vivo.vtouch.com/launcher").buildUpon()
                            .appendQueryParameter("id", "cutepet")
                            .build());
            PackageManager pkgManager = context.getPackageManager();
            List<ResolveInfo> resolveInfos = pkgManager.queryIntentActivities(resolveIntent, PackageManager.GET_META_DATA);
            // Each match overwrites support, so the last resolved activity decides; an empty list
            // leaves it false.
            for (ResolveInfo resolveInfo : resolveInfos) {
                // Missing metadata or a missing flag counts as unsupported.
                support = resolveInfo.activityInfo.metaData != null
                        && resolveInfo.activityInfo.metaData.getBoolean("vivo.vtouch.launcher.support.cutepet", false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return support;
    }

}
