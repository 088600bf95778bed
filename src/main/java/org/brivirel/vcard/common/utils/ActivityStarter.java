package org.brivirel.vcard.common.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.util.Log;

public class ActivityStarter {
    private static final String TAG = "ActivityStarter";

    /**
     * Starts the activity the intent resolved to, for the package it opens; false when it could
     * not be started.
     */
    public static boolean startActivity(Activity activity, String packageName, Intent intent,
            ResolveInfo info) {
        if (info.activityInfo != null) {
            intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        }
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            Log.e(TAG, "Fail to start activity for " + packageName, e);
            return false;
        }
    }
}
