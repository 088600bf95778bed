package org.brivirel.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Loads an image (a file, content or http(s) uri) off the main thread and hands it to the
 * listener on the main thread: a BitmapDrawable, or null when it could not be loaded.
 */
public class ImageLoader {
    private static final String TAG = "ImageLoader";

    public interface OnImageLoadedListener {
        void onImageLoaded(Drawable drawable, Uri uri);
    }

    public static void loadImage(final Context context, final Uri uri, final OnImageLoadedListener listener) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        IconUtils.getIconBitmapAsync(context, uri, new IconUtils.OnIconLoadListener() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                deliver(bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap));
            }

            @Override
            public void onError(Throwable throwable) {
                Log.e(TAG, "fail to load " + uri, throwable);
                deliver(null);
            }

            private void deliver(final Drawable drawable) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onImageLoaded(drawable, uri);
                    }
                });
            }
        });
    }
}
