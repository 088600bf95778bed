/*
 * Makes an activity's status bar draw over its content, picks the bar color, and sets whether the
 * bar's icons are dark; on Android P and later it also sets how the window uses the display
 * cutout. setStatusBarStyle is the initial entry point: it runs the transparent-bar setup and then
 * the cutout setup. updateStatusBarStyle reapplies the color and icon choice only when the night
 * mode changes. Both paths take the color from getStatusBarColor, and colorToHSB judges whether a
 * custom color is dark.
 */
package com.vivo.hybrid.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.torviria.core.shape.BlurHelper;
import com.torviria.core.shape.NightModeUtils;
import com.torviria.core.shape.ColorResUtils;
import com.torviria.widget.responsive.WindowStatus;
import com.torviria.widget.responsive.WindowStatusUtils;

public class StatusBarUtils {

    public static void setStatusBarStyle(Activity activity, Window window, int scrollY, boolean hasContentHeader) {
        if (!isSupported()) {
            return;
        }

        applyTransparentStatusBar(activity, window, scrollY, hasContentHeader);
        adaptDisplayCutout(activity, window);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void applyTransparentStatusBar(Activity activity, Window window, int scrollY, boolean hasContentHeader) {
        // This replaces the whole visibility value, so any earlier SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        // is cleared; applyStatusBarTheme sets that flag again afterwards.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // The translucent flag must be off and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS on, or
        // setStatusBarColor has no visible effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        int statusBarColor = getStatusBarColor(activity, hasContentHeader);
        window.setStatusBarColor(statusBarColor);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void adaptDisplayCutout(Activity activity, Window window) {
        // Cutout modes exist only from API 28; older versions keep their default.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return;
        WindowStatus vivoHighLuminESeries = WindowStatusUtils.getWindowStatus(activity);
        final WindowManager.LayoutParams lp = window.getAttributes();
        // When WindowStatusUtils.getWindowMode(...) is 2 the default cutout mode is kept; otherwise content may extend into
        // the cutout on the short edges.
        if (WindowStatusUtils.getWindowMode(vivoHighLuminESeries.windowStatus) == 2) {
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
        } else {
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        // Writing the params back is what applies the new mode; editing lp alone changes nothing
        // on screen.
        window.setAttributes(lp);
    }

    public static void updateStatusBarStyle(Activity activity, Window window, int lastNightMode, boolean hasContentHeader,
                                            int nightMode) {
        // A lastNightMode of 0 means no mode has been applied yet, so the first call always
        // applies; later calls apply only on a change, e.g. from UI_MODE_NIGHT_NO to
        // UI_MODE_NIGHT_YES.
        if (lastNightMode == 0 || lastNightMode != nightMode) {
            applyStatusBarTheme(activity, window, nightMode, hasContentHeader);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void applyStatusBarTheme(Activity activity, Window window, int nightMode, boolean hasContentHeader) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Starts from the current flags so that only the light-status-bar bit changes and the
        // layout flags set earlier are kept.
        int statusBarMode = window.getDecorView().getSystemUiVisibility();
        int statusBarColor = getStatusBarColor(activity, hasContentHeader);
        boolean isNight = nightMode == Configuration.UI_MODE_NIGHT_YES;
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR gives dark icons for a light bar. Pure white and pure
        // black are swapped in night mode, e.g. white becomes black with the flag cleared, so the
        // icons turn light.
        if (statusBarColor == Color.WHITE) { // 0xffffffff
            // 跟随暗夜，反向设置显示
            if (isNight) {
                statusBarColor = Color.BLACK;
                statusBarMode &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                statusBarColor = Color.WHITE;
                statusBarMode |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
        } else if (statusBarColor == Color.BLACK) { // 0xff000000
            if (isNight) {
                statusBarColor = Color.WHITE;
                statusBarMode |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                statusBarColor = Color.BLACK;
                statusBarMode &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
        } else if (statusBarColor != 0) {
            // 动态获取状态栏的颜色来判断，深色用白字，浅色用黑字
            if (colorToHSB(statusBarColor)) {
                statusBarMode &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                statusBarMode |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
        } else {
            // 透明状态栏，文字颜色跟随暗夜
            if (isNight) {
                statusBarMode &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                statusBarMode |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
        }
        window.setStatusBarColor(statusBarColor);
        window.getDecorView().setSystemUiVisibility(statusBarMode);
    }

    public static int getStatusBarColor(Activity activity, boolean hasContentHeader) {
        if (isSupported()) {
            return Color.TRANSPARENT;
        }

        if (!hasContentHeader) {
            return Color.WHITE;
        }
        // Reads a color named vivo_window_statusbar_bg_color from the vivo resource package; an
        // invalid id falls back to white.
        int statusBarColorId = NightModeUtils.getIdentifier(activity, "vivo_window_statusbar_bg_color",
                "color", "vivo");
        if (ColorResUtils.isValidResId(statusBarColorId)) {
            return ColorResUtils.getColor(activity, statusBarColorId);
        }
        return Color.WHITE;
    }

    public static boolean isSupported() {
        // Always returns true once BlurHelper.isStatusBarBlurEnabled() returns.
        BlurHelper.isStatusBarBlurEnabled();
        return true;
    }

    /**
     * 判断是否为深色
     */
    public static boolean colorToHSB(int color) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        // The weights 0.299, 0.587 and 0.114 give perceived brightness, and alpha is ignored. Pure
        // red gives 1 - 76.2/255 ≈ 0.70, which counts as dark; mid-gray 128 gives 1 - 128/255 ≈
        // 0.50, which counts as light.
        double darkness = 1.0 - (red * 0.299 + green * 0.587 + blue * 0.114) / 255.0; // 计算颜色的深度

        if (darkness >= 0.6){
            return true;
        } else {
            return false;
        }
    }
}
