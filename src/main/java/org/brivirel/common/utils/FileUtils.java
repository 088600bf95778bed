package org.brivirel.common.utils;

public class FileUtils {

    private static final String TAG = "FileUtils";

    /**
     * The local path of uri: a file uri's own path, else a copy of the content in the cache
     * directory; null for no uri or content that cannot be read.
     */
    public static String getFilePath(android.content.Context context, android.net.Uri uri) {
        if (uri == null) {
            return null;
        }
        if (android.content.ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        java.io.File file = new java.io.File(new java.io.File(context.getCacheDir(), "share"),
                String.valueOf(uri.toString().hashCode()));
        java.io.File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return null;
        }
        try (java.io.InputStream in = context.getContentResolver().openInputStream(uri);
             java.io.OutputStream out = new java.io.FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return file.getAbsolutePath();
        } catch (java.io.IOException | SecurityException e) {
            android.util.Log.e(TAG, "Fail to copy " + uri, e);
            return null;
        }
    }
}
