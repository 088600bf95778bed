/*
 * Static helpers that overwrite a window decor view's system UI visibility flags to hide system
 * bars. They do nothing for a null window or below API 19, where the immersive sticky flag is
 * unavailable. Each call replaces every earlier flag, so calling hideSystemUINavigation after
 * hideSystemUI drops the fullscreen and layout flags and lets the status bar return.
 */
package com.vivo.hybrid.game.feature.shortcut.shortcutdialog;

import android.os.Build;
import android.view.View;
import android.view.Window;

public class NagigationHideUtil {


    /**
     * 隐藏状态栏和导航栏
     */
    public static void hideSystemUI(Window window) {
        if (window == null || window.getDecorView() == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The layout flags keep content laid out as if both bars were absent, so it does not
            // jump when the bars reappear after a swipe.
            int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

            window.getDecorView().setSystemUiVisibility(uiFlags);
        }

    }

    /**
     * 隐藏导航栏，不隐藏状态栏
     */
    public static void hideSystemUINoFullScreen(Window window) {
        if (window == null || window.getDecorView() == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // FULLSCREEN is left out, so the status bar stays visible while content still lays out
            // behind it.
            int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

            window.getDecorView().setSystemUiVisibility(uiFlags);
        }

    }

    /**
     * 隐藏导航栏
     */
    public static void hideSystemUINavigation(Window window) {
        if (window == null || window.getDecorView() == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int uiFlags =View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

            window.getDecorView().setSystemUiVisibility(uiFlags);
        }

    }

}
