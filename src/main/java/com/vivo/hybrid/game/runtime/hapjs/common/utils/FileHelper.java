package com.vivo.hybrid.game.runtime.hapjs.common.utils;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;

/** Checks of the paths a game's files are written to. */
public class FileHelper {
    private static final int MAX_NAME_BYTES = 255;

    /** A path with no ".." step and no name longer than a file system takes. */
    public static boolean isValidUri(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        for (String name : path.split("/")) {
            if ("..".equals(name) || name.getBytes(StandardCharsets.UTF_8).length > MAX_NAME_BYTES) {
                return false;
            }
        }
        return true;
    }
}
