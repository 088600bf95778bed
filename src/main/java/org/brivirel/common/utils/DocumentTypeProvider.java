package org.brivirel.common.utils;

public interface DocumentTypeProvider {
    boolean a();

    boolean accepts(String pkgName, String mimeType);

    /** The size in bytes of file, or of all files under a directory (PlatformFileUtils.getFileSize). */
    static long getFileSize(java.io.File file) {
        return PlatformFileUtils.getFileSize(file);
    }

    /** Deletes file, or a directory with all it holds (PlatformFileUtils.deleteFile). */
    static boolean deleteFile(java.io.File file) {
        return PlatformFileUtils.deleteFile(file);
    }

    /** size as text the user reads (PlatformFileUtils.formatSize). */
    static String formatSize(long size) {
        return PlatformFileUtils.formatSize(size);
    }
}
