package org.brivirel.common.utils;

public interface g {
    boolean a();

    boolean a(String pkgName, String mimeType);

    /** The size in bytes of file, or of all files under a directory (l.e). */
    static long e(java.io.File file) {
        return l.e(file);
    }

    /** Deletes file, or a directory with all it holds (l.a). */
    static boolean a(java.io.File file) {
        return l.a(file);
    }

    /** size as text the user reads (l.a). */
    static String a(long size) {
        return l.a(size);
    }
}
