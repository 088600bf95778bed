/*
 * Rebuilds URIs to add or drop query parameters, and maps a file or content URI to a canonical
 * filesystem path. The two query methods copy scheme, authority, path and fragment into a fresh
 * Uri.Builder and re-append the parameters by name, so a repeated name keeps only its first value.
 */
package com.vivo.hybrid.common.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.vivo.hybrid.log.Logger;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class UriUtils2 {

    /**
     * 添加参数到Uri
     */
    public static Uri appendQueryParams(Uri uri, Map<String, String> params) {
        if (uri == null || params == null || params.size() < 1) {
            return uri;
        }
        Set<String> uriParamNameSet = uri.getQueryParameterNames();
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(uri.getScheme()).authority(uri.getAuthority()).path(uri.getPath());
        try {
            for (String name : uriParamNameSet) {
                builder.appendQueryParameter(name, uri.getQueryParameter(name));
            }
            for (String name : params.keySet()) {
                if (uri.getQueryParameter(name) == null) {
                    builder.appendQueryParameter(name, params.get(name));
                }
            }
        } catch (Exception e) {
            // On an exception the parameters appended so far are kept and the URI is still built,
            // so the result can be partial.
            Logger.warn("VivoUriUtils", "append param fail,", e);
        }
        builder.fragment(uri.getFragment());
        return builder.build();
    }

    /**
     * 从Uri中移除参数
     */
    public static Uri removeQueryParams(Uri uri, String... paramName) {
        if (uri == null) {
            Logger.info("VivoUriUtils", "removeParamsFromUri fail,uri is null");
            return uri;
        }
        Set<String> uriParamNameSet = uri.getQueryParameterNames();
        // The set gives constant-time lookups, and names absent from the URI are ignored. Example:
        // removing "b" and "x" from "?a=1&b=2&c=3" gives "?a=1&c=3".
        Set<String> paramNameSet = new HashSet<>(paramName.length);
        Collections.addAll(paramNameSet, paramName);
        if (uriParamNameSet != null) {
            Uri.Builder builder = new Uri.Builder();
            builder.scheme(uri.getScheme()).authority(uri.getAuthority()).path(uri.getPath());
            try {
                for (String name : uriParamNameSet) {
                    if (paramNameSet.contains(name)) {
                        continue;
                    }
                    builder.appendQueryParameter(name, uri.getQueryParameter(name));
                }
            } catch (Exception e) {
                Logger.warn("VivoUriUtils", "remove param fail,", e);
            }
            builder.fragment(uri.getFragment());
            return builder.build();
        }
        Logger.info("VivoUriUtils", "removeParamsFromUri fail,uriParamNameSet = " + uriParamNameSet + ", paramNameSet = " + paramNameSet);
        return uri;
    }

    /**
     * Return a decoded absolute path from a uri object.
     *
     * @param context Context
     * @param uri     uri
     * @return The decoded normalized absolute path.
     */
    public static String getRealPath(Context context, Uri uri) {
        String decodedPath = null;
        if (uri == null || context == null) {
            Log.e("VivoUriUtils", "uri or context can not be null");
            return decodedPath;
        }
        String path = null;
        final String scheme = uri.getScheme();
        // A URI without a scheme is treated as a plain path. File URIs give their path directly,
        // content URIs are resolved through the DATA column, and any other scheme returns null.
        if (scheme == null) {
            path = uri.getPath();
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            // file:///...
            path = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // content://..
            ContentResolver contentResolver = context.getContentResolver();
            // query may return null, an empty cursor, or a row without the DATA column; each
            // leaves path null, and the method returns null.
            Cursor cursor = contentResolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (columnIndex > -1) {
                        path = cursor.getString(columnIndex);
                    }
                }
                // Closing inside the null check releases the cursor whether or not a row was
                // found.
                cursor.close();
            }
        }
        if (path == null) {
            return decodedPath;
        }
        try {
            // getCanonicalPath makes the path absolute and resolves "." and ".." segments and
            // symbolic links; if it fails, null is returned.
            decodedPath = new File(path).getCanonicalPath();
        } catch (IOException ignored) {
            Log.e("VivoUriUtils", "can not get canonical path");
        }
        return decodedPath;
    }

}
