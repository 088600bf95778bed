/*
 * Static helpers that turn loosely typed attribute values into ints, floats, doubles, longs,
 * strings, booleans, percents and font sizes. Null, an empty string or unparsable text gives the
 * caller's default, with a logged warning when parsing fails. Strings starting with "theme" are
 * first resolved through ThemeValueResolver, and a "px" suffix is converted by screen width
 * through DisplayUtil. The component-aware overloads add a show-level scale to px and dp values,
 * and getFontSize can further pass the size to a CardHost taken from SharedObjectStore.
 */
package org.brivirel.vcard.component.constants;

import android.text.TextUtils;

import org.brivirel.card.sdk.utils.CardLogger;
import org.brivirel.vcard.common.utils.DisplayUtil;
import org.brivirel.vcard.component.Component;
import org.brivirel.vcard.render.Page;
import org.brivirel.vcard.runtime.HapEngine;
import org.brivirel.vcard.runtime.SharedObjectStore;
import org.brivirel.vcard.style.theme.value.ThemeValueResolver;
import org.brivirel.vcard.ui.CardHost;

public class Attributes {

    private Attributes() {

    }

    /**
     * Converts attribute value to integer.
     */
    public static int getInt(HapEngine hapEngine, Object value) {
        return getInt(hapEngine, value, 0);
    }

    public static int getInt(HapEngine hapEngine, Object value, int defValue) {
        // Rounds half up: "12.5" gives 13 and "-12.5" gives -12; a parsed "NaN" rounds to 0.
        return Math.round(getFloat(hapEngine, value, defValue));
    }

    public static int getInt(HapEngine hapEngine, Object value, Component component) {
        return getInt(hapEngine, value, 0, component);
    }

    public static int getInt(HapEngine hapEngine, Object value, int defValue, Component component) {
        return Math.round(getFloat(hapEngine, value, defValue, component));
    }

    /**
     * Converts attribute value to a float.
     */
    public static float getFloat(HapEngine hapEngine, Object value) {
        // Unlike getInt, the default is NaN, so callers can detect a missing value with
        // Float.isNaN.
        return getFloat(hapEngine, value, Float.NaN);
    }

    public static float getFloat(HapEngine hapEngine, Object value, float defValue) {
        // Only an exact "" is caught here; whitespace-only text trims to "" and fails parsing,
        // which gives the default after a warning.
        if (value == null || "".equals(value)) {
            return defValue;
        }
        String val = value.toString().trim();
        // The resolved value goes through the same unit handling below, so a theme value ending in
        // "px" is also converted.
        if (val.startsWith("theme")) {
            val = ThemeValueResolver.resolve(val);
            if (TextUtils.isEmpty(val)) {
                return defValue;
            }
        }
        // The suffix check is case-sensitive; "24px" parses to 24 and is converted by screen
        // width, while "24" is returned as 24 unchanged.
        boolean endWithPx = val.endsWith("px");
        if (endWithPx) {
            val = val.substring(0, val.length() - 2);
        }
        try {
            float result = Float.parseFloat(val);
            if (endWithPx) {
                // Without an engine a px value cannot be converted, so the default is returned
                // even though parsing succeeded.
                if (hapEngine == null) {
                    return defValue;
                } else {
                    return DisplayUtil.getRealPxByWidth(hapEngine, result);
                }
            }
            return result;
        } catch (Exception e) {
            // Any parse failure is logged with the trimmed text and falls through to the default.
            CardLogger.warn("Attributes", "Attribute get float error: " + val, e);
        }
        return defValue;
    }

    public static float getFloat(HapEngine hapEngine, Object value, Component component) {
        // Only components flagged by isSysShowLevelChange take the scaled path; all others behave
        // exactly like the plain overloads.
        if (component != null && component.isSysShowLevelChange()) {
            return getFloatByComponent(hapEngine, value, Float.NaN, component);
        } else {
            return getFloat(hapEngine, value);
        }
    }

    public static float getFloat(HapEngine hapEngine, Object value, float defValue,
            Component component) {
        if (component != null && component.isSysShowLevelChange()) {
            return getFloatByComponent(hapEngine, value, defValue, component);
        } else {
            return getFloat(hapEngine, value, defValue);
        }
    }

