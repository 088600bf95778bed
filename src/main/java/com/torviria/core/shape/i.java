package com.torviria.core.shape;

import android.content.Context;

/** {@link NightModeUtils} under the short name some callers use. */
public class i extends NightModeUtils {

    public static boolean b(Context context) {
        return isNightMode(context);
    }

    public static int a(Context context, String name, String type, String packageName) {
        return getIdentifier(context, name, type, packageName);
    }
}
