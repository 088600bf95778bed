package org.brivirel.source;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Reads the text of an app's script file. */
public class AppSourceLoader {
    private static final String TAG = "AppSourceLoader";
    private static final AppSourceLoader INSTANCE = new AppSourceLoader();

    public static AppSourceLoader getInstance() {
        return INSTANCE;
    }

    /** The file's text, null when the source names no file or it cannot be read. */
    public String load(AppSource source) {
        if (!(source instanceof AssetAppSource)) {
            return null;
        }
        File file = ((AssetAppSource) source).getFile();
        if (!file.isFile()) {
            Log.e(TAG, "no such file: " + file);
            return null;
        }
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e(TAG, "fail to read " + file, e);
            return null;
        }
    }
}
