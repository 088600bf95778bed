package com.vivo.hybrid.game.runtime.hapjs.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;

/** Where the game runtime keeps a game's media files. */
public class MediaUtils {

    /** The folder of a game's temporary images, under the app's cache; its settings count and clear it. */
    public static File getImageTempDir(Context context, String pkg) {
        return new File(new File(context.getCacheDir(), "image_temp"), pkg);
    }

    /**
     * The image as a JPEG thumbnail of at most maxBytes, scaled down until it fits; null when it
     * cannot be read or does not fit.
     */
    public static byte[] getImageThumbData(Context context, Uri imageUri, int maxBytes) {
        Bitmap bitmap = IconUtils.getIconBitmap(context, imageUri);
        while (bitmap != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            if (out.size() <= maxBytes) {
                return out.toByteArray();
            }
            if (bitmap.getWidth() < 2 || bitmap.getHeight() < 2) {
                return null;
            }
            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);
        }
        return null;
    }
}
