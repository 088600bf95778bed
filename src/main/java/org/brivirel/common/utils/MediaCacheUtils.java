package org.brivirel.common.utils;

import android.content.Context;

import java.io.File;

/**
 * The media cache of an app: getMediaCacheDir(context, pkg) is the app's directory in the external
 * cache (the internal one when none is mounted).
 */
public class MediaCacheUtils {
    private static final String MEDIA_DIR = "media";

    public static File getMediaCacheDir(Context context, String pkg) {
        File root = context.getExternalCacheDir();
        if (root == null) {
            root = context.getCacheDir();
        }
        return new File(new File(root, MEDIA_DIR), pkg);
    }
}
