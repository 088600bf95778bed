/*
 * Chooses typefaces for TextViews from a numeric weight. When the ROM version is at least 14 and
 * the system font link points at the expected fallback font, weights are normalized to the 10..80
 * scale and turned into a variable font with 'wght', 'wdth' and 'opsz' axes, scaled by the system
 * font size ratio. Otherwise weights stay on the 35..95 scale, and when neither checked font is
 * installed the TextView falls back to Typeface.DEFAULT or DEFAULT_BOLD. Built typefaces are
 * cached by file path plus variation settings in a ConcurrentHashMap.
 */
package com.torviria.core.shape;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.system.Os;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;

import java.util.concurrent.ConcurrentHashMap;

/**
 * @PackagePath: com.torviria.core.shape
 * @Description: 文本权重设置，支持变量字重，可动态设置文本字重
 */
public class TextWeightUtils {
    /**
     * The symlink read to find out which system font is active; the path changes above API 30.
     */
    private static final String vivoFontPath = Build.VERSION.SDK_INT > Build.VERSION_CODES.R ? "/data/vfonts/VivoFont.ttf" : "/data/fonts/VivoFont.ttf";

    /**
     * Reference font size read once from a system property with 550 as the fallback; it is the
     * denominator of the scale ratio in getTypefaceWithFlags.
     */
    private static final int defaultFontSize = SystemPropertiesUtils.getInt("persist.vivo.defaultsize", 550);

    /**
     * Keyed by font file path followed by the variation settings string.
     */
    private static final ConcurrentHashMap<String, Typeface> typefaceCache = new ConcurrentHashMap<>();

    private static Typeface defaultTypeface = null;

    /**
     * Flags passed to getTypefaceWithFlags as scaleBySystemFontSize and forceScale.
     */
    private static boolean weightEnabled = true;
    /**
     * Both flags stay true in this class, so getTypeface and getTypefaceForWeight always take the
     * scaling branch with forced scaling.
     */
    private static boolean widthEnabled = true;

