package com.vivo.hybrid.game.runtime.hapjs.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.vivo.hybrid.game.runtime.brivirel.tm.ExecutorThread;
import com.vivo.logging.LogUtils;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** Game icons as bitmaps: from a local (file or content) URI, or loaded from a web URL. */
public class IconUtils {

    private static final String TAG = "IconUtils";
    private static final OkHttpClient HTTP_CLIENT = new OkHttpClient();

    /** Told of the loaded icon, or of why it could not be loaded; on a worker thread. */
    public interface OnBitmapCallback {
        void onResult(Bitmap bitmap);

        void onError(Throwable throwable);
    }

    /** The icon a local URI points at; null when it cannot be read or decoded. */
    public static Bitmap getIconBitmap(Context context, Uri iconUri) {
        if (context == null || iconUri == null) {
            return null;
        }
        try (InputStream in = context.getContentResolver().openInputStream(iconUri)) {
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (IOException | SecurityException e) {
            LogUtils.logWarning(TAG, "getIconBitmap failed: " + iconUri, e);
            return null;
        }
    }

    /** The icon a local URI points at as a drawable; null when it cannot be read or decoded. */
    public static android.graphics.drawable.Drawable getIconDrawable(Context context, Uri iconUri) {
        Bitmap bitmap = getIconBitmap(context, iconUri);
        return bitmap == null ? null : new android.graphics.drawable.BitmapDrawable(context.getResources(), bitmap);
    }

    /** Loads the icon off the main thread: http(s) URIs from the network, others from local storage. */
    public static void getIconBitmapAsync(final Context context, final Uri iconUri, final OnBitmapCallback callback) {
        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap bitmap;
                    String scheme = iconUri == null ? null : iconUri.getScheme();
                    if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                        bitmap = loadFromNetwork(iconUri);
                    } else {
                        bitmap = getIconBitmap(context, iconUri);
                    }
                    if (bitmap == null) {
                        callback.onError(new IOException("no icon at " + iconUri));
                    } else {
                        callback.onResult(bitmap);
                    }
                } catch (Exception e) {
                    callback.onError(e);
                }
            }
        });
    }

    private static Bitmap loadFromNetwork(Uri iconUri) throws IOException {
        Request request = new Request.Builder().url(iconUri.toString()).build();
        try (Response response = HTTP_CLIENT.newCall(request).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new IOException("icon request failed: " + response.code());
            }
            return BitmapFactory.decodeStream(body.byteStream());
        }
    }

    /** The launcher icon of an installed app as a bitmap; null when it is not installed. */
    public static Bitmap getIconFromPackageName(String pkgName, Context context) {
        try {
            android.graphics.drawable.Drawable icon = context.getPackageManager().getApplicationIcon(pkgName);
            if (icon instanceof android.graphics.drawable.BitmapDrawable) {
                return ((android.graphics.drawable.BitmapDrawable) icon).getBitmap();
            }
            int width = Math.max(1, icon.getIntrinsicWidth());
            int height = Math.max(1, icon.getIntrinsicHeight());
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
            icon.setBounds(0, 0, width, height);
            icon.draw(canvas);
            return bitmap;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            LogUtils.logWarning(TAG, "no icon of " + pkgName, e);
            return null;
        }
    }

    /** The bitmap cut to the circle inscribed in it; null for null. */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(out);
        android.graphics.Paint paint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, (size - bitmap.getWidth()) / 2f, (size - bitmap.getHeight()) / 2f, paint);
        return out;
    }

    /** dp in pixels of the context's display, rounded. */
    public static int dip2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
