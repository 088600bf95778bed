package com.torviria.core.shape;

/**
 * Switches of the window blur the widgets ask for: blur of the content and of the status bar.
 * They are read by the widgets that blur their background.
 */
public class BlurHelper {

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
}
