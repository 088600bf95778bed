/*
 * Wraps MMKV key-value storage. Each getter and setter opens the store named by mmkvID under the
 * app's files/mmkv/launcher directory, first initializing MMKV when its root directory is unset.
 * If initialization fails, getters return their default (0, false or the supplied default) and
 * setters return false, so callers never see an exception.
 */
package com.vivo.hybrid.common.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mmkv.MMKV;

public class MMKVUtils {

    /**
     * Returns null only when MMKV could not be initialized; every caller checks for this before
     * use.
     */
    public static MMKV getMmkv(Context context, String mmkvID) {
        if(!initMmkv(context)) {
            return null;
        }
        // The store location is fixed under the app's files directory, so the same mmkvID always
        // maps to the same files regardless of MMKV's root directory.
        String mmkvPath = context.getFilesDir().getAbsolutePath() + "/mmkv/launcher";
        // No crypt key is passed; the mode value is handed to MMKV as is.
        return MMKV.mmkvWithID(mmkvID, 2, null, mmkvPath);
    }

    public static Long getLong(Context context, String mmkvID, String key) {
        MMKV mmkv = getMmkv(context, mmkvID);
        if (mmkv != null) {
            // Missing keys read as 0, and a failed initialization also gives 0, so the two cases
            // cannot be told apart.
            return mmkv.decodeLong(key, 0L);
        }
        return 0L;
    }

    public static boolean putLong(Context context, String mmkvID, String key, Long value) {
        MMKV mmkv = getMmkv(context, mmkvID);
        if (mmkv != null) {
            return mmkv.encode(key, value.longValue());
        }
        return false;
    }

    public static boolean getBoolean(Context context, String mmkvID, String key) {
        MMKV mmkv = getMmkv(context, mmkvID);
        if (mmkv != null) {
            return mmkv.decodeBool(key, false);
        }
        return false;
    }

    public static boolean putBoolean(Context context, String mmkvID, String key, boolean value) {
        MMKV mmkv = getMmkv(context, mmkvID);
        if (mmkv != null) {
            return mmkv.encode(key, value);
        }
        return false;
    }

    public static int getInt(Context context, String mmkvID, String key, int defaultValue) {
        MMKV mmkv = getMmkv(context, mmkvID);
        if (mmkv != null) {
            return mmkv.decodeInt(key, defaultValue);
        }
        return defaultValue;
    }

    public static boolean putInt(Context context, String mmkvID, String key, int value) {
        MMKV mmkv = getMmkv(context, mmkvID);
        if (mmkv != null) {
            return mmkv.encode(key, value);
        }
        return false;
    }

    public static String getString(Context context, String mmkvID, String key, String defaultValue) {
        MMKV mmkv = getMmkv(context, mmkvID);
        if (mmkv != null) {
            return mmkv.decodeString(key, defaultValue);
        }
        return defaultValue;
    }

    public static boolean putString(Context context, String mmkvID, String key, String value) {
        MMKV mmkv = getMmkv(context, mmkvID);
        if (mmkv != null) {
            return mmkv.encode(key, value);
        }
        return false;
    }

    /**
     * An empty root directory means MMKV has not been initialized in this process. This check runs
     * on every get and put, so initialization happens at most once while it succeeds.
     */
    private static boolean initMmkv(Context context) {
        if (TextUtils.isEmpty(MMKV.getRootDir())) {
            try {
                MMKV.initialize(context);
                Log.d("MMKVUtils", "init mmkv");
            } catch (Throwable e) {
                Log.e("MMKVUtils", "MMKV initialize error", e);
                return false;
            }
        }
        return true;
    }

}
