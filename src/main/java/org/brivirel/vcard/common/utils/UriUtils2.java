package org.brivirel.vcard.common.utils;

import android.content.ContentResolver;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Tells the kinds of uri a card names apart: web, content, file, asset and the runtime's own
 * internal:// ones.
 */
public class UriUtils2 {
    private static final String ASSET_PREFIX = "file:///android_asset/";

    /**
     * Null for an empty text.
     */
    public static Uri parseUri(String uri) {
        return TextUtils.isEmpty(uri) ? null : Uri.parse(uri);
    }

    public static boolean isWebUri(String uri) {
        return isNetworkUri(uri);
    }

    public static boolean isNetworkUri(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return false;
        }
        String scheme = Uri.parse(uri).getScheme();
        return scheme != null && ("http".equals(scheme.toLowerCase(Locale.ROOT))
                || "https".equals(scheme.toLowerCase(Locale.ROOT)));
    }

    public static boolean isContentUri(Uri uri) {
        return uri != null && ContentResolver.SCHEME_CONTENT.equals(uri.getScheme());
    }

    public static boolean isFileUri(Uri uri) {
        return uri != null && ContentResolver.SCHEME_FILE.equals(uri.getScheme());
    }

    public static boolean isInternalUri(Uri uri) {
        return uri != null && "internal".equals(uri.getScheme());
    }

    /**
     * A plain absolute path, with no scheme.
     */
    public static boolean isFilePath(String path) {
        return !TextUtils.isEmpty(path) && path.startsWith("/");
    }

    public static boolean isAssetUri(String uri) {
        return uri != null && uri.startsWith(ASSET_PREFIX);
    }

    /**
     * The path in the assets of an asset uri, as AssetManager.open takes it.
     */
    public static String getAssetPath(String uri) {
        return uri.substring(ASSET_PREFIX.length());
    }
}
