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

    public static boolean isDarkMode() {
        return isNightMode();
    }
}
