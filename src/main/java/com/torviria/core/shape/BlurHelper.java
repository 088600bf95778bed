package com.torviria.core.shape;

import android.view.View;

import com.torviria.core.blur.BlurOptions;
import com.torviria.core.blur.BlurResultListener;

/**
 * Background blur of the widgets (the system's material blur behind a view) and the app's switches
 * for it. The platform has no blur of what lies behind a view, and this app carries no renderer
 * for it, so blur is not supported here: applyBlur leaves the view as it is and reports that
 * nothing was blurred, and the widgets keep their plain backgrounds.
 */
public class BlurHelper {

    private static final String TAG = "BlurHelper";

    private static volatile boolean sBlurEnabled;
    private static volatile boolean sStatusBarBlurEnabled;

    public static boolean isBlurEnabled() {
        return sBlurEnabled;
    }

    public static void setBlurEnabled(boolean enabled) {
        sBlurEnabled = enabled;
    }

    public static boolean isStatusBarBlurEnabled() {
        return sStatusBarBlurEnabled;
    }

    public static void setStatusBarBlurEnabled(boolean enabled) {
        sStatusBarBlurEnabled = enabled;
    }

    public static boolean isBlurSupported() {
        return false;
    }

    /** Whether the app lets the widgets blur (setBlurEnabled) where blur is supported. */
    public static boolean isBlurAllowed() {
        return isBlurSupported() && sBlurEnabled;
    }

    public static void applyBlur(View view, int material, BlurOptions options, boolean show, boolean enabled,
            boolean nightMode, boolean animated, boolean force, BlurResultListener listener) {
        applyBlur(view, material, show, enabled, nightMode, animated, listener);
    }

    public static void applyBlur(View view, int material, BlurOptions options, boolean show, boolean enabled,
            boolean nightMode, boolean animated, BlurResultListener listener) {
        applyBlur(view, material, show, enabled, nightMode, animated, listener);
    }

    public static void applyBlur(View view, int material, boolean show, boolean enabled, boolean nightMode,
            boolean animated, BlurResultListener listener) {
        if (listener != null) {
            listener.onBlurResult(false);
        }
    }

    /** The blur's opacity. No blur is ever applied here, so there is none to change. */
    public static void setBlurAlpha(View view, float alpha) {
        DebugLog.d(TAG, "blur not supported, no blur alpha for " + view);
    }

    /** Removes the view's blur. No blur is ever applied here, so the view stays as it is. */
    public static void clearBlur(View view) {
        DebugLog.d(TAG, "blur not supported, no blur to clear on " + view);
    }
}
