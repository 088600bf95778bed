package com.vivo.hybrid.game.runtime.hapjs.cache.utils;

import java.io.File;

/** The signature files kept beside installed packages. */
public class SignatureStore {

    /** Whether a signature was kept in file: it exists and is not empty. */
    public static boolean exist(File file) {
        return file != null && file.isFile() && file.length() > 0;
    }
}
