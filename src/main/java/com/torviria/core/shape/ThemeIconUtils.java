/*
 * Caches system theme values read from ThemeIconManager: the color mode, either a color wheel
 * array or primary and secondary colors, and a corner fillet level and size. Change listeners keep
 * these values current. Every getter of these values first runs ensureInitialized, which on ROM 13
 * and above reads them and registers the listeners; until that succeeds the fields keep their
 * initial -1 or null. applySystemColorsByMode routes a caller's ThemeColorCallback to one of four
 * hooks by ROM version, color list and mode. The color helpers share the static override map and
 * the accent color set by the setters.
 */
package com.torviria.core.shape;

import android.content.Context;
import android.graphics.Color;
import android.os.RemoteException;

import com.vivo.framework.themeicon.ThemeIconManager;

import java.util.Arrays;
import java.util.HashMap;

import vivo.app.themeicon.SystemColorListener;
import vivo.app.themeicon.SystemColorWheelListener;
import vivo.app.themeicon.SystemFilletListener;

public class ThemeIconUtils {
    /**
     * Static references to the listeners registered in ensureInitialized.
     */
    private static Object sColorListenerInstance;
    private static Object sFilletListenerInstance;
    private static Object sWheelListenerInstance;
    /**
     * Cached system values, -1 until read; refreshThemeIconResource and the listeners overwrite
     * them.
     */
    private static int sSystemColorMode = -1;
    private static int sSystemPrimaryColor = -1;
    private static int sSystemSecondaryColor = -1;
    /**
     * Color wheel array used from ROM 14; null until read, and replaced as a whole by the wheel
     * listener.
     */
    private static int[] sSystemColorList;
    private static int sSystemFilletLevel = -1;
    private static int sSystemFillet = -1;
    /**
     * Set only after a fully successful ensureInitialized, so a failed attempt is repeated on the
     * next getter call.
     */
    private static boolean sInitialized;
    private static boolean sColorFlagOne = true;
    private static boolean sColorFlagTwo = true;

    /**
     * Override colors keyed by name, replaced as a whole by setColorOverrides; null until that is
     * first called.
     */
    private static HashMap<String, Integer> sColorOverrideMap;
    /**
     * Optional listeners that the internal listeners forward each change to when non-null.
     */
    private static Object sColorWheelCallback;
    private static Object sColorCallback;
    private static Object sFilletCallback;

    // 主题色相关变量
    private static int sAccentColor = Color.parseColor("#579CF8");
    /**
     * sAccentColor starts equal to sDefaultAccentColor; getThemeAccentColor treats that equality
     * as no accent set and substitutes a ROM-dependent variant.
     */
    private static int sDefaultAccentColor = Color.parseColor("#579CF8");
    private static int sLightAccentColor = Color.parseColor("#579CF8");
    private static int sDarkAccentColor = Color.parseColor("#0F77FF");
    /**
     * When true, accent and override colors are adjusted in night mode; both setters overwrite it.
     */
    private static boolean sOverrideEnabled = true;
    public static boolean sColorOverridden = false;

    // 常用颜色变量
    public static String sAccent1Prefix = "system_accent1_";
    public static String sAccent2Prefix = "system_accent2_";
    public static String sAccent3Prefix = "system_accent3_";
    public static String sNeutral1Prefix = "system_neutral1_";
    public static String sNeutral2Prefix = "system_neutral2_";

    public static int sTone1000 = 1000;
    public static int sTone900 = 900;
    public static int sTone800 = 800;
    public static int sTone700 = 700;
    public static int sTone600 = 600;
    public static int sTone500 = 500;
    public static int sTone400 = 400;
    public static int sTone300 = 300;
    public static int sTone200 = 200;
    public static int sTone100 = 100;
    public static int sTone50 = 50;
    public static int sTone10 = 10;
    public static int sTone0 = 0;

    /**
     * Hooks called by applySystemColorsByMode; all default to no-ops, so callers override only the
     * ones they need.
     */
    public interface ThemeColorCallback {
        public default void setSystemColorByDayModeRom14(int[] colorList) {
        }

        public default void setSystemColorNightModeRom14(int[] colorList) {
        }

        public default void setSystemColorRom13AndLess(float version) {
        }

        public default void setViewDefaultColor() {
        }
    }

    public static int getSystemColorMode() {
        ensureInitialized();
        return sSystemColorMode;
    }

    public static int getSystemPrimaryColor() {
        ensureInitialized();
        return sSystemPrimaryColor;
    }

    public static int getSystemSecondaryColor() {
        ensureInitialized();
        return sSystemSecondaryColor;
    }

