package com.vivo.hybrid.common.util;

import android.app.Application;
import android.content.res.Configuration;

import com.vivo.hybrid.common.HybridContext;
import com.vivo.hybrid.log.Logger;

/**
 * The windowing mode the app's windows are in, read from the windowConfiguration of the app's
 * configuration (a hidden member, reached by reflection).
 */
public class WindowModeUtils {

    // WindowConfiguration.WINDOWING_MODE_*: split-screen primary and secondary, multi-window
    private static final int WINDOWING_MODE_SPLIT_SCREEN_PRIMARY = 3;
    private static final int WINDOWING_MODE_SPLIT_SCREEN_SECONDARY = 4;
    private static final int WINDOWING_MODE_MULTI_WINDOW = 6;

    private WindowModeUtils() {
    }

    /**
     * True in split screen or multi-window; false when the mode can't be read.
     */
    public static boolean isMultiWindow() {
        Application application = HybridContext.getApplication();
        if (application == null) {
            return false;
        }
        Configuration config = application.getResources().getConfiguration();
        try {
            Object windowConfig = Configuration.class.getField("windowConfiguration").get(config);
            int mode = (Integer) windowConfig.getClass().getMethod("getWindowingMode").invoke(windowConfig);
            return mode == WINDOWING_MODE_MULTI_WINDOW || mode == WINDOWING_MODE_SPLIT_SCREEN_PRIMARY
                    || mode == WINDOWING_MODE_SPLIT_SCREEN_SECONDARY;
        } catch (Exception e) {
            Logger.w("WindowModeUtils", "read windowing mode fail", e);
            return false;
        }
    }
}
