/*
 * Makes an activity window draw under the gesture navigation area on Android VANILLA_ICE_CREAM and
 * later. The public setters do nothing unless the secure setting navigation_gesture_on is
 * non-zero. When it is, they set the bar colour, turn off contrast enforcement, and show or hide
 * the home indicator through a Window method found by reflection. It also reads the platform
 * navigation bar height.
 */
package com.vivo.hybrid.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Method;

import com.vivo.hybrid.log.Logger;

/**
 * 手势区透显控制
 */
public class NavigationBarUtils {

    /**
     * Cached result of the reflective lookup of Window.setHomeIndicatorState(int), resolved on
     * first use and shared by all calls. If the lookup throws, it stays null and the next call
     * tries again.
     */
    private static Method homeIndicatorMethod;

    /**
     * 透显控制
     * 部分体验优化：
     * 设置手势区背景色
     * 禁止系统自动判定导航区域反色
     *
     * @param activity
     * @param activityWindow
     */
    public static void setExtendToNavigationBar(Activity activity, Window activityWindow, int color, boolean hideHomeIndicator) {
        Logger.i("NavigationBarUtils", "setExtendToNavigationBar");

        // A null activity or an older SDK only logs, even when a window is given.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM && activity != null) {
            // A missing setting reads as 0, so devices without it are treated as not using
            // gestures.
            if (Settings.Secure.getInt(activity.getContentResolver(), "navigation_gesture_on", 0) == 0) {
                // 未开启手势
                Logger.i("NavigationBarUtils", "not gesture on");
                return;
            }
            if (activityWindow != null) {
                // 清除导航栏半透明标志
                activityWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                // 内容扩展至导航栏下方
                int oldUiFlags = activityWindow.getDecorView().getSystemUiVisibility();
                // ORing keeps every visibility flag already set on the decor view and adds only
                // the layout flag.
                int newUiFlags = oldUiFlags | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
                activityWindow.getDecorView().setSystemUiVisibility(newUiFlags);
                // 由窗口绘制系统栏背景
                WindowManager.LayoutParams l = activityWindow.getAttributes();
                l.flags |= WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
                // 手势区颜色
                activityWindow.setNavigationBarColor(color);
                // 禁止手势下灰底
                activityWindow.setNavigationBarContrastEnforced(false);
                // 控制手势指示条显隐
                setHomeIndicator(activity, activityWindow, hideHomeIndicator);
            } else {
                // activityWindow为空时使用activity自身的窗口
                Window window = activity.getWindow();
                // With no window given, only the background flag, colour and contrast are applied
                // to the activity's own window. The layout flag and home indicator are left as
                // they were.
                window.getAttributes().flags |= WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
                window.setNavigationBarColor(color);
                window.setNavigationBarContrastEnforced(false);
            }
        } else {
            Logger.i("NavigationBarUtils", "setExtendToNavigationBar fail " + activity);
        }
    }

    /**
     * 控制手势指示条显隐
     *
     * @param activity
     * @param activityWindow
     * @param hideHomeIndicator
     */
    public static void setHomeIndicator(Activity activity, Window activityWindow, boolean hideHomeIndicator) {
        Logger.i("NavigationBarUtils", "setNavigationbarColor");
        // At least one of activity and activityWindow must be non-null, because the settings
        // lookup below needs a Context from one of them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM &&
                (activityWindow != null || activity != null)) {
            // The activity is preferred as the settings source; the window's context is used only
            // when activity is null.
            Context settingsContext = activity != null ? activity : activityWindow.getContext();
            if (Settings.Secure.getInt(settingsContext.getContentResolver(), "navigation_gesture_on", 0) == 0) {
                // 未开启手势
                Logger.i("NavigationBarUtils", "not gesture on");
                return;
            }

            try {
                // 通过反射查找 Window.setHomeIndicatorState(int)
                if (homeIndicatorMethod == null) {
                    // Both lookup steps go through Class methods called reflectively. If the
                    // method does not exist, the exception is caught below and nothing is applied.
                    Class objClass = (Class) Class.class.getDeclaredMethod("forName", String.class).invoke(null, "android.view.Window");
                    homeIndicatorMethod = (Method) Class.class.getDeclaredMethod("getMethod", String.class, Class[].class)
                            .invoke(objClass, "setHomeIndicatorState", new Class[]{int.class});
                }

                if (activity != null) {
                    // A true hideHomeIndicator passes 1, and false passes 0.
                    homeIndicatorMethod.invoke(activity.getWindow(), hideHomeIndicator ? 1 : 0);
                }
                // When both are given, the same state is applied to each window in turn.
                if (activityWindow != null) {
                    homeIndicatorMethod.invoke(activityWindow, hideHomeIndicator ? 1 : 0);
                }
            } catch (Exception e) {
                Logger.w("NavigationBarUtils", "setNavigationbarColor false", e);
            }
        } else {
            Logger.i("NavigationBarUtils", "setNavigationbarColor fail " + activity);
        }
    }

    /**
     * The platform navigation_bar_height dimen in px, or 0 when the resource is not found.
     */
    public static int getNavigationBarHeight() {
        // Resources.getSystem reads framework resources only, so the value is the system dimen
        // whether or not a navigation bar is actually shown.
        Resources resources = Resources.getSystem();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the name is unknown, which this check maps to a height of
        // 0.
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }
}
