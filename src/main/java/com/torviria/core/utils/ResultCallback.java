package com.torviria.core.utils;

/** Whether the device has a second (outer) display, as foldables do. */
public class ResultCallback {

    public static boolean isSupported() {
        return com.torviria.core.shape.ResultCallback.isSecondaryDisplaySupported();
    }
}
