package org.brivirel.vcard.common.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * File helpers of the card cache and installer.
 */
public class UriFileUtils {
    private static final String TAG = "UriFileUtils";

    /**
     * Deletes the file, or the directory with all it holds; true when nothing is left.
     */
    public static boolean deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return file.delete();
    }

    /**
     * The file's text in UTF-8.
     */
    public static String readFileContent(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return readStream(in);
        }
    }

    public static String readFileAsString(String path) throws IOException {
        return readFileContent(new File(path));
    }

    /**
     * The text a content or file uri holds.
     */
    public static String readContent(Context context, Uri uri) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                throw new IOException("Fail to open " + uri);
            }
            return readStream(in);
        }
    }

    /**
     * The path of a file uri; a content uri is first copied into the cache directory.
     */
    public static String getFilePath(Context context, Uri uri) throws IOException {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        File file = new File(context.getCacheDir(), String.valueOf(uri.toString().hashCode()));
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null || !saveToFile(in, file)) {
                throw new IOException("Fail to copy " + uri);
            }
            return file.getAbsolutePath();
        }
    }

    public static boolean copyFile(File source, File target) {
        try (InputStream in = new FileInputStream(source)) {
            return saveToFile(in, target);
        } catch (IOException e) {
            Log.e(TAG, "Fail to copy " + source + " to " + target, e);
            return false;
        }
    }

    /**
     * Writes the stream into the file, making its directory; the stream is left open.
     */
    public static boolean saveToFile(InputStream in, File file) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "Fail to write " + file, e);
            return false;
        }
    }

    private static String readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
