package com.torviria.core.shape;

import android.content.Context;
import android.content.res.Resources;

import java.lang.reflect.Method;

/**
 * The kind of device the widgets lay out for: the system's device type ("phone", "tablet",
 * "foldable", from android.util.FtDeviceInfo where the system has it, else "phone") and the
 * screen's size.
 */
public class ResultCallback {

    private static final String TAG = "ResultCallback";
    private static final int LARGE_SCREEN_DP = 600;
    private static String sDeviceType;

    public static String getDeviceType() {
        if (sDeviceType == null) {
            String type = "phone";
            try {
                Class<?> c = Class.forName("android.util.FtDeviceInfo");
                Method m = c.getMethod("getDeviceType");
                Object res = m.invoke(c.newInstance());
                if (res instanceof String) {
                    type = (String) res;
                }
            } catch (Exception e) {
                DebugLog.d(TAG, "getDeviceType fail: " + e);
            }
            sDeviceType = type;
        }
        return sDeviceType;
    }

    public static boolean isPad() {
        return "tablet".equalsIgnoreCase(getDeviceType());
    }

    public static boolean isPad(Context context) {
        return isPad();
    }

    public static boolean isPadOrTablet() {
        return isPad() || Resources.getSystem().getConfiguration().smallestScreenWidthDp >= LARGE_SCREEN_DP;
    }

    public static boolean isFoldDevice() {
        return "foldable".equalsIgnoreCase(getDeviceType());
    }

    /** A tablet, or a foldable whose screen is unfolded to a large one. */
    public static boolean isLargeScreen() {
        return isPad() || (isFoldDevice()
                && Resources.getSystem().getConfiguration().smallestScreenWidthDp >= LARGE_SCREEN_DP);
    }

    /** A foldable has a second (outer) display. */
    public static boolean isSecondaryDisplaySupported() {
        return isFoldDevice();
    }

    /** Texts keep a fixed size on large screens rather than following the font scale. */
    public static boolean useFixedTextSize() {
        return isLargeScreen();
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
