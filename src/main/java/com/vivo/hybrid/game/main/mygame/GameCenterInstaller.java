package com.vivo.hybrid.game.main.mygame;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;

import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.main.center.GameCenterActivity;
import com.vivo.logging.LogUtils;

/**
 * The game center's desktop shortcut: a pinned shortcut that opens GameCenterActivity.
 */
public class GameCenterInstaller {

    private static final String TAG = "GameCenterInstaller";
    private static final String SHORTCUT_ID = "game_center";
    private static final String EXTRA_SOURCE_PKG = "source_pkg";
    private static final String EXTRA_SOURCE_TYPE = "source_type";

    public static boolean isInstalled(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return false;
        }
        ShortcutManager manager = context.getSystemService(ShortcutManager.class);
        if (manager == null) {
            return false;
        }
        for (ShortcutInfo info : manager.getPinnedShortcuts()) {
            if (SHORTCUT_ID.equals(info.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asked for by another app through the remote interface; pkgName and type name that caller.
     */
    public static boolean installCenter(Context context, String pkgName, String type) {
        return install(context, pkgName, type);
    }

    /**
     * Returns true when the launcher accepted the pin request.
     */
    public static boolean install(Context context, String pkgName, String source) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return false;
        }
        ShortcutManager manager = context.getSystemService(ShortcutManager.class);
        if (manager == null || !manager.isRequestPinShortcutSupported()) {
            LogUtils.logWarning(TAG, "pin shortcut not supported");
            return false;
        }
        Intent intent = new Intent(context, GameCenterActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra(EXTRA_SOURCE_PKG, pkgName);
        intent.putExtra(EXTRA_SOURCE_TYPE, source);
        ShortcutInfo info = new ShortcutInfo.Builder(context, SHORTCUT_ID)
                .setShortLabel(context.getString(R.string.gameui_game_center))
                .setIcon(Icon.createWithResource(context, R.drawable.mini_ic_launcher))
                .setIntent(intent)
                .build();
        try {
            return manager.requestPinShortcut(info, null);
        } catch (Exception e) {
            LogUtils.logError(TAG, "requestPinShortcut failed", e);
            return false;
        }
    }
}
