package com.torviria.core.shape;

import android.content.Context;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The version of the phone's ROM, which selects the style a widget draws (rom13_5, rom14_0 ...).
 * It comes from "ro.vivo.os.version" ("13.5", "14.0.1" ...); where the property is absent the
 * version is 0, so the oldest style applies.
 */
public class RomVersionUtils {

    private static final String TAG = "RomVersionUtils";
    private static final float ROM_14 = 14.0f;
    private static float sRomVersion = -1;

    public static float getRomVersion() {
        if (sRomVersion < 0) {
            sRomVersion = parse(SystemPropertiesUtils.getString("ro.vivo.os.version", ""));
        }
        return sRomVersion;
    }

    public static float getRomVersion(Context context) {
        return getRomVersion();
    }

    public static float getCurrentRomVersion() {
        return getRomVersion();
    }

    public static float getMergedRomVersion(Context context) {
        return getRomVersion(context);
    }

    /** The ROM's name, "vos" for instance. */
    public static String getRomName() {
        return SystemPropertiesUtils.getString("ro.vivo.os.name", "");
    }

    public static boolean isLegacyRom(float romVersion) {
        return romVersion < ROM_14;
    }

    public static boolean isRom13AndLess(float romVersion) {
        return romVersion < ROM_14;
    }

    public static boolean isOS4(float romVersion) {
        return romVersion >= ROM_14;
    }

    private static float parse(String version) {
        Matcher matcher = Pattern.compile("\\d+(\\.\\d+)?").matcher(version == null ? "" : version);
        if (!matcher.find() || TextUtils.isEmpty(matcher.group())) {
            return 0;
        }
        try {
            return Float.parseFloat(matcher.group());
        } catch (NumberFormatException e) {
            DebugLog.d(TAG, "invalid rom version: " + version);
            return 0;
        }
    }
}
