package org.brivirel.common.utils;

public class AdClickRules {

    /** The directory the app's installed package is kept in, counted with its caches. */
    public static java.io.File getQuickAppSize(android.content.Context context, String pkg) {
        return org.brivirel.cache.InstalledPackage.getPackageDir(context, pkg);
    }

    /** A file uri of a local copy of uri's content (type mimeType), null when it cannot be read. */
    public static android.net.Uri getFileUri(android.app.Activity activity, String content,
            String mimeType, android.net.Uri uri) {
        String path = FileUtils.getFilePath(activity, uri);
        return path == null ? null : android.net.Uri.fromFile(new java.io.File(path));
    }

    /**
     * A content uri of a local copy of uri's content that the package's file provider (authority:
     * package name plus ".file") lets a reader granted by the intent open; null when it cannot be
     * read.
     */
    public static android.net.Uri getGrantedFileUri(android.app.Activity activity, String content,
            String mimeType, android.net.Uri uri) {
        String path = FileUtils.getFilePath(activity, uri);
        if (path == null) {
            return null;
        }
        try {
            return androidx.core.content.FileProvider.getUriForFile(activity,
                    activity.getPackageName() + ".file", new java.io.File(path));
        } catch (IllegalArgumentException e) {
            android.util.Log.e("AdClickRules", "Fail to grant " + path, e);
            return null;
        }
    }

    /** The bytes of uri's content, null when it cannot be read or is longer than maxLength. */
    public static byte[] readBytes(android.content.Context context, android.net.Uri uri,
            int maxLength) {
        try (java.io.InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return null;
            }
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                if (out.size() > maxLength) {
                    return null;
                }
            }
            return out.toByteArray();
        } catch (java.io.IOException | SecurityException e) {
            android.util.Log.e("AdClickRules", "Fail to read " + uri, e);
            return null;
        }
    }
}
