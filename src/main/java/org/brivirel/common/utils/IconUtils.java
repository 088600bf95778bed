package org.brivirel.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.bumptech.glide.Glide;

import org.brivirel.common.executors.BackgroundExecutor;

/**
 * App icons: getIconBitmap(context, uri) reads the icon at uri (null when unreadable);
 * getIconBitmapAsync(context, uri, listener) loads the icon at uri (a file, content or
 * http(s) uri) off the calling thread and hands it, or the failure, to the listener.
 */
public class IconUtils {

    public interface OnIconLoadListener {
        void onLoaded(Bitmap bitmap);

        void onError(Throwable throwable);
    }

    public static Bitmap getIconBitmap(Context context, Uri uri) {
        return BitmapUtils.loadIcon(context, uri);
    }

    public static void getIconBitmapAsync(final Context context, final Uri uri, final OnIconLoadListener listener) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap;
                try {
                    bitmap = Glide.with(context.getApplicationContext()).asBitmap().load(uri).submit().get();
                } catch (Exception e) {
                    listener.onError(e);
                    return;
                }
                listener.onLoaded(bitmap);
            }
        });
    }
}
