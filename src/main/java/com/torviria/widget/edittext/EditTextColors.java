/*
 * Holds static color helpers for the edit text. They test whether two RGB colors are close, turn
 * one color into a ColorStateList with a faded disabled entry, and resolve a few default color
 * resource ids to variants chosen by device type, ROM version and a global-theme flag. Each
 * resolver returns any id other than its own default unchanged, so only that default is ever
 * remapped.
 */
package com.torviria.widget.edittext;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;

import com.torviria.core.shape.ColorResUtils;
import com.torviria.core.shape.ColorTintUtils;
import com.torviria.core.shape.ResultCallback;
import com.torviria.core.shape.RomVersionUtils;

public class EditTextColors {
    /**
     * Measures Euclidean distance in RGB space, ignoring alpha, and counts up to 50 inclusive as
     * similar; black against (30, 40, 0) gives sqrt(900 + 1600) = 50, which counts as similar.
     */
    public static boolean isColorSimilar(int color1, int color2) {
        int r1 = Color.red(color1);
        int g1 = Color.green(color1);
        int b1 = Color.blue(color1);
        int r2 = Color.red(color2);
        int g2 = Color.green(color2);
        int b2 = Color.blue(color2);
        double distance = Math.sqrt(Math.pow((r2 - r1), 2.0D) + Math.pow((g2 - g1), 2.0D) + Math.pow((b2 - b1), 2.0D));
        return distance <= 50.0D;
    }

    public static ColorStateList getTextColorStateList(Context context, int textColorId) {
        // An id rejected by ColorResUtils.isValidResId yields null instead of a list.
        if (!ColorResUtils.isValidResId(textColorId))
            return null;
        int baseColor = ColorResUtils.getColor(context, textColorId);
        return getColorStateList(baseColor);
    }

    public static ColorStateList getColorStateList(int baseColor) {
        // The disabled color keeps the RGB channels and scales alpha by 0.3 with truncation, so an
        // opaque alpha of 255 becomes (int) 76.5 = 76.
        int disabledColor = Color.argb((int)(Color.alpha(baseColor) * 0.3F), Color.red(baseColor), Color
                        .green(baseColor), Color.blue(baseColor));
        return createColorStateList(baseColor, disabledColor, baseColor);
    }

    public static ColorStateList createColorStateList(int checkedColor, int disabledColor, int defaultColor) {
        // The default color fills the last three slots, so only the checked and disabled arguments
        // can differ from it.
        return ColorTintUtils.createColorStateList(checkedColor, disabledColor, defaultColor, defaultColor, defaultColor);
    }

    public static int getTextColorRes(Context context, float romVersion, boolean applyGlobalTheme, int currentColorRes) {
        if (currentColorRes != R.color.torviria_vedittext_textcolor_rom13_5)
            return currentColorRes;
        // The tablet check comes first, so on a pad or tablet it wins over both the legacy ROM
        // test and the global-theme flag.
        if (ResultCallback.isPadOrTablet())
            return R.color.torviria_vedittext_padtablet_textcolor_rom13_0;
        if (RomVersionUtils.isLegacyRom(romVersion) || applyGlobalTheme)
            return R.color.torviria_vedittext_textcolor_rom13_5;
        return R.color.torviria_vedittext_textcolor_rom15_0;
    }

    public static int getHintColorRes(Context context, float romVersion, boolean applyGlobalTheme, int currentColorRes) {
        if (currentColorRes != R.color.torviria_vedittext_hintcolor_rom13_5)
            return currentColorRes;
        if (ResultCallback.isPadOrTablet())
            return R.color.torviria_vedittext_padtablet_hintcolor_rom13_5;
        if (RomVersionUtils.isLegacyRom(romVersion) || applyGlobalTheme)
            return R.color.torviria_vedittext_hintcolor_rom13_5;
        return R.color.torviria_vedittext_hintcolor_rom13_5;
    }

    public static int getSolidColorRes(Context context, float romVersion, boolean applyGlobalTheme, int currentColorRes) {
        // The background resolvers have no tablet branch; only the legacy ROM test or the
        // global-theme flag keeps the default id.
        if (currentColorRes != R.color.torviria_vedittext_bg_solid_rom13_5)
            return currentColorRes;
        if (RomVersionUtils.isLegacyRom(romVersion) || applyGlobalTheme)
            return R.color.torviria_vedittext_bg_solid_rom13_5;
        return R.color.torviria_vedittext_bg_solid_rom15_0;
    }

    public static int getSolidDisabledColorRes(Context context, float romVersion, boolean applyGlobalTheme, int currentColorRes) {
        if (currentColorRes != R.color.torviria_vedittext_bg_solid_disenable_rom13_5)
            return currentColorRes;
        if (RomVersionUtils.isLegacyRom(romVersion) || applyGlobalTheme)
            return R.color.torviria_vedittext_bg_solid_disenable_rom13_5;
        return R.color.torviria_vedittext_bg_solid_disenable_rom15_0;
    }

    public static int getStrokeColorRes(Context context, float romVersion, boolean applyGlobalTheme, int currentColorRes) {
        if (currentColorRes != R.color.torviria_vedittext_bg_stroke_rom13_5)
            return currentColorRes;
        if (RomVersionUtils.isLegacyRom(romVersion) || applyGlobalTheme)
            return R.color.torviria_vedittext_bg_stroke_rom13_5;
        return R.color.torviria_vedittext_bg_stroke_rom15_0;
    }
}
