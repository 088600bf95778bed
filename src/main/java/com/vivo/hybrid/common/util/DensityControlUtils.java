/*
 * Keeps the app's display density aligned with the device's initial density, which is read through
 * reflection on the window manager service. Static state records the initial and current density
 * and whether they differ. initDensity and updateDefaultDensity fill that state and flag a
 * mismatch. applyDensity builds an override configuration from the initial density and applies it
 * to a context. initDensity, updateDefaultDensity and createDensityConfiguration do nothing on API
 * 23 and lower, and -1 marks a value not yet known or unreadable.
 */
package com.vivo.hybrid.common.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;

import java.lang.reflect.Method;

public class DensityControlUtils {
    //屏幕分辨率-宽dp
    private static int screenWidthDp = -1;
    private static int baseDensity = -1;
    //系统初始显示密度
    private static int currentDensityDpi = -1;
    //当前设置的密度
    private static float densityDpi = -1.0f;
    //默认密度
    private static float defaultDensity = -1.0f;
    /**
     * Starts true and is only ever set to false, once a measured density differs from the initial
     * one; nothing in this class sets it back.
     */
    private static boolean isDensityDefault = true;
    private static boolean densityChanged = false;

    public static float getDefaultDensity() {
        return defaultDensity;
    }

    public static boolean isDensityModified() {
        return !DensityControlUtils.isDefaultDensity();
    }

    public static boolean isDefaultDensity() {
        return isDensityDefault;
    }

    public static float getDensityDpi() {
        return densityDpi;
    }

    public static void applyDensity(ContextThemeWrapper context) {
        if (null == context) {
            return;
        }
        try {
            Configuration destConfig = DensityControlUtils.createDensityConfiguration();
            // applyOverrideConfiguration throws IllegalStateException once the context's resources
            // exist or an override is already set, so this must run early, typically in
            // attachBaseContext. Failures are only logged.
            context.applyOverrideConfiguration(destConfig);
        } catch (Exception e) {
            Log.e("DensityControlUtils", "applyOverrideConfiguration for context " + context
               + "with exception " + e.getMessage());
        }

    }

    /**
     * Density applied again to a context whose resources are already in use (an override
     * configuration can no longer be set): its resources take the display's initial density over
     * the given configuration.
     */
    @SuppressWarnings("deprecation")
    public static void applyDensity(ContextThemeWrapper context, Configuration current) {
        if (context == null || current == null) {
            return;
        }
        int globalDensity = getInitialDisplayDensity(Display.DEFAULT_DISPLAY);
        // Nothing is done when the initial density cannot be read or the configuration already
        // uses it. Example: if the display-size setting moved densityDpi to 480 and the initial
        // density is 440, a copy with 440 replaces the resources' configuration.
        if (globalDensity == -1 || current.densityDpi == globalDensity) {
            return;
        }
        Configuration config = new Configuration(current);
        config.densityDpi = globalDensity;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    /**
     * 获取当前需要的密度配置.
     *
     * @return the config 密度配置.
     */
    public static Configuration createDensityConfiguration() {
        // A fresh Configuration leaves densityDpi undefined, so when the initial density cannot be
        // read the override does not touch density.
        Configuration config = new Configuration();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            int globalDensity = getInitialDisplayDensity(Display.DEFAULT_DISPLAY);
            if (globalDensity != -1 && config.densityDpi != globalDensity) {
                config.densityDpi = globalDensity;
            }
        }

        return config;
    }

    public static void updateDefaultDensity(Context context,Configuration newConfig) {
        if (context == null || newConfig == null) {
            Log.w("DensityControlUtils","updateDefaultDensity context or configuration is not valid.");
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            // defaultDensity is read from the window manager only once, while densityDpi is
            // refreshed on every call from the context's display metrics.
            if (DensityControlUtils.defaultDensity == -1.0f) {
                DensityControlUtils.defaultDensity = DensityControlUtils.getInitialDisplayDensity(Display.DEFAULT_DISPLAY);
            }
            DensityControlUtils.densityDpi = context.getResources().getDisplayMetrics().densityDpi;
            if (DensityControlUtils.defaultDensity != -1.0f && DensityControlUtils.densityDpi != DensityControlUtils.defaultDensity) {
                DensityControlUtils.isDensityDefault = false;
                DensityControlUtils.densityChanged = true;
            }
        }
    }

    public static int getCurrentDensity() {
        return currentDensityDpi;
    }

    /**
     * 获取底层默认的初始密度.
     *
     * @param displayId the display id 显示屏Id.
     * @return the int 默认密度.
     */
    public static int getInitialDisplayDensity(int displayId) {
        try {
            Class clz = Class.forName("android.view.WindowManagerGlobal");
            Method method = clz.getMethod("getWindowManagerService");
            method.setAccessible(true);
            Object wms = method.invoke(clz);
            method = wms.getClass().getMethod("getInitialDisplayDensity", int.class);
            method.setAccessible(true);
            // The returned Integer is unboxed here. Method.invoke ignores the receiver argument
            // for the static getWindowManagerService call. Any reflection failure, including
            // access being refused, yields -1.
            return (int) method.invoke(wms, displayId);
        } catch (Exception e) {
            Log.e("DensityControlUtils", "getDefaultDisplayDensity," + e);
        }
        return -1;
    }

    public static void initDensity(Context context) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            if (context == null) {
                return;
            }
            Resources resources = context.getResources();
            DisplayMetrics metrix = resources.getDisplayMetrics();
            Configuration config = resources.getConfiguration();
            // currentDensityDpi and defaultDensity both start from the initial display density; a
            // resource density that differs from it marks the density as modified.
            DensityControlUtils.currentDensityDpi = DensityControlUtils.getInitialDisplayDensity(Display.DEFAULT_DISPLAY);
            DensityControlUtils.defaultDensity = DensityControlUtils.currentDensityDpi;
            if (metrix != null && DensityControlUtils.currentDensityDpi != -1 && metrix.densityDpi != DensityControlUtils.currentDensityDpi) {
                DensityControlUtils.isDensityDefault = false;
                DensityControlUtils.densityChanged = true;
            }

            if (null != metrix) {
                DensityControlUtils.densityDpi = metrix.densityDpi;
            }
            // screenWidthDp is recorded only when the resources already use the initial density.
            if (metrix != null && DensityControlUtils.currentDensityDpi != -1 && metrix.densityDpi == DensityControlUtils.currentDensityDpi) {
                DensityControlUtils.screenWidthDp = config.screenWidthDp;
            }
        }
    }

}
