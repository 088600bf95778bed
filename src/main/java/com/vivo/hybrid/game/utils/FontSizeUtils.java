/*
 * Caps the text size of TextViews when the system font scale is above a chosen level. The
 * configured font scale is mapped to a 1-based level through a table of scale factors, read once
 * from a system property with a built-in seven-entry fallback. limitFontSize rescales each view by
 * the ratio of the limit level's factor to the current one. It records each view's base and
 * limited sizes so that repeated calls do not shrink it further.
 */
package com.vivo.hybrid.game.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class FontSizeUtils {
    private static final String TAG = "FontSizeUtils";

    // 默认系统字号级别
    private static final int DEFAULT_LEVEL = 3;

    // 系统默认的级别对应的字号系数
    private static float[] fontScaleLevels;

    // 每个 TextView 的原始字号及限制后的字号
    private static final Map<TextView, float[]> limitedSizes = new WeakHashMap<>();

    /**
     * 字体限制，系统字号级别超过限制级别时，按限制级别重新计算字号
     * @param textView 限制单个 TextView
     * @param limitLevel 最大限制系统字号级别，0表示无限制
     */
    public static boolean limitFontSize(Context context, TextView textView, int limitLevel) {
        if (textView != null) {
            List<TextView> textViews = new ArrayList<>();
            textViews.add(textView);
            return limitFontSize(context, textViews, limitLevel);
        }
        return false;
    }

    /**
     * 字体限制，系统字号级别超过限制级别时，按限制级别重新计算字号
     * @param textViewList 限制多个 TextView
     * @param limitLevel 最大限制系统字号级别，0表示无限制
     */
    public static boolean limitFontSize(Context context, List<TextView> textViewList, int limitLevel) {
        try {
            int currentSysLevel = getFontLevel(context);
            float[] scales = getFontScaleLevels();
            // Nothing changes and false is returned when the limit is 0 or below, the current
            // level is at or under the limit, or the current level is outside the table; true
            // means every view in the list was resized.
            if (limitLevel > 0 && currentSysLevel > limitLevel && currentSysLevel > 0 && currentSysLevel <= scales.length) {
                if (textViewList != null) {
                    for (TextView textView : textViewList) {
                        // Undoes the current scale and applies the limit scale. For example,
                        // 46.2px at level 6 (1.54) limited to level 4 (1.12) gives 46.2 / 1.54 *
                        // 1.12 = 33.6px. The ratio is applied to the view's size before any earlier
                        // limit, so repeated calls give the same size.
                        float currentSize = textView.getTextSize();
                        float[] record = limitedSizes.get(textView);
                        // If the view's size no longer equals the size last set here, it was
                        // changed elsewhere, so the current size becomes the new base.
                        float baseSize = (record != null && record[1] == currentSize) ? record[0] : currentSize;
                        float limitSize = baseSize / scales[currentSysLevel -1] * scales[limitLevel - 1];
                        Log.d(TAG, "need limt font size, current sys level=" + currentSysLevel +", limit level=" + limitLevel + ", current size=" + textView.getTextSize() + ", limit size=" + limitSize);
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, limitSize);
                        // Stored as {base, size actually applied}; the size is read back from the
                        // view so the equality check above matches on later calls.
                        limitedSizes.put(textView, new float[]{baseSize, textView.getTextSize()});
                    }
                    return true;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "resetFontsizeIfneeded error=" + e.getMessage());
        }
        return false;
    }

    /**
     * @return 默认3
     */
    public static int getFontLevel(Context context) {
        // Returns the first level whose factor is at least the font scale, with 0.001 tolerance
        // for float error; with the default table 1.12 maps to level 4 and 0.95 to level 3. A
        // scale above the largest factor, or a null context, yields DEFAULT_LEVEL.
        if (context != null) {
            float fontScale = context.getResources().getConfiguration().fontScale;
            float[] scales = getFontScaleLevels();
            for (int i=0; i < scales.length; i++) {
                if (fontScale < scales[i] + 0.001F) {
                    return i + 1;
                }
            }
        }
        return DEFAULT_LEVEL;
    }

    public static float getCurrentFontScale(Context context) {
        if (context != null) {
            return getFontScaleForLevel(getFontLevel(context));
        }
        return 1.0f;
    }

    public static float getFontScaleForLevel(int level) {
        // level must be between 1 and the table length; anything else throws
        // ArrayIndexOutOfBoundsException.
        return getFontScaleLevels()[level - 1];
    }

    /**
     * 通过系统属性获取字号级别，默认：0.8;0.9;1;1.12;1.25;1.54;1.88
     */
    private static float[] getFontScaleLevels() {
        // The table is built once and kept in a static field for the life of the process.
        if (fontScaleLevels != null) {
            return fontScaleLevels;
        }

        try {
            String levels = getSystemProperty("persist.vivo.font_size_level");
            android.util.Log.d(TAG, "getSysLevel: " + levels);

            // The property is a semicolon-separated list of factors, e.g. "1;1.5" gives levels 1
            // and 2; a value that fails to parse lands in the catch, and the default table
            // replaces the partly filled one.
            if (!TextUtils.isEmpty(levels)) {
                String[] splits = levels.split(";");
                fontScaleLevels = new float[splits.length];
                for (int i=0; i < splits.length; i++) {
                    fontScaleLevels[i] = Float.parseFloat(splits[i]);
                }
                return fontScaleLevels;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 默认
        fontScaleLevels = new float[]{0.8f, 0.9f, 1.0f, 1.12f, 1.25f, 1.54f, 1.88f};
        return fontScaleLevels;
    }

    private static String getSystemProperty(String key) {
        String value = null;
        try {
            // android.os.SystemProperties is a hidden platform class, so get(String) is reached by
            // reflection; any failure returns null, which leads to the default table.
            Class<?> systemPropertiesClz = Class.forName("android.os.SystemProperties");
            Method getMethod = systemPropertiesClz.getDeclaredMethod("get", String.class);
            getMethod.setAccessible(true);
            value = (String) getMethod.invoke(null, key);
        } catch (Exception e) {
            android.util.Log.e(TAG, "getSystemProperties exception, e = " + e.getMessage());
            return null;
        }
        return value;
    }
}