    /**
     * Being public, it can be called without the flag set; px and dp values are then converted but
     * not scaled.
     */
    public static float getFloatByComponent(HapEngine hapEngine, Object value, float defValue,
            Component component) {
        if (value == null || "".equals(value)) {
            return defValue;
        }
        String val = value.toString().trim();
        if (val.startsWith("theme")) {
            val = ThemeValueResolver.resolve(val);
            if (TextUtils.isEmpty(val)) {
                return defValue;
            }
        }
        try {
            // Unlike getFloat, this also understands a "dp" suffix; text with no recognized suffix
            // is parsed as a plain number.
            if (val.endsWith("px")) {
                val = val.substring(0, val.length() - 2);
                float result = Float.parseFloat(val);
                if (component != null && component.isSysShowLevelChange() && component
                        .isAutoShowLevel()) {
                    float minFontLevel = component.getMinShowLevel();
                    float maxFontLevel = component.getMaxShowLevel();
                    float scaleFontLevel = component.getScaleShowLevel();
                    // Limits count only when both are positive and ordered; otherwise both
                    // collapse to the current scale, so the clamp below leaves it unchanged.
                    if (minFontLevel > 0 && maxFontLevel > 0 && minFontLevel <= maxFontLevel) {
                        // 符合逻辑，不再处理。
                    } else {
                        // 不符合逻辑，走默认逻辑。
                        minFontLevel = scaleFontLevel;
                        maxFontLevel = scaleFontLevel;
                    }
                    float minScale = minFontLevel;
                    float maxScale = maxFontLevel;
                    // Clamps the user scale into [min, max]: with min 1.0, max 1.5 and scale 2.0
                    // the scale becomes 1.5, so "20px" becomes 30 before the width conversion.
                    if (scaleFontLevel >= maxScale) {
                        // 用户比例大于最大限制，则用最大比例设置。
                        scaleFontLevel = maxScale;
                    } else if (scaleFontLevel <= minScale) {
                        // 用户比例小于最小限制，则用最小比例设置。
                        scaleFontLevel = minScale;
                    } else {
                        // 用户比例在限制中，正常使用用户比例设置。
                    }
                    result = result * scaleFontLevel;
                }
                if (hapEngine == null) {
                    return defValue;
                } else {
                    return DisplayUtil.getRealPxByWidth(hapEngine, result);
                }
            } else if (val.endsWith("dp")) {
                val = val.substring(0, val.length() - 2);
                float result = Float.parseFloat(val);
                if (component != null && component.isSysShowLevelChange()) {
                    // Auto show level uses 1.0, leaving dp values unscaled; otherwise the user
                    // scale divides them.
                    float scaleFontLevel =
                            component == null || component.isAutoShowLevel() ? 1.0f :
                                    component.getScaleShowLevel();
                    if (scaleFontLevel > 0) {
                        // Example: "30dp" with scale 1.5 gives 20 before dip2PixelFloat; a
                        // non-positive scale skips the division.
                        result = result / scaleFontLevel;
                    }
                }
                if (hapEngine == null) {
                    return defValue;
                } else {
                    return DisplayUtil.dip2PixelFloat(hapEngine.getContext(), result);
                }
            } else {
                // Plain numbers get neither unit conversion nor scaling.
                return Float.parseFloat(val);
            }
        } catch (Exception e) {
            CardLogger.warn("Attributes", "Attribute get float error: " + val, e);
        }
        return defValue;
    }

    public static double getDouble(Object value) {
        return getDouble(value, Double.NaN);
    }

    public static double getDouble(Object value, double defValue) {
        if (value == null || "".equals(value)) {
            return defValue;
        }
        // No theme resolution or unit handling here; "12px" fails to parse and returns the
        // default.
        String val = value.toString().trim();
        try {
            return Double.parseDouble(val);
        } catch (Exception e) {
            CardLogger.warn("Attributes", "Attribute get double error: " + val, e);
        }
        return defValue;
    }

    public static String getString(Object value) {
        return getString(value, null);
    }

    public static String getString(Object value, String defValue) {
        if (value == null || "".equals(value)) {
            return defValue;
        }
        // Theme resolution applies only to String values, and they are not trimmed; other types
        // use toString().
        if (value instanceof String) {
            String val = (String) value;
            if (val.startsWith("theme")) {
                val = ThemeValueResolver.resolve(val);
                if (TextUtils.isEmpty(val)) {
                    return defValue;
                } else {
                    return val;
                }
            } else {
                return val;
            }
        } else {
            return value.toString();
        }
    }

    public static long getLong(Object value) {
        return getLong(value, 0L);
    }

