package com.torviria.core.shape;

/** {@link ResultCallback}'s device check under the short name some callers use. */
public class f_2 {

    /** Whether the device is a tablet. */
    public static boolean a() {
        return ResultCallback.isPad();
    }
}
