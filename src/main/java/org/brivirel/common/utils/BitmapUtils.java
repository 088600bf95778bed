package org.brivirel.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

/** Bitmaps read at a uri: loadBitmap a picture (an audio cover), loadIcon an app's icon; null when unreadable. */
public class BitmapUtils {

    public static Bitmap loadBitmap(Context context, Uri uri) {
        return r.b(context, uri);
    }

    public static Bitmap loadIcon(Context context, Uri uri) {
        return r.b(context, uri);
    }
}
