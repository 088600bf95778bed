package com.vivo.hybrid.game.main.center.wall;

import android.app.WallpaperColors;
import android.app.WallpaperManager;
import android.content.Context;
import android.os.Build;

import com.vivo.hybrid.game.runtime.RuntimeApplicationDelegate;
import com.vivo.log.core.DebugLogger;

/**
 * The colours of the system wallpaper, which the game center's pages take on; read again when the
 * wallpaper changes (WallpaperReceiver).
 */
public class WallpaperHelper {
    private static final String TAG = "Wallpaper.WallpaperHelper";
    private static final WallpaperHelper INSTANCE = new WallpaperHelper();

    private volatile WallpaperColors mColors;

    public static WallpaperHelper getInstance() {
        return INSTANCE;
    }

    public void refresh() {
        Context context = RuntimeApplicationDelegate.getInstance().getContext();
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
            return;
        }
        try {
            mColors = WallpaperManager.getInstance(context).getWallpaperColors(WallpaperManager.FLAG_SYSTEM);
        } catch (RuntimeException e) {
            DebugLogger.debug(TAG, "refresh failed: " + e.getMessage());
        }
    }
}
