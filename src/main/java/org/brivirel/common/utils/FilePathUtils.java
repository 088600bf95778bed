package org.brivirel.common.utils;

public class FilePathUtils {

    /** As FileUtils.getFilePath. */
    public static String getFilePath(android.content.Context context, android.net.Uri uri) {
        return FileUtils.getFilePath(context, uri);
    }
}