    /**
     * A pixel unit makes applyDimension return the text size unchanged, so this rounds the pixel
     * size and converts it to dp with DensityUtils.pxToDp. A null view gives 0, which
     * createVariableTypeface treats as no optical size axis.
     */
    private static int getScaledTextSize(TextView textView) {
        if (textView == null) {
            return 0;
        }
        return DensityUtils.pxToDp(Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_PX, textView.getTextSize(), textView
                        .getResources().getDisplayMetrics()
        )));
    }


    /*************************** 预设字重：55~75 **************************/
    public static void setLightTextWeight(TextView textView) {
        // The presets sit on the 55..75 scale and are normalized in setTextWeight when variable
        // fonts are supported.
        setTextWeight(textView, 55);
    }

    public static void setNormalTextWeight(TextView textView) {
        setTextWeight(textView, 60);
    }

    public static void setMediumTextWeight(TextView textView) {
        setTextWeight(textView, 65);
    }

    public static void setBoldTextWeight(TextView textView) {
        setTextWeight(textView, 70);
    }

    public static void setHeavyTextWeight(TextView textView) {
        setTextWeight(textView, 75);
    }


    /**
     * Use {@link #getTypeface(int)} to adapt weight-specific needs
     * @return
     */
    @Deprecated
    public static Typeface getDefaultTypeface() {
        // Falls back to DEFAULT_BOLD when neither checked font is installed or no typeface can be
        // built at weight 75.
        boolean isBbkFontInstalled = isBbkFontInstalled();
        if (!isBbkFontInstalled && !isAltFontInstalled()) {
            return Typeface.DEFAULT_BOLD;
        }
        Typeface typeface = getTypeface(75);
        return typeface == null ? Typeface.DEFAULT_BOLD : typeface;
    }

    /**
     * 通过字重设置文本加粗
     *
     * @param weight {@link #getTypeface(int)}
     * @param textView
     */
    public static void setFontWeight(TextView textView, int weight) {
        setTextWeight(textView, weight);
    }

    public static void setTextWeight(TextView textView, int weight) {
        // Example: weight 65 normalizes to 50, which becomes 'wght' 500 when the size ratio is 1;
        // a null view is handled inside setTextWeightScaled.
        if(isVariableFontSupported()) {
            setTextWeightScaled(textView, normalizeWeight(weight), getScaledTextSize(textView));
        } else {
            if (textView == null) {
                return;
            }
            // Without either checked font, 65 is the cutoff for bold on this 35..95 scale.
            boolean hasFontInstalled = isBbkFontInstalled() || isAltFontInstalled();
            if (!hasFontInstalled) {
                // 未安装对应字体时使用系统默认字体
                if (weight >= 65) {
                    //这样设置不会影响字体颜色
                    textView.setTypeface(Typeface.DEFAULT_BOLD);
                } else {
                    textView.setTypeface(Typeface.DEFAULT);
                }
                return;
            }
            // If loading fails, the same 65 cutoff picks between DEFAULT_BOLD and DEFAULT.
            Typeface typeface = getTypeface(weight);
            if (typeface == null) {
                //这样设置不会影响字体颜色
                if (weight >= 65) {
                    typeface = Typeface.DEFAULT_BOLD;
                } else {
                    typeface = Typeface.DEFAULT;
                }
            }
            textView.setTypeface(typeface);
        }
    }

    /**
     * 通过指定值设置字重，不支持变量字重时先换算为对应字重
     * @param textView
     * @param textSize textSize [10,...]
     */
    public static void setTextWeightBySize(TextView textView, int textSize) {
        // On the variable path the value is used as a weight without normalization; otherwise
        // getWeightForSize maps it first, for example 40 to 55.
        if(isVariableFontSupported()) {
            setTextWeightScaled(textView, textSize, getScaledTextSize(textView));
        } else {
            setTextWeight(textView, getWeightForSize(textSize));
        }
    }

    /**
     * The actual method of setting the font weight
     * @param textView
     * @param weight
     * @param textSize
     */
    public static void setTextWeightScaled(TextView textView, int weight, int textSize) {
        // Weights here are on the normalized 10..80 scale, so the bold cutoff is 50 instead of 65.
        if(!isVariableFontSupported()) {
            setTextWeight(textView, getWeightForSize(weight));
            return;
        }
        if (textView == null) {
            return;
        }
        boolean hasFontInstalled = isBbkFontInstalled() || isAltFontInstalled();
        if (!hasFontInstalled) {
            // 未安装对应字体时使用系统默认字体
            if (weight >= 50) {
                textView.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                textView.setTypeface(Typeface.DEFAULT);
            }
            return;
        }
        Typeface typeface = getTypefaceForWeight(weight, textSize);
        if (typeface == null) {
            //这样设置不会影响字体颜色
            if (weight >= 50) {
                typeface = Typeface.DEFAULT_BOLD;
            } else {
                typeface = Typeface.DEFAULT;
            }
        }
        textView.setTypeface(typeface);
    }

    /**
     * 将字重归一化到 [10, 80]
     * @param weight
     * @return
     */
    public static int normalizeWeight(int weight) {
        // Examples: 25 or less gives 10, 30 gives 20, 65 gives 50, 85 gives 70, and anything above
        // 85 gives 80.
        if (weight <= 25) {
            return 10;
        } else if (weight > 85) {
            return 80;
        }
        // [20, 30) -> 10
        // [30, 40) -> 20
        return (weight / 10 - 1) * 10;
    }
    /**
     * 通过具体字重返回字体
     * 建议优先使用View的相关API来设置字重
     *
     * 拆分为两个方法是因为：
     * V-Font-Property：字重、字宽、视觉尺寸、字号，如果只关注字重就使用本方法getTypeface，
     * 但如果关注字重外其他信息，需要调用{@link #getTypefaceWithFlags(int, int, int, boolean, boolean)}
     * @param weight
     * @return Typeface
     */
    public static Typeface getTypeface(int weight) {
        // A text size of 0 leaves out the optical size axis; the non-variable branch passes the
        // weight through unnormalized.
        if(isVariableFontSupported()) {
            // 按系统字号缩放字重，不考虑字号覆盖
            return getTypefaceForWeight(normalizeWeight(weight), 0);
        } else {
            return getTypefaceWithFlags(weight, 0, 0, weightEnabled, widthEnabled);
        }
    }

    /**
     * 支持textSize的覆盖
     * @param weight
     * @param textSize
     * @return
     */
    public static Typeface getTypefaceForWeight(int weight, int textSize) {
        // Without variable font support the weight is first mapped onto the 35..95 scale, and the
        // text size is dropped.
        if(isVariableFontSupported()) {
            return getTypefaceWithFlags(weight, 0, textSize, weightEnabled, widthEnabled);
        } else {
            return getTypeface(getWeightForSize(weight));
        }
    }

    /**
     * 增加控制flag，用于区分各方使用的功能差别
     * @param weight 字重
     * @param width 字宽
     * @param opticalSize 视觉尺寸，限定在 [10, 22]
     * @param scaleBySystemFontSize 是否会根据系统字号进行自适应
     * @param forceScale 强制依据手机系统字号进行等比缩放
     * @return
     */
    public static Typeface getTypefaceWithFlags(int weight, int width, int opticalSize, boolean scaleBySystemFontSize, boolean forceScale) {
        // Example: weight 50 with the size property at 660 and the default at 550 gives ratio 1.2
        // and a real weight of 60, later written as 'wght' 600.
        if(scaleBySystemFontSize) {
            boolean hasFontInstalled = isBbkFontInstalled() || isAltFontInstalled();
            if (!hasFontInstalled) {
                // 未安装对应字体时使用系统默认字体
                return Typeface.DEFAULT;
            }
            int realWeight;
            // forceScale or a ROM version of 14 or above enables scaling by the system font size
            // ratio.
            if(forceScale || RomVersionUtils.getRomVersion() >= 14.0f) {
                // 根据当前字号放大倍率进行调整字重范围
                int scaledFontSize = SystemPropertiesUtils.getInt("persist.system.vivo.fontsize", defaultFontSize);
                float scaleRatio = scaledFontSize * 1.0f / defaultFontSize;
                // The int cast truncates, so 55 × 1.1 = 60.5 becomes 60.
                realWeight = (int) (weight * scaleRatio);
            } else {
                // ROM 14以下不进行缩放
                realWeight = weight;
            }
            return createVariableTypeface(realWeight, width, opticalSize);
        } else {
            // This branch skips the installed-font check and builds the typeface directly.
            return createVariableTypeface(weight, width, opticalSize);
        }
    }

    /**
     * 判断系统字体链接是否指向DroidSansFallbackBBK
     *
     * @return
     */
    public static boolean isBbkFontInstalled() {
        // Os.readlink needs API 21; a missing file or a path that is not a symlink throws, which
        // reads as not installed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                String target = Os.readlink(vivoFontPath);
                return target.contains("DroidSansFallbackBBK");
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }
    /**
     * @param weight 字重
     * @param width 字宽
     * @param opticalSize 视觉尺寸，限定在 [10, 22]
     * @return
     */
    private static Typeface createVariableTypeface(int weight, int width, int opticalSize) {
        // Builds a font-variation-settings string, skipping axes whose value is 0 or less.
        // Example: weight 50, width 0, opticalSize 30 gives "'wght' 500,'opsz' 22". Weight is
        // multiplied by 10, width by 100, and optical size is clamped to 10..22.
        String fontVariationSettings = "";
        if(weight > 0) {
            fontVariationSettings = "'wght' " + weight * 10;
        }
        if(width > 0) {
            if(TextUtils.isEmpty(fontVariationSettings)) {
                fontVariationSettings = fontVariationSettings + "'wdth' " + width * 100;
            } else {
                fontVariationSettings = fontVariationSettings + ",'wdth' " + width * 100;
            }
        }
        if(opticalSize > 0) {
            if(opticalSize < 10) {
                opticalSize = 10;
            } else if(opticalSize > 22) {
                opticalSize = 22;
            }
            if(TextUtils.isEmpty(fontVariationSettings)) {
                fontVariationSettings = fontVariationSettings + "'opsz' " + opticalSize;
            } else {
                fontVariationSettings = fontVariationSettings + ",'opsz' " + opticalSize;
            }
        }
        if (DebugLog.DEBUG) {
            DebugLog.d("TextWeightUtilsIN", "fontVariationSettings = " + fontVariationSettings);
        }
        if(fontVariationSettings.isEmpty()) {
            // With no axes set, the fixed non-variable font file is loaded with empty settings.
            return loadTypeface("system/fonts/HYLiLiangHeiJ.ttf", "");
        } else {
            return loadTypeface("system/fonts/DroidSansFallbackMonster.ttf", fontVariationSettings);
        }
    }

    /**
     * 加载字体并缓存
     * @param fontFilePath
     * @param fontVariationSettings
     * @return
     */
    private static Typeface loadTypeface(String fontFilePath, String fontVariationSettings) {
        // A failed load is not cached and returns null, so the next call with the same key tries
        // again.
        String cacheKey = fontFilePath + fontVariationSettings;
        if(typefaceCache.containsKey(cacheKey)) {
            return typefaceCache.get(cacheKey);
        }
        try {
            DebugLog.d("TextWeightUtilsIN", "getTypeface build and cache , key :  " + cacheKey);
            Typeface typeface;
            // Typeface.Builder exists from API 26; older versions load the file with
            // createFromFile, and variation settings have no effect there.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if(!fontVariationSettings.isEmpty()) {
                    typeface = new Typeface.Builder(fontFilePath)
                            .setFontVariationSettings(fontVariationSettings).build();
                } else {
                    typeface = new Typeface.Builder(fontFilePath).build();
                }
            } else {
                typeface = Typeface.createFromFile(fontFilePath);
            }
            typefaceCache.put(cacheKey, typeface);
            return typeface;
        } catch (Exception e) {
            DebugLog.d("TextWeightUtilsIN", "getTypeface exception: " + e.getMessage());
            return null;
        }

    }

    /**
     * 当前系统是否支持对应的变量字重
     * @return
     */
    public static boolean isVariableFontSupported() {
        // ROM 14及以上且系统字体为DroidSansFallbackBBK
        return RomVersionUtils.getRomVersion() >= 14.0f && isBbkFontInstalled();
    }

    /**
     * 判断系统字体链接是否指向旗黑字体
     * @return
     */
    private static boolean isAltFontInstalled() {
        // Same symlink check as isBbkFontInstalled but for a second font name; a failure to read
        // the link counts as not installed.
        try {
            return Os.readlink(vivoFontPath).contains("vivo旗黑");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 路由判别字重
     * @return 条件满足时返回利良黑体，否则返回默认字体
     */
    public static Typeface getTypefaceFor(final Context context) {
        // In night mode the fixed non-variable font file is returned; otherwise the result of
        // getDefaultTypeface.
        if (ColorResUtils.isNightMode(context)) {
            return loadTypeface("system/fonts/HYLiLiangHeiJ.ttf", "");
        }
        return getDefaultTypeface();
    }

    /**
     * 将指定值换算为对应字重
     */
    public static int getWeightForSize(int size) {
        // Maps values in bands of 10 onto the 35..95 weight scale: 25 gives 45, 61 gives 85, and
        // anything above 70 gives 95.
        if(size <= 20) {
            return 35;
        } else if(size <= 30) {
            return 45;
        } else if(size <= 40) {
            return 55;
        } else if(size <= 50) {
            return 65;
        } else if(size <= 60) {
            return 75;
        } else if(size <= 70) {
            return 85;
        } else {
            return 95;
        }
    }
}
