package com.vivo.hybrid.game.runtime.hapjs.common.utils;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

/** The screen brightness of a game's window (0 to 1), or the system's (BRIGHTNESS_OVERRIDE_NONE). */
public class BrightnessUtils {

    public static float getWindowBrightness(Activity activity) {
        return activity.getWindow().getAttributes().screenBrightness;
    }

    public static void setWindowBrightness(Activity activity, float brightness) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.screenBrightness = brightness;
        window.setAttributes(params);
    }

    /** The window follows the system's brightness again. */
    public static void resetWindowBrightness(Activity activity) {
        setWindowBrightness(activity, WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
    }
}
