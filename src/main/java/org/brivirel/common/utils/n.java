package org.brivirel.common.utils;

/** WideScreenUtils under the name the platform code uses. */
public class n {

    /** The wide-screen fit mode in force, handed on as "wide_screen_fit_mode". */
    public static String a() {
        return WideScreenUtils.getWideScreenFitMode();
    }

    /** Whether the mode keeps the app's original size rather than fitting the wide screen. */
    public static boolean c(String mode) {
        return WideScreenUtils.isNonFitMode(mode);
    }
}
