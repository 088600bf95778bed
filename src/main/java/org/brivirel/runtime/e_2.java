package org.brivirel.runtime;

import android.content.Context;

/** NightModeHelper under the names of the platform screens: a(context) and a() tell night mode. */
public class e_2 {

    public static boolean a(Context context) {
        return NightModeHelper.isNightMode(context);
    }

    public static boolean a() {
        return NightModeHelper.isNightMode();
    }
}
