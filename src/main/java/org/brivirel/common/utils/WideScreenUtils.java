package org.brivirel.common.utils;

import android.text.TextUtils;

/**
 * The wide-screen mode of the running app on a foldable or wide device: the mode the app asks for
 * (fitScreen, fillScreen, original, split) and the fold full-screen mode the user switches to.
 * The fit mode is handed on to the activities the app opens ("wide_screen_fit_mode").
 */
public class WideScreenUtils {

    public static final String MODE_FIT_SCREEN = "fitScreen";
    public static final String MODE_FILL_SCREEN = "fillScreen";
    public static final String MODE_ORIGINAL = "original";
    public static final String MODE_SPLIT = "split";

    private static volatile String sMode;
    private static volatile String sFoldFullScreenMode;

    public static String getMode() {
        return sMode;
    }

    public static void setMode(String mode) {
        sMode = mode;
    }

    public static void setFoldFullScreenMode(String mode) {
        sFoldFullScreenMode = mode;
    }

    /** The mode in force: the fold full-screen mode the user chose, else the app's mode. */
    public static String getFitMode() {
        String foldMode = sFoldFullScreenMode;
        return TextUtils.isEmpty(foldMode) ? sMode : foldMode;
    }

    public static String getWideScreenFitMode() {
        return getFitMode();
    }

    public static boolean isOriginalMode() {
        return MODE_ORIGINAL.equals(getFitMode());
    }

    public static boolean isSplitMode() {
        return MODE_SPLIT.equals(getFitMode());
    }

    /** A mode that keeps the app's original size rather than fitting the wide screen. */
    public static boolean isNonFitMode(String mode) {
        return MODE_ORIGINAL.equals(mode) || MODE_SPLIT.equals(mode);
    }

    /** The app asked for a wide-screen mode at all. */
    public static boolean isWideScreen() {
        return !TextUtils.isEmpty(sMode);
    }

    /** A wide-screen mode is set and it fits the screen. */
    public static boolean isWideScreenMode() {
        String mode = getFitMode();
        return !TextUtils.isEmpty(mode) && !isNonFitMode(mode);
    }
}
