package org.brivirel.common.utils;

/** WideScreenUtils under the name the platform code uses. */
public class WideScreenHelper {

    /** The wide-screen fit mode in force, handed on as "wide_screen_fit_mode". */
    public static String getWideScreenFitMode() {
        return WideScreenUtils.getWideScreenFitMode();
    }

    /** Whether the mode keeps the app's original size rather than fitting the wide screen. */
    public static boolean isNonFitMode(String mode) {
        return WideScreenUtils.isNonFitMode(mode);
    }

    /** The wide-screen mode the app's manifest asks for. */
    public static String getMode() {
        return WideScreenUtils.getMode();
    }

    /** Whether the mode in force (the user's fold choice first) keeps the app's original size. */
    public static boolean isNonFitMode() {
        return WideScreenUtils.isNonFitMode(WideScreenUtils.getFitMode());
    }
}
