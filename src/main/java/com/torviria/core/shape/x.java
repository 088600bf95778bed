package com.torviria.core.shape;

import android.content.Context;

/** {@link ThemeIconUtils} (the system colours and fillet) under the short name some callers use. */
public class x extends ThemeIconUtils {

    public interface a_2 extends ThemeIconUtils.ThemeColorCallback {
    }

    public static void a(Context context, boolean flagOne, a_2 callback) {
        applySystemColors(context, flagOne, callback);
    }

    /** The context shows in night mode. */
    public static boolean a(Context context) {
        return isNightMode(context);
    }

    /** The app's accent colour for the widgets (autoNightMode: adjusted in night mode). */
    public static void a(int accentColor, boolean autoNightMode) {
        setAccentColor(accentColor, autoNightMode);
    }

    /** The app's colours for the widgets, by key (autoNightMode: adjusted in night mode). */
    public static void a(java.util.HashMap<String, Integer> colors, boolean autoNightMode) {
        setColorOverrides(colors, autoNightMode);
    }

    /** The system's primary colour. */
    public static int b() {
        return getSystemPrimaryColor();
    }

    /** The theme's accent colour of the context. */
    public static int b(Context context) {
        return getThemeAccentColor(context);
    }

    /** The system's colour wheel. */
    public static int[] d() {
        return getSystemColorList();
    }

    /** The system's fillet (corner) level. */
    public static int e() {
        return getSystemFilletLevel();
    }

    public static boolean h() {
        return isSystemColorSupported();
    }
}
