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

    /** The wide-screen mode the app's manifest asks for. */
    public static String b() {
        return WideScreenUtils.getMode();
    }

    /** Whether the mode in force (the user's fold choice first) keeps the app's original size. */
    public static boolean c() {
        return WideScreenUtils.isNonFitMode(WideScreenUtils.getFitMode());
    }
}
