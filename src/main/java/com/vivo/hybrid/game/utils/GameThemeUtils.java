/*
 * Adjusts the status bar for game screens and reads strings in a chosen locale. Both status-bar
 * methods let content draw under a transparent bar. The black-text variant also sizes a
 * placeholder view using getStatusBarHeight. getStringByLocale resolves a resource through a
 * temporary configuration context.
 */
package com.vivo.hybrid.game.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.vivo.logging.LogUtils;

import java.util.Locale;

public class GameThemeUtils {
    private static final String TAG = "GameThemeUtils";

    /**
     * 设置黑色的状态栏字符
     *
     * @param activity Activity
     * @param id       状态栏对应的布局ID
     */
    public static void setStatusBarBlackText(Activity activity, int id) {
        // Light status bar icons need Android M. Older versions, and a missing or non-positive
        // view id, make the method do nothing.
        if (activity == null || id <= 0 || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        Window window = activity.getWindow();
        View statusBar = activity.findViewById(id);
        if (statusBar != null && statusBar.getLayoutParams() != null) {
            // LIGHT_STATUS_BAR gives dark icons and text, and LAYOUT_FULLSCREEN lets the layout
            // extend under the now transparent bar.
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.setStatusBarColor(Color.TRANSPARENT);

            ViewGroup.LayoutParams lp = statusBar
                    .getLayoutParams();
            // The placeholder view takes the bar's height, so content laid out after it is not
            // covered by the bar.
            lp.height = getStatusBarHeight(activity);
        }
    }

    /**
     * 设置白色的状态栏字符
     *
     * @param activity Activity
     */
    public static void setStatusBarWhiteText(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        Window window = activity.getWindow();
        // Setting only LAYOUT_FULLSCREEN clears the light-bar flag, which brings back light icons.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // The alpha is 0, so the bar is fully transparent, just as with Color.TRANSPARENT.
        window.setStatusBarColor(0x00FFFFFF);
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the framework dimension by name. If it is absent, the id is 0 and the returned
        // height stays 0.
        int resourceId = context.getResources().getIdentifier(
                "status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static String getStringByLocale(Context context, int resId, Locale newLocale) {
        if (context == null) {
            return "";
        }

        try {
            Resources resources = context.getResources();
            Configuration configuration = resources.getConfiguration();
            // Copies the current configuration and changes only the locale, so other settings such
            // as density carry over.
            Configuration newConfig = new Configuration(configuration);
            newConfig.locale = newLocale;
            newConfig.setLocale(newLocale);
            // The new context's resources resolve resId for newLocale. For example, a French
            // locale picks the values-fr string when one exists.
            Context newContext = context.createConfigurationContext(newConfig);
            Resources newResources = newContext.getResources();
            newResources.updateConfiguration(newConfig, newResources.getDisplayMetrics());
            return newResources.getString(resId);
        } catch (Exception e) {
            LogUtils.logError(TAG, "getStringByLocale failed", e);
            // On failure, the string comes back in the context's current locale instead. A null
            // context gives "" earlier on.
            return context.getString(resId);
        }
    }
}
