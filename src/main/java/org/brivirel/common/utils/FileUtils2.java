package org.brivirel.common.utils;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/** File helpers of the runtime. */
public class FileUtils2 {

    private static final String TAG = "FileUtils2";
    private static final int BUFFER_SIZE = 8192;

    public static void closeQuietly(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                    Log.w(TAG, "fail to close", e);
                }
            }
        }
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /** Makes the directory and its parents; true when it exists afterwards. */
    public static boolean mkdirs(File dir) {
        return dir != null && (dir.isDirectory() || dir.mkdirs());
    }

    /** Copies the stream into file, closing the stream; false when writing fails. */
    public static boolean saveToFile(InputStream in, File file) {
        OutputStream out = null;
        try {
            File parent = file.getParentFile();
            if (parent != null) {
                mkdirs(parent);
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[BUFFER_SIZE];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "fail to save " + file, e);
            return false;
        } finally {
            closeQuietly(in, out);
        }
    }

    public static String readStreamAsString(InputStream in, boolean close) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[BUFFER_SIZE];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            if (close) {
                closeQuietly(in);
            }
        }
    }

    public static String readUri(Context context, Uri uri) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("fail to open " + uri);
        }
        return readStreamAsString(in, true);
    }

    /** The size of a file, or of everything under a directory. */
    public static long getFileSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFileSize(child);
            }
        }
        return size;
    }

    /** Deletes a file, or a directory with everything under it; true when nothing is left. */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }

    public static boolean deleteRecursively(File file) {
        return deleteFile(file);
    }

    /** The size in B, KB, MB or GB with one decimal, e.g. 1536 gives "1.5KB". */
    public static String formatSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size;
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f%s", value, units[unit]);
    }
}
