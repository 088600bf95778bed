/*
 * Holds the system theme's corner (fillet) level and color wheel as static state, loaded lazily
 * through ThemeIconUtils and used to scale corner radii and pick a theme color name. Callers
 * enable each feature with setFilletSwitch and setSystemColorSwitch; until then the availability
 * checks return false and nothing is read. A filletLevel of -2 and a null colorWheel mean not
 * loaded yet, and reset() restores that state so the next query reloads. The singleton instance
 * holds no state of its own and only hosts the load methods.
 */
package com.vivo.hybrid.main.theme;

import android.text.TextUtils;
import android.util.Log;

import com.torviria.core.shape.ThemeIconUtils;

import org.brivirel.common.utils.ColorHelper;
import org.brivirel.runtime.NightModes;

public class ColorFilletManager {
    private static boolean filletSwitch = false;
    private static boolean systemColorSwitch = false;
    /**
     * Bounds used by computeFilletRadius when a caller passes -1; both stay 0 until their setters
     * are called.
     */
    private static int minFilletLevel;
    private static int maxFilletLevel;
    /**
     * -2 means not loaded; a failed system read leaves -1, which counts as invalid.
     */
    private static int filletLevel = -2;
    /**
     * Null until loaded; it also stays null when system color mode is off or the read fails, so
     * each check retries the load.
     */
    private static int[] colorWheel;
    /**
     * Cached color names for night and day, filled from the wheel on first use.
     */
    private static String primaryColorName;
    private static String secondaryColorName;
    private static boolean systemColorModeEnabled;

    private static boolean isFilletSwitchOn() {
        return filletSwitch;
    }

    private static boolean isSystemColorSwitchOn() {
        return systemColorSwitch;
    }

    public static void setFilletSwitch(boolean filletSwitch) {
        ColorFilletManager.filletSwitch = filletSwitch;
    }

    public static void setSystemColorSwitch(boolean systemColorSwitch) {
        ColorFilletManager.systemColorSwitch = systemColorSwitch;
    }

    public static void setMinFilletLevel(int minFilletLevel) {
        ColorFilletManager.minFilletLevel = minFilletLevel;
    }

    public static void setMaxFilletLevel(int maxFilletLevel) {
        ColorFilletManager.maxFilletLevel = maxFilletLevel;
    }

    private static class InstanceHolder {
        private static final ColorFilletManager instance = new ColorFilletManager();
    }

    public static ColorFilletManager getInstance() {
        return InstanceHolder.instance;
    }

    private ColorFilletManager() {

    }

    public static boolean isColorFilletAvailable() {
        return isSystemColorSwitchOn() && isSystemColorWheelReady();
    }

    public static boolean isFilletAvailable() {
        return isFilletSwitchOn() && isFilletLevelValid();
    }

    private static boolean isSystemColorWheelReady() {
        if (colorWheel == null) {
            ColorFilletManager.getInstance().loadColorWheel();
        }
        // Checks the switch again because loadColorWheel returns without loading when it is off.
        return systemColorSwitch && colorWheel != null;
    }

    private static boolean isFilletLevelValid() {
        // Loaded only while still -2; a -1 from a failed read is kept until reset().
        if (filletLevel == -2) {
            ColorFilletManager.getInstance().loadFilletLevel();
        }
        // supported fillet levels are 0 to 3
        return filletLevel == 1
                || filletLevel == 0
                || filletLevel == 2
                || filletLevel == 3;
    }

    public static String getColorWheelName() {
        String colorWheelName = null;

        // Returns null when the switch is off or no wheel could be loaded, and below also when the
        // wheel is not 15 entries long.
        if (!isColorFilletAvailable()) {
            return colorWheelName;
        }

        boolean isNightMode = NightModes.isNightMode();
        int wheelIndex = isNightMode ? 1 : 0;

        // Night mode picks primaryColorName and day picks secondaryColorName; a cached name is
        // returned without touching the wheel.
        colorWheelName = isNightMode ? primaryColorName : secondaryColorName;
        if (!TextUtils.isEmpty(colorWheelName)) {
            return colorWheelName;
        }

        if (colorWheel == null) {
            ColorFilletManager.getInstance().loadColorWheel();
        }

        // the color wheel holds the night color at index 1 and the day color at index 2
        if (systemColorModeEnabled && colorWheel != null && 15 == colorWheel.length) {
            if (wheelIndex != 0) {
                if (TextUtils.isEmpty(primaryColorName)) {
                    primaryColorName = ColorHelper.colorToString(colorWheel[1]);
                }
                colorWheelName = primaryColorName;
            } else {
                if (TextUtils.isEmpty(secondaryColorName)) {
                    secondaryColorName = ColorHelper.colorToString(colorWheel[2]);
                }
                colorWheelName = secondaryColorName;
            }
        }

        return colorWheelName;
    }

