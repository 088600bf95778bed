/*
 * Screen-state and window-geometry helpers: screen on or off, navigation and task bar heights, the
 * display-cutout inset, and the screen width in px at the current and the default density.
 * safeInsetTop is shared static state: getCutoutHeight writes it and getSafeInsetTop reads it
 * back. The two cached widths are filled by onConfigurationChanged, or lazily from the system
 * configuration while they are still zero.
 */
package com.vivo.hybrid.common.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.vivo.reflect.SystemPropertiesReflector;

import org.brivirel.common.utils.WideScreenUtils;

public class ScreenUtils {

    /**
     * Returned by getCutoutHeight and getSafeInsetTop until a window with a cutout has been
     * measured; each later measurement overwrites it.
     */
    private static int safeInsetTop = 88;
    private static float actualScreenWidth;
    private static float targetScreenWidth;

    public static boolean isScreenOn(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm.isScreenOn();
    }

    public static boolean isScreenOff(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return !pm.isScreenOn();
    }

    public static boolean hasMainKeys() {
        // True only when the property reads "0"; an absent property takes the default "1" and
        // gives false.
        return "0".equals(SystemPropertiesReflector.getString("qemu.hw.mainkeys", "1"));
    }

    public static int getNavigationBarHeight(Activity activity) {
        // The dimen is looked up only when hasMainKeys is true; otherwise, or if the dimen is not
        // found, the result is 0.
        if (!hasMainKeys()) {
            return 0;
        }
        int result = 0;
        Resources resources = activity.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height",
            "dimen", "android");
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static boolean isTaskBarShown(Context context) {
        boolean shown = false;
        try {
            // A missing setting throws and is swallowed, so an unset value counts as not shown;
            // only the exact value 1 counts as shown.
            shown = Settings.System.getInt(context.getContentResolver(),
                "pref_task_bar_show_for_others") == 1;
        } catch (Exception e) {
        }
        return shown;
    }

    public static int getTaskBarHeight(Context context) {
        if (!isTaskBarShown(context)) {
            return 0;
        }
        try {
            return Settings.System.getInt(context.getContentResolver(), "pref_task_bar_height");
        } catch (Exception e) {
        }
        // Reached when the bar is shown but its height setting cannot be read.
        return 144;
    }

    /**
     * 获取刘海屏高度
     *
     * @return px
     */
    public static int getCutoutHeight(Window window) {
        if (null == window) {
            return 0;
        }
        final View decorView = window.getDecorView();
        // safeInsetTop keeps its previous value below API 28, when the decor view has no root
        // insets yet, or when there is no cutout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets displayCutout = decorView.getRootWindowInsets();
            if (displayCutout != null) {
                DisplayCutout cutout = displayCutout.getDisplayCutout();
                if (cutout != null) {
                    WindowManager wm = window.getWindowManager();
                    int rotation = 0;
                    if (null != wm) {
                        rotation = wm.getDefaultDisplay().getRotation();
                    }
                    // In landscape the cutout sits on a side, so the larger of the left and right
                    // insets is used: left 0 and right 96 give 96.
                    if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
                        // 横屏
                        safeInsetTop =  Math.max(cutout.getSafeInsetLeft(), cutout.getSafeInsetRight());
                    } else {
                        // 竖屏
                        safeInsetTop = cutout.getSafeInsetTop();
                    }
                }
            }
        }
        return safeInsetTop;
    }

    public static void enableCutoutMode(Dialog dialog) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                // The changed attributes take effect only once they are set back on the window.
                window.setAttributes(lp);
            }
        }
    }

    public static int getSafeInsetTop() {
        return safeInsetTop;
    }

    /**
     * The running app is shown in the wide-screen split mode.
     */
    public static boolean isSplitMode() {
        return WideScreenUtils.isSplitMode();
    }

    /**
     * The screen width in px at the display size the user chose; read from the last configuration
     * handed to onConfigurationChanged, else from the system's.
     */
    public static float getActualScreenWidth() {
        // Zero means not yet computed, so the first call fills both widths from the system
        // configuration.
        if (actualScreenWidth <= 0) {
            onConfigurationChanged(null, Resources.getSystem().getConfiguration());
        }
        return actualScreenWidth;
    }

    /**
     * The same width at the device's default display size, in px.
     */
    public static float getTargetScreenWidth() {
        if (targetScreenWidth <= 0) {
            onConfigurationChanged(null, Resources.getSystem().getConfiguration());
        }
        return targetScreenWidth;
    }

    public static void onConfigurationChanged(Context context, Configuration newConfig) {
        if (newConfig == null) {
            return;
        }
        // Example: 360 dp at 480 dpi gives 360 * 480 / 160 = 1080 px, and with a stable density of
        // 440 the target width is 990 px. A null config leaves both cached values as they were.
        actualScreenWidth = newConfig.screenWidthDp * newConfig.densityDpi / 160f;
        targetScreenWidth = newConfig.screenWidthDp * DisplayMetrics.DENSITY_DEVICE_STABLE / 160f;
    }
}