    public static long getLong(Object value, long defValue) {
        if (value == null || "".equals(value)) {
            return defValue;
        }
        // Parses whole numbers only; "12.0" or "12px" fails and returns the default.
        String val = value.toString().trim();
        try {
            return Long.parseLong(val);
        } catch (Exception e) {
            CardLogger.warn("Attributes", "Attribute get long error: " + val, e);
        }
        return defValue;
    }

    public static boolean getBoolean(Object value, Boolean defValue) {
        if (value == null || "".equals(value)) {
            return defValue;
        }
        // Matching is exact and case-sensitive; "TRUE", "1" or " true" all return defValue.
        if (TextUtils.equals("false", value.toString())) {
            return false;
        }
        if (TextUtils.equals("true", value.toString())) {
            return true;
        }
        return defValue;
    }

    /**
     * 获取百分数
     */
    public static float getPercent(Object value, float defValue) {
        if (value == null || "".equals(value)) {
            return defValue;
        }
        String val = value.toString().trim();
        // The % sign is optional: "50%" and "50" both give 0.5.
        if (val.endsWith("%")) {
            val = val.substring(0, val.length() - 1);
        }
        try {
            float v = Float.parseFloat(val);
            return v / 100f;
        } catch (Exception e) {
            CardLogger.warn("Attributes", "Attribute get percent error: " + val, e);
        }
        return defValue;
    }

    public static float getEm(Object value, float defValue) {
        if (value == null || "".equals(value)) {
            return defValue;
        }
        String val = value.toString().trim();
        // The suffix is only stripped: "2em" returns 2 with no conversion, as getCm does for
        // "2cm".
        if (val.endsWith("em")) {
            val = val.substring(0, val.length() - 2);
        }
        try {
            return Float.parseFloat(val);
        } catch (Exception e) {
            CardLogger.warn("Attributes", "Attribute get em error: " + val, e);
        }
        return defValue;
    }

    public static float getCm(Object value, float defValue) {
        if (value == null || "".equals(value)) {
            return defValue;
        }
        String val = value.toString().trim();
        if (val.endsWith("cm")) {
            val = val.substring(0, val.length() - 2);
        }
        try {
            return Float.parseFloat(val);
        } catch (Exception e) {
            CardLogger.warn("Attributes", "Attribute get cm error: " + val, e);
        }
        return defValue;
    }

    public static int getFontSize(HapEngine hapEngine, Page page, Object value, int defValue) {
        // This overload neither scales by component nor asks the host for a page scale; page is
        // only checked for null.
        if (hapEngine == null || page == null) {
            return defValue;
        }
        return Math.round(getFloat(hapEngine, value, defValue));
    }

    public static int getFontSize(HapEngine hapEngine, Page page, Object value, Component component) {
        return getFontSize(hapEngine, page, value, 0, component);
    }

    public static int getFontSize(HapEngine hapEngine, Page page, Object value, int defValue,
            Component component) {
        if (hapEngine == null || page == null) {
            CardLogger.warn("Attributes", "Attribute getFontSize fall");
            return defValue;
        }
        // -1 marks a limit as unset when there is no component.
        float minScale = -1f;
        if (component != null) {
            minScale = component.getMinFontLevel();
        }
        float maxScale = -1f;
        if (component != null) {
            maxScale = component.getMaxFontLevel();
        }

        // Component show-level scaling from getFloat is applied before any host adjustment.
        float size = getFloat(hapEngine, value, defValue, component);

        // 自动调整文本字号
        try {
            // The host scale is skipped unless the app config asks for autosize or either
            // component limit is non-negative; an exception while reading the config also returns
            // the rounded size.
            if (!"autosize".equals(hapEngine.getAppInfo().getConfigInfo().getString("textSizeAdjust"))
                    && minScale < 0 && maxScale < 0) {
                // 没有使用 autosize 属性，也没有使用 minFontScale maxFontScale
                return Math.round(size);
            }
        } catch (Exception e) {
            CardLogger.warn("Attributes", "getFontSize e:" + e);
            return Math.round(size);
        }

        // The host is looked up under the "sysop" key on each call; when it is absent or returns a
        // non-positive size, the unadjusted size is kept.
        CardHost cardHost = (CardHost) SharedObjectStore.getInstance().get("sysop");
        if (cardHost != null) {
            float adjustSize = cardHost.calcPageScale(hapEngine, page, size, minScale, maxScale);
            if (adjustSize > 0) {
                size = adjustSize;
            } else {
                CardLogger.info("Attributes", "getFontSize adjustSize is not valid.");
            }
        } else {
            CardLogger.info("Attributes", "getFontSize sysOpProvider is null.");
        }

        return Math.round(size);
    }

}
