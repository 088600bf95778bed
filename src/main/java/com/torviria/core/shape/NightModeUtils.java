package com.torviria.core.shape;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Night mode and the system's global theme. A global theme is one the system's theme package
 * ("vivo") supplies; where it applies, the widgets take that package's resources of the given name
 * in place of their own (getGlobalIdentifier and its other names), and keep their own where the
 * theme has none.
 */
public class NightModeUtils {

    private static final String THEME_PACKAGE = "vivo";

    public static boolean isNightMode(Context context) {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    /** True where the system's theme package is there to supply the widgets' resources. */
    public static boolean isApplyGlobalTheme(Context context) {
        return context != null
                && getIdentifier(context, "vigour_text_color_primary_light", "color", THEME_PACKAGE) != 0;
    }

    public static boolean isGlobalTheme(Context context) {
        return isApplyGlobalTheme(context);
    }

    public static boolean isGlobalThemeEnabled(Context context) {
        return isApplyGlobalTheme(context);
    }

    public static boolean isGlobalThemeSet(Context context) {
        return isApplyGlobalTheme(context);
    }

    public static boolean isNightModeEnabled(Context context) {
        return isApplyGlobalTheme(context);
    }

    /** Under a global theme that has its own unround preference background. */
    public static boolean useUnroundBackground(Context context) {
        return isApplyGlobalTheme(context)
                && getIdentifier(context, "vigour_preference_unround_light", "drawable", THEME_PACKAGE) != 0;
    }

    public static int getIdentifier(Context context, String name, String type, String packageName) {
        return context.getResources().getIdentifier(name, type, packageName);
    }

    /** The id of the named resource of the global theme's package, 0 where it has none. */
    public static int getGlobalIdentifier(Context context, String name, String type, String packageName) {
        return getIdentifier(context, name, type, packageName);
    }

    public static int getResourceId(Context context, String name, String type, String packageName) {
        return getIdentifier(context, name, type, packageName);
    }

    /**
     * Under a global theme, the id of the named resource where it exists; otherwise (and where it
     * does not) the widget's own id.
     */
    public static int getGlobalIdentifier(Context context, int defaultResId, boolean applyGlobalTheme,
            String name, String type, String packageName) {
        if (applyGlobalTheme) {
            int id = getIdentifier(context, name, type, packageName);
            if (id != 0) {
                return id;
            }
        }
        return defaultResId;
    }

    /** A colour of the theme package, else one of the app's own package, else the widget's own. */
    public static int getGlobalIdentifier(Context context, int defaultResId, boolean applyGlobalTheme, String name) {
        int id = getGlobalIdentifier(context, 0, applyGlobalTheme, name, "color", THEME_PACKAGE);
        return id != 0 ? id : getGlobalIdentifier(context, defaultResId, applyGlobalTheme, name, "color",
                context.getPackageName());
    }

    public static int getGlobalColorIdentifier(Context context, int defaultResId, boolean applyGlobalTheme, String name) {
        return getGlobalIdentifier(context, defaultResId, applyGlobalTheme, name);
    }

    public static int getGlobalThemeId(Context context, int defaultResId, boolean applyGlobalTheme,
            String name, String type, String packageName) {
        return getGlobalIdentifier(context, defaultResId, applyGlobalTheme, name, type, packageName);
    }

    public static int getGlobalThemeResId(Context context, int defaultResId, boolean applyGlobalTheme,
            String name, String type, String packageName) {
        return getGlobalIdentifier(context, defaultResId, applyGlobalTheme, name, type, packageName);
    }

    public static int getThemeResId(Context context, int defaultResId, boolean applyGlobalTheme,
            String name, String type, String packageName) {
        return getGlobalIdentifier(context, defaultResId, applyGlobalTheme, name, type, packageName);
    }

    public static int getThemedColorResId(Context context, int defaultResId, boolean applyGlobalTheme,
            String name, String type, String packageName) {
        return getGlobalIdentifier(context, defaultResId, applyGlobalTheme, name, type, packageName);
    }

    public static int resolveColorResId(Context context, int defaultResId, boolean applyGlobalTheme,
            String name, String type, String packageName) {
        return getGlobalIdentifier(context, defaultResId, applyGlobalTheme, name, type, packageName);
    }

    public static int resolveGlobalColorRes(Context context, int defaultResId, boolean applyGlobalTheme,
            String name, String type, String packageName) {
        return getGlobalIdentifier(context, defaultResId, applyGlobalTheme, name, type, packageName);
    }

    public static int resolveResId(Context context, int defaultResId, boolean applyGlobalTheme,
            String name, String type, String packageName) {
        return getGlobalIdentifier(context, defaultResId, applyGlobalTheme, name, type, packageName);
    }

    public static int resolveResourceId(Context context, int defaultResId, boolean applyGlobalTheme,
            String name, String type, String packageName) {
        return getGlobalIdentifier(context, defaultResId, applyGlobalTheme, name, type, packageName);
    }
}
