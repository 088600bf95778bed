package com.vivo.hybrid.game.utils;

import android.content.Context;
import android.content.res.Configuration;

import com.vivo.hybrid.common.util.SystemPropertiesUtils;

/** Whether the game's dialogs are shown on a tablet. */
public class ScreenUtils {

    /** A tablet by its device type. */
    public static boolean isTablet() {
        return SystemPropertiesUtils.isTablet();
    }

    /** A screen laid out as a tablet: its smallest width is at least 600dp. */
    public static boolean isTablet(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        return configuration.smallestScreenWidthDp >= 600;
    }
}
