package com.vivo.hybrid.game.runtime.hapjs.common.utils;

import com.vivo.logging.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/** File helpers of the game runtime: reading, saving, copying, sizing and removing files. */
public class FileUtils {
    private static final String TAG = "FileUtils";
    private static final int BUFFER_SIZE = 8192;

    /** Removes file, or dir with all it holds; true when nothing is left of it. */
    public static boolean rmRF(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                rmRF(child);
            }
        }
        return file.delete();
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            LogUtils.logWarning(TAG, "close failed", e);
        }
    }

    /** Makes dir and its parents; true when it is there afterwards. */
    public static boolean mkdirs(File dir) {
        return dir != null && (dir.isDirectory() || dir.mkdirs());
    }

    /** size in bytes as text: "512B", "1.5KB", "2.0MB", "1.2GB". */
    public static String formatFileSize(long size) {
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

    /** The bytes file takes, with all it holds when it is a directory. */
    public static long getDiskUsage(File file) {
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
                size += getDiskUsage(child);
            }
        }
        return size;
    }

    public static boolean copyFile(File src, File dst) {
        try {
            return saveToFile(new FileInputStream(src), dst);
        } catch (IOException e) {
            LogUtils.logError(TAG, "copyFile failed: " + src, e);
            return false;
        }
    }

    /** Writes all of in to file (closing in); true on success. */
    public static boolean saveToFile(InputStream in, File file) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            byte[] buffer = new byte[BUFFER_SIZE];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return true;
        } catch (IOException e) {
            LogUtils.logError(TAG, "saveToFile failed: " + file, e);
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    public static boolean saveToFile(byte[] bytes, File file) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(bytes);
            return true;
        } catch (IOException e) {
            LogUtils.logError(TAG, "saveToFile failed: " + file, e);
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    /** Writes what remains of buffer into file at position, keeping the rest of the file. */
    public static boolean saveToFile(ByteBuffer buffer, int position, File file) {
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(file, "rw");
            raf.getChannel().write(buffer, position);
            return true;
        } catch (IOException e) {
            LogUtils.logError(TAG, "saveToFile failed: " + file, e);
            return false;
        } finally {
            closeQuietly(raf);
        }
    }

    /** Writes bytes as the whole content of file, for the alliance interfaces as for the others. */
    public static boolean saveToFileAlliance(byte[] bytes, File file, boolean alliance) {
        return saveToFile(bytes, file);
    }

    public static String readFileAsString(String path) throws IOException {
        return readStreamAsString(new FileInputStream(path), true);
    }

    public static String readStreamAsString(InputStream in, boolean close) throws IOException {
        return readStreamAsString(in, "UTF-8", close);
    }

    public static String readStreamAsString(InputStream in, String encoding, boolean close)
            throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[BUFFER_SIZE];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString(encoding);
        } finally {
            if (close) {
                closeQuietly(in);
            }
        }
    }

    /**
     * The bytes of in from position up to end (exclusive; a negative end reads to the end of the
     * stream); null when position lies past the stream.
     */
    public static byte[] readStreamAsByteArray(InputStream in, int position, int end,
            boolean close) throws IOException {
        try {
            long skipped = 0;
            while (skipped < position) {
                long n = in.skip(position - skipped);
                if (n <= 0) {
                    if (in.read() == -1) {
                        return null;
                    }
                    n = 1;
                }
                skipped += n;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[BUFFER_SIZE];
            int remaining = end < 0 ? Integer.MAX_VALUE : end - position;
            while (remaining > 0) {
                int count = in.read(buffer, 0, Math.min(buffer.length, remaining));
                if (count == -1) {
                    break;
                }
                out.write(buffer, 0, count);
                remaining -= count;
            }
            return out.toByteArray();
        } finally {
            if (close) {
                closeQuietly(in);
            }
        }
    }

    /** The MD5 of text's UTF-8 bytes in lower-case hex, as a name for files made from it. */
    public static String getDigestMd5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(String.format(Locale.US, "%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether the file's MD5 is the given hex digest (either case); false when it cannot be read. */
    public static boolean compareMd5(String digest, File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                md5.update(buffer, 0, read);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md5.digest()) {
                sb.append(String.format(Locale.US, "%02x", b));
            }
            return sb.toString().equalsIgnoreCase(digest);
        } catch (IOException | NoSuchAlgorithmException e) {
            LogUtils.logError("FileUtils", "compareMd5 failed", e);
            return false;
        }
    }

    /**
     * The stat a game reads of a file: its mode bits, size, and last access and modification times
     * in seconds.
     */
    public static org.json.JSONObject getStatus(File file) throws org.json.JSONException {
        org.json.JSONObject stat = new org.json.JSONObject();
        try {
            android.system.StructStat st = android.system.Os.stat(file.getPath());
            stat.put("mode", st.st_mode);
            stat.put("size", st.st_size);
            stat.put("lastAccessedTime", st.st_atime);
            stat.put("lastModifiedTime", st.st_mtime);
        } catch (android.system.ErrnoException e) {
            stat.put("mode", file.isDirectory() ? 0040000 : 0100000);
            stat.put("size", file.length());
            stat.put("lastAccessedTime", file.lastModified() / 1000);
            stat.put("lastModifiedTime", file.lastModified() / 1000);
        }
        return stat;
    }

    /**
     * The stats of a folder and everything under it, by path relative to the folder ("/" for the
     * folder itself, "/a/b.txt" below it).
     */
    public static org.json.JSONObject getStatusMap(
            com.vivo.hybrid.game.runtime.hapjs.bridge.ApplicationContext context, File dir)
            throws org.json.JSONException {
        org.json.JSONObject map = new org.json.JSONObject();
        addStatus(map, "/", dir);
        return map;
    }

    private static void addStatus(org.json.JSONObject map, String path, File file) throws org.json.JSONException {
        map.put(path, getStatus(file));
        File[] children = file.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            addStatus(map, (path.endsWith("/") ? path : path + "/") + child.getName(), child);
        }
    }
}
