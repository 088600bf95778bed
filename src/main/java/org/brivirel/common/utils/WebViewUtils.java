package org.brivirel.common.utils;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.webkit.WebView;

import java.io.File;

/**
 * The WebView data of a process kept apart by package: setDataDirectorySuffix(suffix) sets the
 * process's WebView data directory suffix (P and above, at most once per process, before any
 * WebView is made), getCacheDir(context, pkg) and getDataDir(context, pkg) are the cache and data
 * directories that suffix gives.
 */
public class WebViewUtils {
    private static final String TAG = "WebViewUtils";

    private static boolean sDataDirSet;

    public static synchronized void setDataDirectorySuffix(String suffix) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || sDataDirSet) {
            return;
        }
        try {
            WebView.setDataDirectorySuffix(suffix);
            sDataDirSet = true;
        } catch (Exception e) {
            Log.w(TAG, "fail to set data directory suffix " + suffix, e);
        }
    }

    public static File getCacheDir(Context context, String pkg) {
        return new File(context.getCacheDir(), "webview_" + pkg);
    }

    /** getDir adds the "app_" prefix, so the directory is "app_webview_<pkg>". */
    public static File getDataDir(Context context, String pkg) {
        return context.getDir("webview_" + pkg, Context.MODE_PRIVATE);
    }
}
