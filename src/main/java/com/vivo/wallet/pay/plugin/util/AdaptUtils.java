package com.vivo.wallet.pay.plugin.util;

import android.content.Context;

/**
 * Font levels 1 to 7 of the system font scale; level 5 is the largest a pay page is shown at.
 */
public class AdaptUtils {
    private static final float[] LEVEL_SCALES = {0.8f, 0.9f, 1.0f, 1.1f, 1.25f, 1.4f, 1.6f};

    public static float getSysFontScale(Context context) {
        return context.getResources().getConfiguration().fontScale;
    }

    public static String getSysFontScaleStr(Context context) {
        return String.valueOf(getSysFontScale(context));
    }

    /**
     * The level whose scale is nearest the system font scale.
     */
    public static int getCurFontLevel(Context context) {
        float scale = getSysFontScale(context);
        int level = 1;
        for (int i = 1; i < LEVEL_SCALES.length; i++) {
            if (Math.abs(LEVEL_SCALES[i] - scale) < Math.abs(LEVEL_SCALES[level - 1] - scale)) {
                level = i + 1;
            }
        }
        return level;
    }

    public static float getAppScale(int fontLevel) {
        int index = Math.max(1, Math.min(fontLevel, LEVEL_SCALES.length)) - 1;
        return LEVEL_SCALES[index];
    }

    public static boolean isCurFontLevelAboveFive(Context context) {
        return getCurFontLevel(context) > 5;
    }
}
