package com.vivo.hybrid.common.util;

import android.app.Activity;

import com.vivo.hybrid.common.utils.RomVersionUtils;

/**
 * Whether the running app fills the whole unfolded screen of a foldable. The screen-direction API
 * turns it on while the app asks for a fixed direction; the launcher then lays its content out
 * edge to edge instead of in the centred column of the folded screen's width.
 */
public class ApiFeature {

    private static volatile boolean sFullscreen;

    public static void setFullscreen(boolean fullscreen) {
        sFullscreen = fullscreen;
    }

    public static boolean isFullscreen() {
        return sFullscreen;
    }

    /**
     * Whether the activity's content follows the fullscreen state: only on a foldable that is
     * unfolded, where the content otherwise keeps the folded screen's width.
     */
    public static boolean isFullscreenSupported(Activity activity) {
        return activity != null && SystemPropertiesUtils.isFoldable()
                && RomVersionUtils.isScreenExpanded(activity);
    }
}
