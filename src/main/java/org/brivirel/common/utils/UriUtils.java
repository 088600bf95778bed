package org.brivirel.common.utils;

import android.net.Uri;
import android.text.TextUtils;

/** Uri helpers of the runtime. */
public class UriUtils {

    /**
     * The uri text names when it is absolute (has a scheme: http, file, internal ...); null for an
     * empty text or a path, which the caller resolves against its page.
     */
    public static Uri computeUri(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        Uri uri = Uri.parse(text);
        return TextUtils.isEmpty(uri.getScheme()) ? null : uri;
    }

    public static Uri parseUri(String text) {
        return computeUri(text);
    }

    /**
     * The file path a file or content uri points at: a file uri's path, a content uri's "_data"
     * column; null when the uri names no file.
     */
    public static String getFilePath(android.content.Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!"content".equals(uri.getScheme()) || context == null) {
            return null;
        }
        android.database.Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[] {"_data"}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("_data");
                return index < 0 ? null : cursor.getString(index);
            }
        } catch (RuntimeException e) {
            android.util.Log.w("UriUtils", "no file path of " + uri, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
