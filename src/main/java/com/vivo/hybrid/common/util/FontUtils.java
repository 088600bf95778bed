/*
 * Picks a Typeface for a text size and style: either a system typeface obtained by reflection on
 * Typeface, or a variable font file loaded with weight and width axes. getScaledTypeface branches
 * on the ROM version, on whether the system's custom font is active (judged from the target of the
 * font symlink) and on the large-font flag; the file path runs through getWeightTypeface,
 * getTypefaceFromVariation and loadTypeface. Two caches keep results, one for reflected typefaces
 * and one for loaded files. The overseas flag, font path and default font size are read once when
 * the class loads.
 */
package com.vivo.hybrid.common.util;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.provider.Settings;
import android.system.ErrnoException;
import android.system.Os;
import android.util.Log;

import com.torviria.core.shape.RomVersionUtils;
import com.vivo.reflect.SystemPropertiesReflector;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class FontUtils {
    /**
     * Keyed by font path plus variation settings; holds only typefaces that loaded successfully.
     */
    private static final ConcurrentHashMap<String, Typeface> typefaceCache = new ConcurrentHashMap();
    public static final String VIVO_FONT_PATH = (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.R) ? "/data/vfonts/VivoFont.ttf" : "/data/fonts/VivoFont.ttf";
    /**
     * When true, isVivoFontInUse always returns false.
     */
    private static final boolean overseasDevice = "yes".equals(SystemPropertiesReflector.getString("ro.vivo.product.overseas", "no"));
    public static final int defaultFontSize = SystemPropertiesReflector.getInt("persist.vivo.defaultsize", 550);
    /**
     * Last font-scale ratio, written only on the large-font path with useBlod set.
     */
    private static float fontScale = 0.0f;

    /**
     * Keyed by mediaType followed by textSize, e.g. "default40".
     */
    private static final HashMap<String, Typeface> vivoTypefaces = new HashMap<>();

    private FontUtils() {
    }

    public static boolean isVivoFontInUse() {
        String fontPath = "";
        if (!overseasDevice) {
            try {
                // readlink gives the symlink target; on error fontPath stays "" and the check
                // fails.
                fontPath = Os.readlink(VIVO_FONT_PATH);
                Log.d("FontUtils", "Font Path: " + fontPath);
            } catch (ErrnoException e) {
                Log.e("FontUtils", "verifyDefaultFont error: ", e);
            }

            return fontPath != null && fontPath.contains("DroidSansFallbackBBK");
        } else {
            return false;
        }
    }

    public static Typeface getTypeface(Context context, int textSize, int textStyle) {
        return getScaledTypeface(context, textSize, textStyle, true, false);
    }

    public static Typeface getScaledTypeface(Context context, int textSize, int textStyle, boolean adjustForLargeFont, boolean useBlod) {
        // When RomVersionUtils.getRomVersion(context) is 14 or more, the vivo or "vivoqihei" typeface is chosen regardless
        // of adjustForLargeFont and useBlod.
        if (RomVersionUtils.getRomVersion(context) >= 14.0F) {
            // Only textSize is used on this branch; with the custom font off, a global setting
            // value of 1 selects the alternate named typeface, and any other value selects
            // Typeface.DEFAULT.
            return isVivoFontInUse() ? getVivoTypeface(textSize, "default") : (Settings.Global.getInt(context.getContentResolver(), "cur_old_def_font_type", 0) == 1 ? getVivoTypeface(textSize, "vivoqihei") : Typeface.DEFAULT);
        } else if (adjustForLargeFont) {
            if (isVivoFontInUse()) {
                if (useBlod) {
                    // Ratio of the current size property to the default, e.g. 660 / 550 = 1.2, so
                    // textSize 50 becomes 60, which getWeightTypeface turns into weight 600.
                    fontScale = (float) SystemPropertiesReflector.getInt("persist.system.vivo.fontsize", defaultFontSize) * 1.0F / (float) defaultFontSize;
                    textSize = (int) ((float) textSize * fontScale);
                }

                return getWeightTypeface(textSize, textStyle);
            } else {
                return Typeface.DEFAULT;
            }
        } else {
            return getWeightTypeface(textSize, textStyle);
        }
    }

    public static Typeface getVivoTypeface(int textSize, String mediaType) {
        String key = mediaType + textSize;
        // Only textSize reaches the reflected call; mediaType only separates cache entries. A
        // failure returns DEFAULT without caching, so the lookup is retried next time.
        if (vivoTypefaces.containsKey(key)) {
            Log.i("FontUtils", "mVivoTypefaces containsKey key:" + key + ", mVivoTypefaces size:" + vivoTypefaces.size());
            return vivoTypefaces.get(key);
        } else {
            try {
                Class targetClass = Class.forName("android.graphics.Typeface");
                if (targetClass != null) {
                    Method m = targetClass.getDeclaredMethod("getVivoTypeface", Integer.TYPE);
                    if (m != null) {
                        m.setAccessible(true);
                        Object res = m.invoke(targetClass, textSize);
                        if (res instanceof Typeface) {
                            Typeface typeface = (Typeface) res;
                            vivoTypefaces.put(key, typeface);
                            return typeface;
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("FontUtils", "getVivoTypeface error :" + e.getMessage());
            }

            return Typeface.DEFAULT;
        }
    }

    private static Typeface getWeightTypeface(int textSize, int textStyle) {
        // Size 0 with style 0 loads the plain font; style 0 sets weight to size x 10; size 0 sets
        // weight to style x 100; otherwise both axes are set, e.g. size 50 and style 1 give
        // "'wght' 500,'wdth' 100".
        if (textSize == 0 && textStyle == 0) {
            return getTypefaceFromVariation("");
        } else {
            return textStyle == 0 ? getTypefaceFromVariation("'wght' " + textSize * 10) : (textSize == 0 ? getTypefaceFromVariation("'wght' " + textStyle * 100) : getTypefaceFromVariation("'wght' " + textSize * 10 + ",'wdth' " + textStyle * 100));
        }
    }

    public static Typeface getTypefaceFromVariation(String settings) {
        return settings.isEmpty() ? loadTypeface("system/fonts/HYLiLiangHeiJ.ttf", "") : loadTypeface("system/fonts/DroidSansFallbackMonster.ttf", settings);
    }

    public static Typeface loadTypeface(String fontPath, String settings) {
        String cacheKey = fontPath + settings;
        // A failed load returns null without caching, so the next call tries the file again.
        if (typefaceCache.containsKey(cacheKey)) {
            return typefaceCache.get(cacheKey);
        } else {
            Typeface typeface;
            try {
                // Variation settings need Typeface.Builder from API 26; older releases load the
                // file unchanged, though the result is still cached under the key that includes
                // the settings.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (!settings.isEmpty()) {
                        typeface = (new Typeface.Builder(fontPath)).setFontVariationSettings(settings).build();
                    } else {
                        typeface = (new Typeface.Builder(fontPath)).build();
                    }
                } else {
                    typeface = Typeface.createFromFile(fontPath);
                }

                typefaceCache.put(cacheKey, typeface);
                return typeface;
            } catch (Exception e) {
                Log.d("FontUtils", "getTypeface exception: " + e.getMessage());
                return null;
            }
        }
    }
}
