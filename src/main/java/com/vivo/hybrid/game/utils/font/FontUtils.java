/*
 * Chooses and caches typefaces for TextViews from the OS and ROM versions, the system font setting
 * and a requested size. Below TARGET_VERSION_P the apply methods set default bold faces. Otherwise
 * they call resolveTypeface, which returns a stock Typeface, fetches one reflectively in
 * loadVivoTypeface, or turns size and weight into a variation string that loadTypeface builds.
 * Both lookup paths keep results in static maps, so repeated requests return the same object.
 */
package com.vivo.hybrid.game.utils.font;

import android.graphics.Typeface;
import android.os.Build;
import android.os.FtBuild;
import android.provider.Settings;
import android.system.ErrnoException;
import android.system.Os;
import android.widget.TextView;

import com.vivo.hybrid.common.util.SystemPropertiesUtils;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.logging.LogUtils;
import com.vivo.reflect.SystemPropertiesReflector;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class FontUtils {
    private static final int TARGET_VERSION = 75;
    private static final double TARGET_VERSION_P = 9.0;
    private static final String TAG = "FontUtils";
    /**
     * Thread-safe cache for loadTypeface, keyed by path plus variation; failed builds are never
     * stored and are retried on the next call.
     */
    private static final ConcurrentHashMap<String, Typeface> typefaceCache = new ConcurrentHashMap<>();
    public static String fallbackFontName = "DroidSansFallbackBBK";
    /**
     * Read once at class load from a system property, 550 when unset; the divisor when scaling
     * sizes.
     */
    public static final int defaultFontSize = SystemPropertiesReflector.getInt("persist.vivo.defaultsize", 550);
    private static float fontScale = 0.0F;

    private static HashMap<String, Typeface> vivoTypefaces = new HashMap<>();

    public static boolean isVivoFontActive() {
        String path = "";
        try {
            int version = Build.VERSION.SDK_INT;
            if (version > 30) {
                path = Os.readlink("/data/vfonts/VivoFont.ttf");
            } else {
                path = Os.readlink("/data/fonts/VivoFont.ttf");
            }
            LogUtils.logInfo(TAG, "Font Path: " + path);
        } catch (ErrnoException e) {
            // If the link cannot be read, the trace is printed and the check runs on the empty
            // starting path.
            e.printStackTrace();
        }
        return path.contains(fallbackFontName);
    }

    public static void applyTitleTypeface(TextView textView) {
        if (SystemPropertiesUtils.getOsVersion() >= TARGET_VERSION_P) {
            // TARGET_VERSION is passed as the size, so titles resolve exactly like
            // applyTypeface(75, view).
            Typeface typeface = resolveTypeface(TARGET_VERSION, 0, true, true);
            if (typeface != null) {
                textView.setTypeface(typeface);
            }
        } else {
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
    }

    public static void applyStyledTypeface(final int size, final TextView textView, final boolean useItalic) {
        if (SystemPropertiesUtils.getOsVersion() >= TARGET_VERSION_P) {
            Typeface typeface = resolveTypeface(size, 0, true, true);
            if (typeface != null) {
                if (useItalic) {
                    // Italic is layered on the resolved face; below the OS threshold italic
                    // instead picks the default BOLD_ITALIC face.
                    textView.setTypeface(typeface, Typeface.ITALIC);
                } else {
                    textView.setTypeface(typeface);
                }
            }
        } else {
            int style = useItalic ? Typeface.BOLD_ITALIC : Typeface.BOLD;
            textView.setTypeface(Typeface.defaultFromStyle(style));
        }
    }

    public static void applyTypeface(int size, TextView textView) {
        if (SystemPropertiesUtils.getOsVersion() >= TARGET_VERSION_P) {
            Typeface typeface = resolveTypeface(size, 0, true, true);
            if (typeface != null) {
                textView.setTypeface(typeface);
            }
        } else {
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
    }

    public static Typeface loadVivoTypeface(int weight, String path) {
        String key = path + weight;
        if (vivoTypefaces.containsKey(key)) {
            LogUtils.logWarning(TAG, "mVivoTypefaces containsKey key:" + key + ", mVivoTypefaces size:" + vivoTypefaces.size());
            return vivoTypefaces.get(key);
        }
        try {
            Class<?> typefaceClass = Class.forName("android.graphics.Typeface");
            if (typefaceClass != null) {
                Method method = typefaceClass.getDeclaredMethod("getVivoTypeface", int.class);
                if (method != null) {
                    method.setAccessible(true);
                    Object obj = method.invoke(typefaceClass, new Object[]{weight});
                    if (obj instanceof Typeface) {
                        Typeface typeface = (Typeface) obj;
                        // Only a real Typeface is cached; any failure or other result falls
                        // through to Typeface.DEFAULT, which is not cached, so the reflective
                        // lookup runs again next call.
                        vivoTypefaces.put(key, typeface);
                        return typeface;
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logWtf(TAG, "getVivoTypeface error :" + e.getMessage());
        }
        return Typeface.DEFAULT;
    }

    public static Typeface resolveTypeface(int size, int weight, boolean force, boolean pad) {
        // ROM 14 and later: size goes straight to loadVivoTypeface as its weight when the font
        // link or the cur_old_def_font_type setting says so; otherwise 65 or more gives
        // DEFAULT_BOLD and less gives DEFAULT. weight, force and pad are unused here.
        if (FtBuild.getRomVersion() >= 14.0f) {
            if (isVivoFontActive()) {
                return loadVivoTypeface(size, "");
            } else if (Settings.Global.getInt(GameRuntime.getInstance().getContext().getContentResolver(),"cur_old_def_font_type", 0) == 1) {
                return loadVivoTypeface(size, "");
            } else if (size >= 65) {
                return Typeface.DEFAULT_BOLD;
            } else {
                return Typeface.DEFAULT;
            }
        } else if (!force) {
            // With force false, size and weight go unscaled to getTypefaceByCode whether or not
            // the system font is active.
            return getTypefaceByCode(size, weight);
        } else if (isVivoFontActive()) {
            int fontSize = size;
            if (pad) {
                // Scale is the current font-size property over defaultFontSize: 660 over 550 gives
                // 1.2, so size 60 becomes 72, truncated by the int cast. The value is kept in the
                // static fontScale.
                fontScale = (SystemPropertiesReflector.getInt("persist.system.vivo.fontsize", defaultFontSize) * 1.0f) / defaultFontSize;
                fontSize = (int) (size * fontScale);
            }
            return getTypefaceByCode(fontSize, weight);
        } else if (size >= 65) {
            return Typeface.DEFAULT_BOLD;
        } else {
            return Typeface.DEFAULT;
        }
    }

    public static Typeface getTypefaceByCode(int tens, int units) {
        // Size becomes tens and weight hundreds, joined as text: (6, 0) gives "60", (0, 5) gives
        // "500", (6, 5) gives "60500", and (0, 0) gives an empty variation.
        if (tens == 0 && units == 0) {
            return getTypefaceByVariation("");
        }
        if (units == 0) {
            return getTypefaceByVariation("" + (tens * 10));
        }
        if (tens == 0) {
            return getTypefaceByVariation("" + (units * 100));
        }
        return getTypefaceByVariation("" + (tens * 10) + "" + (units * 100));
    }

    public static Typeface getTypefaceByVariation(String variation) {
        if (variation.isEmpty()) {
            return loadTypeface("", "");
        }
        return loadTypeface("", variation);
    }

    public static Typeface loadTypeface(String path, String variation) {
        String key = path + variation;
        if (typefaceCache.containsKey(key)) {
            return typefaceCache.get(key);
        }
        try {
            Typeface typeface = null;
            // From API 26 the Builder is used and the variation applied only when non-empty; older
            // versions load from the path alone and ignore the variation.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (!variation.isEmpty()) {
                    typeface = new Typeface.Builder(path).setFontVariationSettings(variation).build();
                } else {
                    typeface = new Typeface.Builder(path).build();
                }
            } else {
                typeface = Typeface.createFromFile(path);
            }
            typefaceCache.put(key, typeface);
            return typeface;
        } catch (Exception e) {
            LogUtils.logInfo(TAG, "getTypeface exception: " + e.getMessage());
            // Exceptions yield null, so callers must handle a null typeface; the apply methods
            // then leave the view unchanged.
            return null;
        }
    }
}
