package org.brivirel.common.utils;

import android.content.Context;

import java.io.File;

/**
 * The WebView directories of an app (WebViewUtils'): getCacheDir(context, pkg) its cache,
 * getDataDir(context, pkg) its data.
 */
public class AppWebViewDirs {

    public static File getCacheDir(Context context, String pkg) {
        return WebViewUtils.getCacheDir(context, pkg);
    }

    public static File getDataDir(Context context, String pkg) {
        return WebViewUtils.getDataDir(context, pkg);
    }
}
