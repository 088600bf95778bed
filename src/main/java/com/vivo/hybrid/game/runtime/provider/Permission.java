package com.vivo.hybrid.game.runtime.provider;

import android.content.Context;

import com.vivo.hybrid.game.jsruntime.permission.db.GamePermissionTable;
import com.vivo.logging.LogUtils;

/**
 * The permissions a game was granted or refused, kept in the game permission table.
 */
public class Permission {
    private static final String TAG = "Permission";

    /** Forgets every permission choice of the game, so that each is asked again. */
    public static void clearPermissions(Context context, String pkg) {
        try {
            context.getContentResolver().delete(GamePermissionTable.getContentUri(context),
                    GamePermissionTable.COLUMN_APP_NAME + "=?", new String[]{pkg});
        } catch (Exception e) {
            LogUtils.logError(TAG, "clearPermissions failed", e);
        }
    }
}
