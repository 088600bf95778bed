package com.vivo.hybrid.game.runtime.hapjs.common.utils;

import android.content.Context;
import android.content.res.Configuration;

/** Whether the system shows its dark theme. */
public class DarkThemeUtil {

    public static boolean isDarkMode(Context context) {
        int mode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }
}
