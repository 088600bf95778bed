package org.brivirel.common.utils;

import android.content.Context;

import java.io.File;

/**
 * The storage of an app beside its own directories: getExternalFileSize and getExternalCacheSize are
 * the WebView cache and data directories (au) whose sizes count for it.
 */
public class StorageUtils {

    public static File getExternalFileSize(Context context, String pkg) {
        return au.a(context, pkg);
    }

    public static File getExternalCacheSize(Context context, String pkg) {
        return au.b(context, pkg);
    }
}
