package com.vivo.hybrid.common.util;

import android.database.Cursor;

import com.vivo.hybrid.log.Logger;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * 文件/IO相关功能实现类: the file helpers of com.vivo.hybrid.util.FileUtils2 with the copy, delete,
 * size and save helpers the common layer uses.
 */
public class FileUtils2 extends com.vivo.hybrid.util.FileUtils2 {
    private static final String TAG = "FileUtils2";

    public static void close(Closeable closeable) {
        closeQuietly(closeable);
    }

    public static void closeCursor(Cursor cursor) {
        closeQuietly(cursor);
    }

    public static boolean mkdirs(File dir) {
        return dir != null && (dir.isDirectory() || dir.mkdirs());
    }

    public static boolean ensureDir(File dir) {
        if (dir == null) {
            return false;
        }
        if (dir.exists() && !dir.isDirectory()) {
            dir.delete();
        }
        return mkdirs(dir);
    }

    /** Deletes a file, or a directory with everything in it. */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        return file.delete();
    }

    public static boolean delete(File file) {
        return deleteFile(file);
    }

    public static long getDirSize(File dir) {
        if (dir == null || !dir.exists()) {
            return 0;
        }
        if (dir.isFile()) {
            return dir.length();
        }
        long size = 0;
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getDirSize(child);
            }
        }
        return size;
    }

    /** Copies one file; the parent folder of the target is made as needed. */
    public static boolean copyFile(File src, File dest) {
        if (src == null || dest == null || !src.isFile()) {
            return false;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(src);
            return saveToFile(in, dest);
        } catch (IOException e) {
            Logger.warn(TAG, "copy file failed: " + src, e);
            return false;
        } finally {
            closeQuietly(in);
        }
    }

    /** Writes the stream to the file; the stream is left open. */
    public static boolean saveToFile(InputStream in, File dest) {
        if (in == null || dest == null) {
            return false;
        }
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            Logger.warn(TAG, "make parent dir failed: " + parent);
            return false;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            Logger.warn(TAG, "save to file failed: " + dest, e);
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    /** Writes the stream to the file and closes the stream. */
    public static boolean writeStreamToFile(InputStream in, File dest) {
        try {
            return saveToFile(in, dest);
        } finally {
            closeQuietly(in);
        }
    }

    public static String readStream(InputStream in, boolean close) throws IOException {
        return new String(readStream(in, 0, close), StandardCharsets.UTF_8);
    }

    public static String readFile(String path) throws IOException {
        return readText(path);
    }

    public static String readFileAsString(String path) throws IOException {
        return readText(path);
    }

    public static String readFileToString(String path) throws IOException {
        return readText(path);
    }
}
