package org.brivirel.runtime;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;

/** NightModeHelper under the names of the platform screens: isNightMode tells night mode, getNightModeType its type. */
public class NightModes {

    public static boolean isNightMode(Context context) {
        return NightModeHelper.isNightMode(context);
    }

    public static boolean isNightMode() {
        return NightModeHelper.isNightMode();
    }

    /** The night mode type the screens take (NightModeHelper's MODE_NIGHT_*). */
    public static int getNightModeType() {
        return NightModeHelper.getNightModeType();
    }

    /** Keeps the system's forced dark mode off the dialog, which sets its own night colors. */
    public static void disableForceDark(Dialog dialog) {
        Window window = dialog == null ? null : dialog.getWindow();
        if (window != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window.getDecorView().setForceDarkAllowed(false);
        }
    }

    /** Whether the system's forced dark mode may recolour view (Android 10 and later). */
    public static void setForceDarkAllowed(View view, boolean allowForceDark) {
        if (view != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            view.setForceDarkAllowed(allowForceDark);
        }
    }

    /** type as a night mode flag: MODE_NIGHT_NO or MODE_NIGHT_YES, else follow the system. */
    public static int toNightModeFlag(int type) {
        return NightModeHelper.resolveNightModeFlag(type);
    }

    /** Whether the system has a night mode that screens can follow (Android 10 and later). */
    public static boolean isFollowSystemSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}
