/*
 * Persists per-app permission decisions as rows of appId, permission and mode behind the content
 * URI from ResultCallback.getUri. Writes go through bulkInsert with one row per permission. Reads
 * query every row for an appId into a map, and getPermissionModes turns that map into an array
 * aligned with the requested permissions.
 */
package org.dornetor.permission;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;

import org.dornetor.persistence.ResultCallback;

public class PermissionStore {
    public static void setPermissions(Context context, String pkg, String[] permissions, boolean accept) {
        // Mode 2 records acceptance and 1 records rejection; removePermissions writes 0 rather
        // than deleting rows.
        writePermissions(context, pkg, permissions, accept ? 2 : 1);
    }

    public static void removePermissions(Context context, String pkg, String[] permissions) {
        writePermissions(context, pkg, permissions, 0);
    }

    private static void writePermissions(Context context, String pkg, String[] permissions, int mode) {
        ContentValues[] allValues = new ContentValues[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            ContentValues values = new ContentValues();
            values.put("appId", pkg);
            values.put("permission", permissions[i]);
            values.put("mode", mode);
            allValues[i] = values;
        }
        context.getContentResolver().bulkInsert(ResultCallback.getUri(context), allValues);
    }

    public static void clearPermissions(Context context, String pkg) {
        context.getContentResolver().delete(ResultCallback.getUri(context),
                "appId=?", new String[]{pkg});
    }

    public static int[] getPermissionModes(Context context, String pkg, String[] permissions) {
        Map<String, Integer> map = queryPermissions(context, pkg);
        int[] result = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            Integer mode = map.get(permissions[i]);
            // A permission with no stored row defaults to 1. For example, stored {camera=2} and
            // request [camera, mic] give [2, 1].
            result[i] = mode == null ? 1 : mode;
        }
        return result;
    }

    public static Map<String, Integer> queryPermissions(Context context, String pkg) {
        Map<String, Integer> permissions = new HashMap<>();
        String[] columns = new String[]{"permission", "mode"};
        Cursor cursor = context.getContentResolver().query(ResultCallback.getUri(context), columns,
                "appId=?", new String[]{pkg}, null);
        // A null cursor yields an empty map, so every mode then defaults to 1 in
        // getPermissionModes.
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // If several rows share a permission name, the last one read overwrites the
                    // earlier ones in the map.
                    permissions.put(cursor.getString(0), cursor.getInt(1));
                }
            } finally {
                cursor.close();
            }
        }
        return permissions;
    }
}
