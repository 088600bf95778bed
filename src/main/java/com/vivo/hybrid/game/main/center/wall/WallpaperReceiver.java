/*
 * Logs every received broadcast action. Only for the wallpaper-changed action does it ask the
 * shared WallpaperHelper instance to refresh; any other action is ignored after logging.
 */
package com.vivo.hybrid.game.main.center.wall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.log.core.DebugLogger;

/**
 * 壁纸变化广播接收器
 */

public class WallpaperReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLogger.debug("Wallpaper.WallpaperReceiver", "onReceive: " + intent.getAction());
        if (!Intent.ACTION_WALLPAPER_CHANGED.equals(intent.getAction())) {
            return;
        }
        // 更新壁纸
        WallpaperHelper.getInstance().refresh();
    }

}
