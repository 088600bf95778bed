package org.brivirel.common.utils;

import android.content.Context;

import java.io.File;

/** Where an app keeps data on the platform's external storage, for the storage figures. */
public class StorageUtils {

    /** The app's folder in the platform's external files directory, null without external storage. */
    public static File getExternalFileSize(Context context, String pkg) {
        File dir = context.getExternalFilesDir(null);
        return dir == null ? null : new File(dir, pkg);
    }

    /** The app's folder in the platform's external cache directory, null without external storage. */
    public static File getExternalCacheSize(Context context, String pkg) {
        File dir = context.getExternalCacheDir();
        return dir == null ? null : new File(dir, pkg);
    }
}
