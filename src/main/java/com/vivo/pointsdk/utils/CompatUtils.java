package com.vivo.pointsdk.utils;

import android.os.Build;

public final class CompatUtils {
    private CompatUtils() {
    }

    /**
     * From Android 11 a toast from the background can no longer have a custom view, so a plain
     * text toast is used.
     */
    public static boolean shouldUsePlainToast() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }
}
