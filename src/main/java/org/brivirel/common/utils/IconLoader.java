package org.brivirel.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/** App icons: readIcon reads the icon at a uri or file path as a bitmap, null when it cannot. */
public class IconLoader {

    private static final String TAG = "IconUtils";

    public static Bitmap readIcon(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (IOException | SecurityException e) {
            Log.w(TAG, "fail to read icon " + uri, e);
            return null;
        } finally {
            FileUtils2.closeQuietly(in);
        }
    }

    public static Bitmap readIcon(Context context, String path) {
        return path == null ? null : BitmapFactory.decodeFile(path);
    }

    /** Reads the icon in the background and hands it, or the failure when unreadable, to the callback on the main thread. */
    public static void loadIcon(final Context context, final Uri uri, final IconCallback callback) {
        ThreadUtils2.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = readIcon(context, uri);
                ThreadUtils2.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap == null) {
                            callback.onIconFailed(new IOException("fail to read icon " + uri));
                        } else {
                            callback.onIconLoaded(bitmap);
                        }
                    }
                });
            }
        });
    }

    /**
     * The bitmap in a form a notification's RemoteViews can carry across processes: a hardware
     * bitmap (or one of no known config) is copied to ARGB_8888; null when there is none or the
     * copy fails.
     */
    public static Bitmap toRemoteViewsBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        Bitmap.Config config = bitmap.getConfig();
        boolean hardware = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O && config == Bitmap.Config.HARDWARE;
        if (config == null || hardware) {
            return bitmap.copy(Bitmap.Config.ARGB_8888, false);
        }
        return bitmap;
    }

    /** Told when an icon loaded, or why it did not (by default as a null icon). */
    public interface IconCallback {
        void onIconLoaded(Bitmap bitmap);

        default void onIconFailed(Throwable t) {
            onIconLoaded((Bitmap) null);
        }
    }

    /** Reads the icon at uri now; with forRemoteViews it comes in the form toRemoteViewsBitmap gives. */
    public static Bitmap readIcon(Context context, Uri uri, boolean forRemoteViews) {
        Bitmap bitmap = readIcon(context, uri);
        return forRemoteViews ? toRemoteViewsBitmap(bitmap) : bitmap;
    }

    /**
     * Reads the icon at uri in the background, fetching it when uri is a web address, and hands it
     * (null when unreadable) to the callback on that background thread.
     */
    public static void fetchIcon(final Context context, final Uri uri, final IconCallback callback) {
        ThreadUtils2.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                String scheme = uri == null ? null : uri.getScheme();
                if ("http".equals(scheme) || "https".equals(scheme)) {
                    java.net.HttpURLConnection connection = null;
                    try {
                        connection = (java.net.HttpURLConnection) new java.net.URL(uri.toString()).openConnection();
                        InputStream in = connection.getInputStream();
                        try {
                            bitmap = BitmapFactory.decodeStream(in);
                        } finally {
                            FileUtils2.closeQuietly(in);
                        }
                    } catch (IOException e) {
                        Log.w(TAG, "fail to fetch icon " + uri, e);
                    } finally {
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                } else {
                    bitmap = readIcon(context, uri);
                }
                callback.onIconLoaded(bitmap);
            }
        });
    }
}
