/*
 * Deletes the app's private webview directory when the process bitness differs from the value
 * recorded at the previous check, then records the new bitness in shared preferences. manageAsync
 * runs this work on a new background thread. Bitness is read from the runtime by reflection and is
 * treated as 32 whenever it cannot be determined.
 */
package com.vivo.hybrid.common.webview;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.vivo.hybrid.common.util.FileUtils2;
import com.vivo.hybrid.log.Logger;

import java.io.File;
import java.lang.reflect.Method;

/**
 * Clears the webview cache when the process bitness changes.
 */
public class WebViewCacheManager {

    private static final String TAG = "WebViewCacheManager";

    private static final String SHARED_PREF_FILE = "webview_cache_file";

    private static final String KEY = "former_process_bits";

    public static WebViewCacheManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * A null context is ignored, and each call starts its own thread.
     */
    public void manageAsync(final Context appContext) {

        if (appContext == null) {
            return;
        }

        new Thread(new Runnable() {

            @Override
            public void run() {
                manageCache(appContext);
            }
        }).start();
    }

    private void manageCache(Context appContext) {

        SharedPreferences sharedPrefs = appContext.getSharedPreferences(SHARED_PREF_FILE,
                Context.MODE_PRIVATE);

        // a missing key is treated as 32bit
        int formerProcessBits = sharedPrefs.getInt(KEY, 32);

        // For example, the first check in a 64-bit process reads the default 32 and sees 64, so it
        // deletes the directory and stores 64; later checks then match and return early.
        int currentBits = getProcessBits();

        Logger.info(TAG, "doManage formerProcessBits:"
                + formerProcessBits + " currentProcessBits:" + currentBits);

        if (formerProcessBits == currentBits) {
            return;
        }

        // process bitness changed, clean up the old cache.
        deleteWebviewCache(appContext);

        // Stored only after the delete; commit blocks until the value is written, and this runs on
        // the worker thread.
        sharedPrefs.edit().putInt(KEY, currentBits).commit();
    }

    private int getProcessBits() {
        return is64BitRuntime() ? 64 : 32;
    }

    private void deleteWebviewCache(Context appContext) {

        File file = appContext.getDir("webview", Context.MODE_PRIVATE);

        FileUtils2.delete(file);

        Logger.info(TAG, "deletWebviewCache:" + file);
    }

    /**
     * Returns false below Lollipop, and also when any reflective step fails or yields no Boolean;
     * every Throwable is caught.
     */
    private boolean is64BitRuntime() {

        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return false;
            }

            Class runtimeClass = Class.forName("dalvik.system.VMRuntime");
            if (runtimeClass == null) {
                return false;
            }

            Method getRuntime = runtimeClass.getDeclaredMethod("getRuntime");
            if (getRuntime == null) {
                return false;
            }
            Object runtimeObj = getRuntime.invoke(null);
            if (runtimeObj == null) {
                return false;
            }

            Method is64Bit = runtimeClass.getDeclaredMethod("is64Bit");
            if (is64Bit == null) {
                return false;
            }
            Object objResult = is64Bit.invoke(runtimeObj);
            if (objResult instanceof Boolean) {
                return ((Boolean) objResult).booleanValue();
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call.
     */
    private static class SingletonHolder {

        private static final WebViewCacheManager instance = new WebViewCacheManager();

    }

}
