package org.brivirel.common.utils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * FileUtils2 under the names of the platform code: closeQuietly(closeable) closes quietly,
 * deleteFile(file) deletes a file or directory, mkdirs(dir) makes a directory, getFileSize(file) its
 * size, formatSize(size) the size as text; saveToFile(in, file) saves a stream, copy(in, out) copies
 * one; readStreamAsString(in, close) and readFileAsString(path) read text.
 */
public class PlatformFileUtils {

    public static void closeQuietly(Closeable closeable) {
        FileUtils2.closeQuietly(closeable);
    }

    public static boolean deleteFile(File file) {
        return FileUtils2.deleteFile(file);
    }

    /** Makes the directory and its parents when missing; true when it stands afterwards. */
    public static boolean mkdirs(File dir) {
        return FileUtils2.mkdirs(dir);
    }

    public static long getFileSize(File file) {
        return FileUtils2.getFileSize(file);
    }

    public static String formatSize(long size) {
        return FileUtils2.formatSize(size);
    }

    public static boolean saveToFile(InputStream in, File file) {
        return FileUtils2.saveToFile(in, file);
    }

    /** Copies the stream into out; both are closed afterwards. */
    public static boolean copy(InputStream in, OutputStream out) {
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

    public static String readStreamAsString(InputStream in, boolean close) throws IOException {
        return FileUtils2.readStreamAsString(in, close);
    }

    public static String readFileAsString(String path) throws IOException {
        return FileUtils2.readStreamAsString(new FileInputStream(path), true);
    }
}