    /**
     * 应用系统颜色（自动检测日夜间模式）
     */
    public static void applySystemColors(Context context, boolean flagOne, ThemeColorCallback callback) {
        // Mode 0 reaches the last branch, which picks the night table in night mode and the day
        // table otherwise.
        applySystemColorsByMode(context, flagOne, callback, 0);
    }

    /**
     * 按指定模式应用系统颜色
     */
    public static void applySystemColorsByMode(Context context, boolean flagOne, ThemeColorCallback callback, int mode) {
        // Initialization runs before the null-callback check, so even a call without a callback
        // may register listeners.
        ensureInitialized();
        if (callback == null) {
            return;
        }
        try {
            // Default colors are used when there is no context or flagOne is false, and below when
            // the system color mode is under 1.
            if (context == null || !flagOne) {
                callback.setViewDefaultColor();
                return;
            }

            if (!isSystemColorSupported()) {
                callback.setViewDefaultColor();
                return;
            }

            // Below ROM 14 only the version is passed on, since the color wheel array is read only
            // from 14 up.
            float romVersion = RomVersionUtils.getRomVersion(context);
            if (romVersion < 14) {
                callback.setSystemColorRom13AndLess(romVersion);
                return;
            }

            int[] colorList = getSystemColorList();
            // A list that is null or has fewer than 15 entries also falls back to the version-only
            // hook.
            if (!isValidColorList(colorList)) {
                callback.setSystemColorRom13AndLess(romVersion);
                return;
            }

            // 根据模式决定使用哪个回调
            if (mode == -1) {
                // 模式-1：自动检测当前是否日间模式
                if (!isNightMode(context)) {
                    // 非夜间模式-使用夜间模式颜色表
                    callback.setSystemColorNightModeRom14(colorList);
                } else {
                    // 夜间模式-使用日间模式颜色表
                    callback.setSystemColorByDayModeRom14(colorList);
                }
            } else {
                // 其他模式：按指定模式选择颜色表
                if (mode == 1) {
                    // 模式1：使用夜间模式颜色表
                    callback.setSystemColorNightModeRom14(colorList);
                } else if (mode == 2) {
                    // 模式2：使用日间模式颜色表
                    callback.setSystemColorByDayModeRom14(colorList);
                } else {
                    // 其余模式：根据系统模式自动选择颜色表
                    if (isNightMode(context)) {
                        callback.setSystemColorNightModeRom14(colorList);
                    } else {
                        callback.setSystemColorByDayModeRom14(colorList);
                    }
                }
            }
        } catch (Throwable e) {
            // ignore
        }
    }

    /**
     * 获取系统颜色数组
     */
    public static int[] getSystemColorList() {
        ensureInitialized();
        return sSystemColorList;
    }

    /**
     * 判断颜色数组是否为夜间模式颜色
     */
    public static boolean isNightModeColors(int[] colorList) {
        // A list counts as night colors when it is valid and its second entry is opaque white.
        return isValidColorList(colorList) && colorList[1] == Color.WHITE;
    }

    /**
     * 检查颜色数组是否有效
     */
    public static boolean isValidColorList(int[] colorList) {
        return colorList != null && colorList.length >= 15;
    }

    /**
     * 检查当前是否为夜间模式
     */
    public static boolean isNightMode(Context context) {
        return NightModeUtils.isNightMode(context);
    }

    /**
     * 根据系统圆角等级从4个值中选择
     */
    public static int pickColorByMode(int blackColor, int whiteColor, int level2Value, int level3Value) {
        // Level 0 picks blackColor, 2 picks level2Value and 3 picks level3Value; 1, the initial -1
        // and any other level pick whiteColor.
        int mode = getSystemFilletLevel();
        if (mode == 0) return blackColor;
        if (mode == 2) return level2Value;
        if (mode == 3) return level3Value;
        return whiteColor;
    }

    public static int getSystemFilletLevel() {
        ensureInitialized();
        return sSystemFilletLevel;
    }

    public static int getSystemFillet() {
        ensureInitialized();
        return sSystemFillet;
    }

