package com.vivo.hybrid.game.runtime.hapjs.common.utils;

import android.content.Context;

import java.io.File;

/** Where the game runtime keeps a game's media files. */
public class MediaUtils {

    /** The folder of a game's temporary images, under the app's cache; its settings count and clear it. */
    public static File getImageTempDir(Context context, String pkg) {
        return new File(new File(context.getCacheDir(), "image_temp"), pkg);
    }
}
