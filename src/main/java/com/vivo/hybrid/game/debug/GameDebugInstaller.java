package com.vivo.hybrid.game.debug;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.vivo.hybrid.game.runtime.hapjs.cache.CacheException;
import com.vivo.hybrid.game.runtime.hapjs.cache.CacheStorage;
import com.vivo.logging.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Where the archives a debugger pushes for a game (its subpackages and plugins) are kept. */
public class GameDebugInstaller {

    private static final String TAG = "GameDebugInstaller";
    private static final String DIR_DEBUG_ARCHIVE = "debug_archive";

    /**
     * Installs the game rpk at uri as pkg into the game cache: 0 on success, 100 when the uri
     * cannot be opened, 101 when it cannot be read, else the cache's error code.
     */
    public static int installPackage(Context context, String pkg, Uri uri, Bundle data) {
        File tmpFile = null;
        try {
            tmpFile = File.createTempFile("game_debug_", ".rpk", context.getCacheDir());
            try (InputStream in = context.getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(tmpFile)) {
                if (in == null) {
                    return 100;
                }
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            CacheStorage.getInstance(context).install(pkg, tmpFile.getAbsolutePath());
            return 0;
        } catch (IOException e) {
            LogUtils.logError(TAG, "fail to read game package " + uri, e);
            return 101;
        } catch (CacheException e) {
            LogUtils.logError(TAG, "fail to install game package " + pkg, e);
            return e.getErrorCode();
        } finally {
            if (tmpFile != null) {
                tmpFile.delete();
            }
        }
    }

    /** The pushed archive of the part name (a subpackage or plugin path) of game pkg. */
    public static File getCacheArchiveFile(Context context, String pkg, String name) {
        File pkgDir = new File(new File(context.getCacheDir(), DIR_DEBUG_ARCHIVE), pkg);
        return new File(pkgDir, name == null ? "" : name.replace('/', '_'));
    }
}
