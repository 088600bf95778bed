package org.brivirel.g;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import org.brivirel.persistence.HybridProvider;

/**
 * The per-app permission store, kept in HybridProvider's "permission" table (PermissionTable), in the modes its
 * readers take: 0 is accepted, 1 is to be asked (refused once, or never answered) and 2 is refused
 * for good (forbidden). setListener(listener) sets the one listener told of each grant and rejection written here.
 */
public class AppPermissionStore {
    private static volatile Listener sListener;

    /** Hears the grants and rejections written to the store. */
    public interface Listener {
        void onGranted(String action, String[] perms);

        void onRejected(String action, String[] perms, boolean shouldIntercept);
    }

    public static void setListener(Listener listener) {
        sListener = listener;
    }

    private static Uri uri(Context context) {
        return Uri.parse("content://" + HybridProvider.getAuthority(context) + "/" + PermissionTable.TABLE);
    }

    /** Stores permissions of pkg as rejected: forbidden ones for good (2), others to be asked again (1). */
    public static void reject(Context context, String pkg, String[] permissions, boolean forbidden) {
        write(context, pkg, permissions, forbidden ? 2 : 1);
        Listener listener = sListener;
        if (listener != null) {
            listener.onRejected(pkg, permissions, forbidden);
        }
    }

    /** Stores permissions of pkg as accepted (mode 0). */
    public static void grant(Context context, String pkg, String[] permissions) {
        write(context, pkg, permissions, 0);
        Listener listener = sListener;
        if (listener != null) {
            listener.onGranted(pkg, permissions);
        }
    }

    private static void write(Context context, String pkg, String[] permissions, int mode) {
        ContentValues[] allValues = new ContentValues[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            ContentValues values = new ContentValues();
            values.put("appId", pkg);
            values.put("permission", permissions[i]);
            values.put("mode", mode);
            allValues[i] = values;
        }
        context.getContentResolver().bulkInsert(uri(context), allValues);
    }

    /** Deletes every row of pkg. */
    public static void clear(Context context, String pkg) {
        context.getContentResolver().delete(uri(context), "appId=?", new String[] {pkg});
    }

    /** The stored mode of each permission; one with no row reads as 1, to be asked. */
    public static int[] getModes(Context context, String pkg, String[] permissions) {
        Map<String, Integer> map = getModes(context, pkg);
        int[] result = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            Integer mode = map.get(permissions[i]);
            result[i] = mode == null ? 1 : mode;
        }
        return result;
    }

    /** Every stored permission of pkg with its mode. */
    public static Map<String, Integer> getModes(Context context, String pkg) {
        Map<String, Integer> permissions = new HashMap<>();
        Cursor cursor = context.getContentResolver().query(uri(context),
                new String[] {"permission", "mode"}, "appId=?", new String[] {pkg}, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    permissions.put(cursor.getString(0), cursor.getInt(1));
                }
            } finally {
                cursor.close();
            }
        }
        return permissions;
    }
}
