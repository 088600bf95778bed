package com.vivo.hybrid.game.debug;

import android.content.Context;

import java.io.File;

/** Where the archives a debugger pushes for a game (its subpackages and plugins) are kept. */
public class GameDebugInstaller {

    private static final String DIR_DEBUG_ARCHIVE = "debug_archive";

    /** The pushed archive of the part name (a subpackage or plugin path) of game pkg. */
    public static File getCacheArchiveFile(Context context, String pkg, String name) {
        File pkgDir = new File(new File(context.getCacheDir(), DIR_DEBUG_ARCHIVE), pkg);
        return new File(pkgDir, name == null ? "" : name.replace('/', '_'));
    }
}
