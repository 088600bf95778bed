package org.brivirel.common.utils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * FileUtils2 under the names of the platform code: a(closeable) closes quietly, a(file) deletes a
 * file or directory, b(dir) makes a directory, e(file) its size, a(size) the size as text; a(in, file) saves a stream,
 * a(in, out) copies one; a(in, close) and c(path) read text.
 */
public class l {

    public static void a(Closeable closeable) {
        FileUtils2.closeQuietly(closeable);
    }

    public static boolean a(File file) {
        return FileUtils2.deleteFile(file);
    }

    /** Makes the directory and its parents when missing; true when it stands afterwards. */
    public static boolean b(File dir) {
        return FileUtils2.mkdirs(dir);
    }

    public static long e(File file) {
        return FileUtils2.getFileSize(file);
    }

    public static String a(long size) {
        return FileUtils2.formatSize(size);
    }

    public static boolean a(InputStream in, File file) {
        return FileUtils2.saveToFile(in, file);
    }

    /** Copies the stream into out; both are closed afterwards. */
    public static boolean a(InputStream in, OutputStream out) {
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            FileUtils2.closeQuietly(in, out);
        }
    }

    public static String a(InputStream in, boolean close) throws IOException {
        return FileUtils2.readStreamAsString(in, close);
    }

    public static String c(String path) throws IOException {
        return FileUtils2.readStreamAsString(new FileInputStream(path), true);
    }
}