    /**
     * 刷新主题图标资源
     */
    public static void refreshThemeIconResource() {
        // Below ROM 13 nothing is read and the cached values stay as they are.
        float romVersion = RomVersionUtils.getRomVersion();
        if (romVersion < 13) {
            return;
        }
        try {
            DebugLog.info("VThemeIconUtilsIN", "resetThemeIconResource start");
            ThemeIconManager themeIconManager = ThemeIconManager.getInstance();

            // Get system color mode
            sSystemColorMode = themeIconManager.getSystemColorMode();
            DebugLog.info("VThemeIconUtilsIN", "sSystemColorMode = " + sSystemColorMode);

            // From ROM 14 only the wheel array is read, so primary and secondary colors keep
            // earlier values; below 14 the reverse holds.
            if (romVersion >= 14) {
                // ROM 14+ uses color list
                sSystemColorList = themeIconManager.getSystemColorWheelIntArray();
                DebugLog.info("VThemeIconUtilsIN", "sSystemColorList = " + Arrays.toString(sSystemColorList));
            } else {
                // ROM 13 and below uses primary/secondary colors
                sSystemPrimaryColor = themeIconManager.getSystemPrimaryColor();
                sSystemSecondaryColor = themeIconManager.getSystemSecondaryColor();
                DebugLog.info("VThemeIconUtilsIN", "sPrimaryColor = " + sSystemPrimaryColor
                        + ", sSecondaryColor = " + sSystemSecondaryColor);
            }

            // Get fillet (corner radius) settings
            sSystemFilletLevel = themeIconManager.getSystemFilletLevel();
            sSystemFillet = themeIconManager.getSystemFillet();
            DebugLog.info("VThemeIconUtilsIN", "sSystemFilletLevel = " + sSystemFilletLevel
                    + ", sSystemFillet = " + sSystemFillet);

            DebugLog.info("VThemeIconUtilsIN", "resetThemeIconResource end");
        } catch (Throwable e) {
            // A failure is logged and swallowed; fields read before it keep their new values.
            DebugLog.error("VThemeIconUtilsIN", e.toString());
        }
    }

    /**
     * Returns at once when already initialized or below ROM 13. Otherwise it reads the current
     * values, then registers one color listener chosen by ROM version plus a fillet listener; each
     * listener updates the cached fields before forwarding to its optional callback.
     */
    private static void ensureInitialized() {
        float romVersion = RomVersionUtils.getRomVersion();
        if (sInitialized || romVersion < 13) {
            return;
        }

        try {
            DebugLog.info("VThemeIconUtilsIN", "init start vcore_5.0.0.5");
            // This call catches its own exceptions, so registration goes ahead even if reading
            // failed.
            refreshThemeIconResource();

            ThemeIconManager themeIconManager = ThemeIconManager.getInstance();

            // Register listeners for theme changes
            if (romVersion >= 14) {
                sWheelListenerInstance = new SystemColorWheelListener() {
                    @Override
                    public void onSystemColorWheelChanged(int mode, int[] colorList) throws RemoteException {
                        DebugLog.info("VThemeIconUtilsIN", "onSystemColorChanged mode = " + mode
                                + ", colorList = " + Arrays.toString(colorList));
                        sSystemColorMode = mode;
                        sSystemColorList = colorList;
                        if (sColorWheelCallback != null) {
                            ((SystemColorWheelListener) sColorWheelCallback).onSystemColorWheelChanged(mode, colorList);
                        }
                    }
                };
                themeIconManager.registerSystemColorWheelChangeListener((SystemColorWheelListener) sWheelListenerInstance);
            } else {
                sColorListenerInstance = new SystemColorListener() {
                    @Override
                    public void onSystemColorChanged(int mode, int primaryColor, int secondaryColor) throws RemoteException {
                        DebugLog.info("VThemeIconUtilsIN", "onSystemColorChanged mode = " + mode
                                + ", primaryColor = " + primaryColor + ", secondaryColor = " + secondaryColor);
                        sSystemColorMode = mode;
                        sSystemPrimaryColor = primaryColor;
                        sSystemSecondaryColor = secondaryColor;
                        if (sColorCallback != null) {
                            ((SystemColorListener) sColorCallback).onSystemColorChanged(mode, primaryColor, secondaryColor);
                        }
                    }
                };
                themeIconManager.registerSystemColorChangeListener((SystemColorListener) sColorListenerInstance);
            }

            sFilletListenerInstance = new SystemFilletListener() {
                @Override
                public void onSystemFilletChanged(int level, int fillet) throws RemoteException {
                    DebugLog.info("VThemeIconUtilsIN", "onSystemFilletChanged level = " + level
                            + ", fillet = " + fillet);
                    sSystemFilletLevel = level;
                    sSystemFillet = fillet;
                    if (sFilletCallback != null) {
                        ((SystemFilletListener) sFilletCallback).onSystemFilletChanged(level, fillet);
                    }
                }
            };
            themeIconManager.registerSystemFilletChangeListener((SystemFilletListener) sFilletListenerInstance);

            // Reached only if every registration succeeds; after a throw the flag stays false and
            // the next getter repeats the whole sequence, registrations included.
            sInitialized = true;
            DebugLog.info("VThemeIconUtilsIN", "init end");
        } catch (Throwable e) {
            DebugLog.error("VThemeIconUtilsIN", e.toString());
        }
    }

    public static boolean isSystemColorSupported() {
        // False until a mode of 1 or more has been read, including below ROM 13, where the mode
        // stays -1.
        return getSystemColorMode() >= 1;
    }

