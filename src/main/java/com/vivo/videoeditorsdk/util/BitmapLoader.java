/*
 * Decodes an image from the app's assets into an ARGB_8888 bitmap. It returns null when opening,
 * decoding or closing fails.
 */
package com.vivo.videoeditorsdk.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class BitmapLoader {
    public static Bitmap loadBitmap(Context context, String fileName) {
        InputStream inputStream = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        AssetManager am = context.getResources().getAssets();
        try {
            inputStream = am.open(fileName);
            inputStream.mark(Integer.MAX_VALUE);
            options.inJustDecodeBounds = false;
            // ARGB_8888 uses 4 bytes per pixel, so a 1920x1080 image takes 8294400 bytes.
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // The decoder gets this 524288-byte array as scratch space.
            options.inTempStorage = new byte[512 * 1024];
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            // Running out of memory is caught rather than thrown; garbage collection is requested
            // and the method falls through to return null.
            System.gc();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    // a failed close discards the result
                    return null;
                }
            }
        }
        return null;
    }
}