    public static float computeFilletRadius(float maxRadius, int minGrade, int maxGrade) {
        float computeRadius = maxRadius;
        // An unavailable fillet or a radius of 0 or less is returned unchanged.
        if (!isFilletAvailable() || computeRadius <= 0) {
            return computeRadius;
        }

        if (filletLevel == -2) {
            ColorFilletManager.getInstance().loadFilletLevel();
        }

        int radiusGrade = filletLevel;
        // A grade of -1 means unspecified and takes the stored bound instead, unless that bound
        // was set to -1; since the bounds start at 0, an unspecified grade becomes 0 if the
        // setters were never called.
        if (minGrade == -1 && minFilletLevel != -1) {
            minGrade = minFilletLevel;
        }
        if (maxGrade == -1 && maxFilletLevel != -1) {
            maxGrade = maxFilletLevel;
        }

        // With both bounds the level is clamped into them, e.g. level 3 with bounds 1 and 2 gives
        // 2, and level 0 gives 1. With only a maximum the smaller of level and maximum wins; with
        // only a minimum, a minimum at or above the level replaces it.
        if (minGrade != -1 && maxGrade != -1) {
            if (filletLevel < maxGrade) {
                radiusGrade = filletLevel > minGrade ? filletLevel : minGrade;
            } else {
                radiusGrade = maxGrade;
            }
        } else if (minGrade == -1 && maxGrade != -1) {
            if (maxGrade <= filletLevel) {
                radiusGrade = maxGrade;
            } else {
                radiusGrade = filletLevel;
            }
        } else if (maxGrade == -1 && minGrade != -1 && minGrade >= filletLevel) {
            radiusGrade = minGrade;
        }

        // A negative grade leaves the radius unchanged; grades above 3 reach the default case and
        // also leave it unchanged.
        if (radiusGrade < 0 || filletLevel > 3) {
            return computeRadius;
        }

        // Grade 1 is the base size; grade 0 divides by 3, and grades 2 and 3 multiply by 1.4 and
        // 1.96 (1.4 squared), so a radius of 30 becomes 10, 30, 42 or 58.8.
        switch (radiusGrade) {
            case 0:
                computeRadius = computeRadius / 3;
                break;
            case 1:
                break;
            case 2:
                computeRadius = computeRadius * 1.4f;
                break;
            case 3:
                computeRadius = computeRadius * 1.96f;
                break;
            default:
                break;
        }

        return computeRadius;
    }

    public void loadColorWheel() {
        if (!systemColorSwitch) {
            return;
        }

        // The wheel is read only when the system reports color mode support; otherwise it stays
        // null.
        systemColorModeEnabled = readSystemColorMode();
        if (systemColorModeEnabled) {
            colorWheel = readColorWheel();
        }
    }

    public void loadFilletLevel() {
        if (filletSwitch) {
            filletLevel = readFilletLevel();
        }
    }

    /**
     * Clears only the state of switches that are on, so those values reload on next use; data of a
     * switched-off feature is kept.
     */
    public void reset() {
        if (filletSwitch) {
            filletLevel = -2;
        }
        if (systemColorSwitch) {
            colorWheel = null;
            primaryColorName = null;
            secondaryColorName = null;
        }
    }

    private boolean readSystemColorMode() {
        boolean enabled = false;
        try {
            // Each read method swallows exceptions and returns a fallback: false here, null for
            // the wheel and -1 for the level.
            enabled = ThemeIconUtils.isSystemColorSupported();
        } catch (Exception e) {
            Log.w("OS4ColorFillet", "isEnableSystemColorMode error.");
        }
        return enabled;
    }

    private int[] readColorWheel() {
        int[] colorWheel = null;
        try {
            colorWheel = ThemeIconUtils.getSystemColorList();
        } catch (Exception e) {
            Log.w("OS4ColorFillet", "getSystemColorWheelIntArray error.");
        }
        return colorWheel;
    }

    private int readFilletLevel() {
        int level = -1;
        try {
            level = ThemeIconUtils.getSystemFilletLevel();
        } catch (Exception e) {
            level = -1;
            Log.w("OS4ColorFillet", "getSystemFilletLevel error.");
        }
        return level;
    }
}
