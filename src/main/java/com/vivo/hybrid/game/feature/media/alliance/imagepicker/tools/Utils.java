package com.vivo.hybrid.game.feature.media.alliance.imagepicker.tools;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Helpers of the image picker.
 */
public class Utils {

    /**
     * The device's total memory in GB, or 0 when it cannot be read.
     */
    public static float getTotalMemorySize(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return 0F;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.totalMem / (1024F * 1024F * 1024F);
    }
}
