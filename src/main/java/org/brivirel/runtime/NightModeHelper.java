package org.brivirel.runtime;

import android.content.Context;
import android.content.res.Configuration;

/** Whether the system shows the dark (night) theme. */
public class NightModeHelper {

    public static boolean isNightMode(Context context) {
        if (context == null) {
            return false;
        }
        int mode = context.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }

    /** Night mode of the runtime's own context. */
    public static boolean isNightMode() {
        return isNightMode(Runtime.getInstance().getContext());
    }

    /** The system has a night mode to follow from Android 10 on. */
    public static boolean isSupported() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q;
    }

    public static boolean isDarkMode() {
        return isNightMode();
    }

    /** Night mode types: follow the system, always light, always dark. */
    public static final int MODE_NIGHT_FOLLOW_SYSTEM = -1;
    public static final int MODE_NIGHT_NO = 1;
    public static final int MODE_NIGHT_YES = 2;

    private static volatile int sNightModeType = MODE_NIGHT_FOLLOW_SYSTEM;

    /** The night mode the runtime's screens use; they follow the system until it is set. */
    public static int getNightModeType() {
        return sNightModeType;
    }

    public static void setNightModeType(int type) {
        sNightModeType = resolveNightModeFlag(type);
    }

    /** type when it is one of the night mode types, else MODE_NIGHT_FOLLOW_SYSTEM. */
    public static int resolveNightModeFlag(int type) {
        return type == MODE_NIGHT_NO || type == MODE_NIGHT_YES ? type : MODE_NIGHT_FOLLOW_SYSTEM;
    }

    /** As isSupported(). */
    public static boolean isNightModeSupported() {
        return isSupported();
    }

    /** Whether the screens draw see-through over the dark theme: so while night mode is on. */
    public static boolean isTransparent() {
        return isNightMode();
    }
}
