package org.brivirel.launch;

import android.app.Activity;

/**
 * The launcher slots: getLauncherIndex is the slot an app's activity runs in, read from the
 * number that ends its class name (LauncherActivity$Launcher2 runs in slot 2); -1 for another
 * activity.
 */
public class LauncherUtils {
    private static final String LAUNCHER_PREFIX = "$Launcher";

    public static int getLauncherIndex(Activity activity) {
        if (activity == null) {
            return -1;
        }
        String name = activity.getClass().getName();
        int at = name.lastIndexOf(LAUNCHER_PREFIX);
        if (at < 0) {
            return -1;
        }
        try {
            return Integer.parseInt(name.substring(at + LAUNCHER_PREFIX.length()));
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
