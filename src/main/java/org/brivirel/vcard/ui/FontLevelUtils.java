/*
 * Turns a font scale into a 1-based font level by finding the first threshold in a table that the
 * scale does not exceed. The table is read once, on a background thread, from a system property.
 * Until that read finishes, callers get a copy of a seven-entry default table. Any failure or
 * empty value also falls back to those defaults.
 */
package org.brivirel.vcard.ui;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Method;

import org.brivirel.card.sdk.utils.CardLogger;
import org.brivirel.common.executors.BackgroundExecutor;

public class FontLevelUtils {
    /**
     * Index i holds the upper threshold for level i + 1.
     */
    private static final float[] sDefaultSysFontLevel = new float[] { 0.8F, 0.9F, 1.0F, 1.12F, 1.25F, 1.54F, 1.88F };
    /**
     * Null until the background load stores its result; volatile so other threads see the table
     * once it is set.
     */
    private static volatile float[] sysFontLevels = null;
    private static volatile boolean initializing = false;

    /**
     * Returns 3 for a null context or an empty table, and -1 for a negative scale.
     */
    public static int getCurFontLevel(Context context, boolean useSystemScale, float fontScale) {
        int level = 3;
        if (context == null)
            return 3;
        float[] levels = getFontLevels();
        if (levels != null && levels.length > 0) {
            if (useSystemScale)
                fontScale = context.getResources().getConfiguration().fontScale;
            if (fontScale < 0.0F) {
                return -1;
            }
            // Levels are 1-based; past the seventh entry the level stays at 7 unless a later entry matches
            for (int i = 0; i < levels.length; i++) {
                // The 0.001 margin lets a scale equal to a threshold match it. With the defaults,
                // 1.0 fails 0.801 and 0.901, then passes 1.001, giving level 3.
                if (fontScale < levels[i] + 0.001F) {
                    level = i + 1;
                    break;
                }
                if (i >= 6) {
                    level = 7;
                }
            }
            return level;
        }
        CardLogger.info("FontLevelUtils", "getCurFontLevel sysFontLevel is not valid.");
        return 3;
    }

    private static void initSysFontLevel() {
        if (initializing) {
            CardLogger.info("FontLevelUtils", "initSysFontLevel sIsInit true.");
            return;
        }
        if (sysFontLevels != null)
            return;
        initializing = true;
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // getSysFontLevel never returns null, so after this runs later calls skip the load
                // and get this shared array.
                FontLevelUtils.sysFontLevels = FontLevelUtils.getSysFontLevel();
                FontLevelUtils.initializing = false;
            }
        });
    }

    public static float[] getFontLevels() {
        if (sysFontLevels == null) {
            initSysFontLevel();
            // A copy is returned so callers cannot alter the defaults.
            return sDefaultSysFontLevel.clone();
        }
        return sysFontLevels;
    }

    private static float[] getSysFontLevel() {
        boolean valid = false;
        float[] levels = null;
        try {
            String levelStr = getSystemProperty("persist.vivo.font_size_level");
            String[] parts;
            if (!TextUtils.isEmpty(levelStr)) {
                // The property holds semicolon-separated floats, so "0.8;1.0;1.3" yields three
                // thresholds.
                parts = levelStr.split(";");
            } else {
                CardLogger.warn("FontLevelUtils", "getSysFontLevel fontSizeLevelStr is empty.");
                parts = null;
            }
            if (parts != null && parts.length > 0) {
                levels = new float[parts.length];
                for (int i = 0; i < parts.length; i++)
                    levels[i] = Float.parseFloat(parts[i]);
                valid = true;
            } else {
                CardLogger.warn("FontLevelUtils", "getSysFontLevel fontSizeLevel is not valid.");
            }
        } catch (Exception exception) {
            CardLogger.warn("FontLevelUtils", "getSysFontLevel error=" + exception.getMessage());
        }
        return valid ? levels : sDefaultSysFontLevel.clone();
    }

    private static String getSystemProperty(String key) {
        try {
            // Reflection is used because SystemProperties is not public SDK API; any failure
            // returns null, which the caller treats as empty.
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getDeclaredMethod("get", new Class[] { String.class });
            method.setAccessible(true);
            return (String)method.invoke(null, new Object[] { key });
        } catch (Exception exception) {
            CardLogger.warn("FontLevelUtils", "getSystemProperties exception, e = " + exception.getMessage());
            return null;
        }
    }
}
