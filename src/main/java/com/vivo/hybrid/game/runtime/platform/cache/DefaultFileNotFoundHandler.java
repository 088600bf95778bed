package com.vivo.hybrid.game.runtime.platform.cache;

import com.vivo.hybrid.game.runtime.hapjs.cache.Cache;
import com.vivo.logging.LogUtils;

/**
 * The game process's handler for resources missing from an installed game package: it logs the
 * package and the path asked for.
 */
public class DefaultFileNotFoundHandler implements Cache.FileNotFoundHandler {
    private static final String TAG = "DefaultFileNotFoundHandler";

    @Override
    public void onFileNotFound(String pkg, String path) {
        LogUtils.logWarning(TAG, "file not found, pkg:" + pkg + " path:" + path);
    }
}
