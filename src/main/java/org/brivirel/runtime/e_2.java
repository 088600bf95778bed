package org.brivirel.runtime;

import android.content.Context;

/** NightModeHelper under the names of the platform screens: a(context) and a() tell night mode, b() its type. */
public class e_2 {

    public static boolean a(Context context) {
        return NightModeHelper.isNightMode(context);
    }

    public static boolean a() {
        return NightModeHelper.isNightMode();
    }

    /** The night mode type the app set, handed on as "night_mode_type". */
    public static int b() {
        return NightModeHelper.getNightModeType();
    }
}
