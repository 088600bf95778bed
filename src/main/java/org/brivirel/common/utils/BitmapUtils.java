package org.brivirel.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;

/** Bitmaps read at a uri: loadBitmap a picture (an audio cover), loadIcon an app's icon; null when unreadable. */
public class BitmapUtils {

    public static Bitmap loadBitmap(Context context, Uri uri) {
        return IconLoader.readIcon(context, uri);
    }

    public static Bitmap loadIcon(Context context, Uri uri) {
        return IconLoader.readIcon(context, uri);
    }

    /** The picture at uri, as loadBitmap. */
    public static Bitmap getBitmapFromUri(Context context, Uri uri) {
        return loadBitmap(context, uri);
    }

    /** A square copy of bitmap with rounded corners (a quarter of its side); null stays null. */
    public static Bitmap getRoundedBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawRoundRect(new RectF(0, 0, size, size), size / 4f, size / 4f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, (size - bitmap.getWidth()) / 2f, (size - bitmap.getHeight()) / 2f, paint);
        return output;
    }

    /** An app icon cut to the platform's icon shape, the rounded square of getRoundedBitmap. */
    public static Bitmap applyIconMask(Context context, Bitmap icon) {
        return getRoundedBitmap(icon);
    }

    /** The picture at uri, as loadBitmap. */
    public static Bitmap decodeBitmap(Context context, Uri uri) {
        return loadBitmap(context, uri);
    }
}
