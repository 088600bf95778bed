package com.vivo.hybrid.game.jsruntime.permission;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.vivo.hybrid.game.jsruntime.permission.db.GamePermissionTable;
import com.vivo.logging.LogUtils;

/**
 * The player's answers to a game's permission requests, kept through GameHybridProvider: accepted,
 * to be asked again, or refused for good.
 */
public class GamePermission {

    private static final String TAG = "GamePermission";
    private static final String WHERE = GamePermissionTable.COLUMN_APP_NAME + "=? AND "
            + GamePermissionTable.COLUMN_PERMISSION + "=?";

    /** The mode of each permission for pkg, in order; MODE_PROMPT for one never answered. */
    public static int[] checkPermissions(Context context, String pkg, String[] permissions) {
        int[] result = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            Integer mode = queryMode(context, pkg, permissions[i]);
            result[i] = mode == null ? GameRuntimePermissionProvider.MODE_PROMPT : mode;
        }
        return result;
    }

    public static void grantPermissions(Context context, String pkg, String[] permissions) {
        saveMode(context, pkg, permissions, GameRuntimePermissionProvider.MODE_ACCEPT);
    }

    /** A refusal "for good" is never asked again; any other refusal is asked again next time. */
    public static void rejectPermissions(Context context, String pkg, String[] permissions, boolean forbidden) {
        saveMode(context, pkg, permissions, forbidden
                ? GameRuntimePermissionProvider.MODE_REJECT : GameRuntimePermissionProvider.MODE_PROMPT);
    }

    /** The "don't ask again" choice is offered once the player has refused the permission before. */
    public static boolean shouldShowForbidden(Context context, String pkg, String permission) {
        Integer mode = queryMode(context, pkg, permission);
        return mode != null && mode == GameRuntimePermissionProvider.MODE_PROMPT;
    }

    /** Every permission the game has been asked for, with its mode; empty when none can be read. */
    public static java.util.Map<String, Integer> queryPermissions(Context context, String pkg) {
        java.util.Map<String, Integer> permissions = new java.util.HashMap<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(GamePermissionTable.getContentUri(context),
                    new String[]{GamePermissionTable.COLUMN_PERMISSION, GamePermissionTable.COLUMN_MODE},
                    GamePermissionTable.COLUMN_APP_NAME + "=?", new String[]{pkg}, null);
            while (cursor != null && cursor.moveToNext()) {
                permissions.put(cursor.getString(0), cursor.getInt(1));
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, "queryPermissions failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return permissions;
    }

    private static Integer queryMode(Context context, String pkg, String permission) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(GamePermissionTable.getContentUri(context),
                    new String[]{GamePermissionTable.COLUMN_MODE}, WHERE, new String[]{pkg, permission}, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, "queryMode failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private static void saveMode(Context context, String pkg, String[] permissions, int mode) {
        if (permissions == null) {
            return;
        }
        for (String permission : permissions) {
            ContentValues values = new ContentValues();
            values.put(GamePermissionTable.COLUMN_APP_NAME, pkg);
            values.put(GamePermissionTable.COLUMN_PERMISSION, permission);
            values.put(GamePermissionTable.COLUMN_MODE, mode);
            try {
                context.getContentResolver().insert(GamePermissionTable.getContentUri(context), values);
            } catch (Exception e) {
                LogUtils.logError(TAG, "saveMode failed", e);
            }
        }
    }
}
