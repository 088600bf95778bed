package com.torviria.core.shape;

/** {@link BlurHelper} under the short name some callers use. */
public class d_2 extends BlurHelper {

    public static boolean a() {
        return isStatusBarBlurEnabled();
    }

    public static void a(boolean enabled) {
        setStatusBarBlurEnabled(enabled);
    }

    public static boolean b() {
        return isBlurEnabled();
    }

    public static void b(boolean enabled) {
        setBlurEnabled(enabled);
    }
}
