// Stand-in for com.vivo.logsystem.LogSystemUtils of the vendor log-system SDK, which no registry
// serves: hash() gives the MD5 of a text in hex; saveLog() writes a log text to a file under the
// app's cache dir (logsystem/) and gives its path, null when it cannot be written.
package com.vivo.logsystem;

import android.app.ActivityThread;
import android.app.Application;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class LogSystemUtils {

    public static String hash(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /** Writes text to a file named after the module, type, level and the text's hash. */
    public static String saveLog(int moduleId, int type, int level, String text) {
        if (text == null) {
            return null;
        }
        Application app = ActivityThread.currentApplication();
        File dir = new File(app != null ? app.getCacheDir() : new File(System.getProperty("java.io.tmpdir")), "logsystem");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        File file = new File(dir, moduleId + "_" + type + "_" + level + "_" + hash(text) + ".log");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }
}