    public static boolean isFilletEnabled() {
        return sColorFlagTwo;
    }

    public static boolean isColorEnabled() {
        return sColorFlagOne;
    }

    /**
     * 设置颜色覆盖映射
     */
    public static void setColorOverrides(HashMap<String, Integer> colorMap, boolean autoNightMode) {
        // Entries are copied into a new map, so later changes to colorMap are not seen here.
        sOverrideEnabled = autoNightMode;
        sColorOverrideMap = new HashMap<>();
        for (String key : colorMap.keySet()) {
            sColorOverrideMap.put(key, colorMap.get(key));
        }
    }

    /**
     * 设置主题色
     */
    public static void setAccentColor(int color, boolean autoNightMode) {
        sOverrideEnabled = autoNightMode;
        sColorOverridden = true;
        sAccentColor = color;
    }

    /**
     * 获取主题色（自动处理日夜间模式）
     */
    public static int getThemeAccentColor(Context context) {
        // With the accent untouched, ROM 15 and up gets the dark variant and lower ROMs the light
        // one; setting an accent equal to the default also counts as untouched.
        int color = sAccentColor;
        if (color == sDefaultAccentColor) {
            if (RomVersionUtils.getRomVersion(context) >= 15) {
                color = sDarkAccentColor;
            } else {
                color = sLightAccentColor;
            }
        }
        // In night mode with overrides enabled, ROM 15 and up lightens while lower ROMs darken, so
        // the adjustment runs in opposite directions by version.
        if (sOverrideEnabled && isNightMode(context)) {
            if (RomVersionUtils.getRomVersion(context) >= 15) {
                // 加亮（与白色混合10%）
                color = lightenColor(color);
            } else {
                // 加暗（各通道乘以0.9）
                color = darkenColor(color);
            }
        }
        return color;
    }

    /**
     * 获取颜色覆盖值（不带日夜间处理）
     */
    @Deprecated
    public static int getColorOverride(String key, int defaultValue) {
        // 如果 map 中包含这个 key
        if (sColorOverrideMap != null && sColorOverrideMap.containsKey(key)) {
            try {
                // A key mapped to null fails on unboxing, and the catch then returns defaultValue.
                return sColorOverrideMap.get(key);
            } catch (Exception e) {
                // 异常时返回默认值
                return defaultValue;
            }
        }
        // 找不到就返回默认值
        return defaultValue;
    }

    /**
     * 获取颜色覆盖值（自动处理日夜间模式）
     */
    public static int getColorOverrideForContext(Context context, String key, int defaultValue) {
        // 如果 map 中包含这个 key
        if (sColorOverrideMap != null && sColorOverrideMap.containsKey(key)) {
            try {
                int color = sColorOverrideMap.get(key);
                // 根据 overrideEnabled 的值控制是否加深
                if (sOverrideEnabled && isNightMode(context)) {
                    // Unlike getThemeAccentColor, this darkens in night mode whatever the ROM
                    // version.
                    color = darkenColor(color); // 如果需要加深
                }
                return color;
            } catch (Exception e) {
                // 异常时返回默认值
                return defaultValue;
            }
        }
        // 找不到就返回默认值
        return defaultValue;
    }

    /**
     * 加深颜色（各通道乘以0.9）
     */
    public static int darkenColor(int color) {
        // Alpha is kept; each channel is scaled by 0.9 and truncated, e.g. 200 becomes 180 and 15
        // becomes 13.
        int a = Color.alpha(color);
        final float amount = 0.9f;
        int r = (int) (Color.red(color) * amount);
        int g = (int) (Color.green(color) * amount);
        int b = (int) (Color.blue(color) * amount);
        return Color.argb(a, r, g, b);
    }

    /**
     * 加亮颜色（与白色混合10%）
     */
    public static int lightenColor(int color) {
        int a = Color.alpha(color);
        int themeBgColor = Color.WHITE; // 白色
        final float amount = 0.9f; // 原色占 90%

        // 计算混合后的颜色
        float r = Color.red(color) * amount + Color.red(themeBgColor) * 0.1f; // 白色 10%
        float g = Color.green(color) * amount + Color.green(themeBgColor) * 0.1f;
        float b = Color.blue(color) * amount + Color.blue(themeBgColor) * 0.1f;

        // Channels are rounded rather than truncated: a channel of 100 gives 90 + 25.5 = 115.5,
        // which rounds to 116.
        int newR = Math.round(r);
        int newG = Math.round(g);
        int newB = Math.round(b);

        return Color.argb(a, newR, newG, newB);
    }

    /**
     * 获取颜色（始终返回 0）
     */
    public static int getColorFallback(Context context, String key, int defaultValue) {
        return 0;
    }
}
