package com.torviria.widget.dialog;

import android.content.Context;
import android.os.Build;

import com.torviria.core.shape.NightModeUtils;

/** Theme settings of the dialogs. */
public class DialogConfig {

    public static boolean isApplyGlobalTheme(Context context) {
        return NightModeUtils.isApplyGlobalTheme(context);
    }

    /** The platform switches the dialogs' colours with the system's night mode (Android 10 on). */
    public static boolean isSupportNightMode() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}
