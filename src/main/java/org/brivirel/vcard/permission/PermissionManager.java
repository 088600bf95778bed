package org.brivirel.vcard.permission;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The permissions a quick app was given, as the platform's settings cards show and change them:
 * per package, each permission granted or denied. An empty list of permissions stands for all
 * the package has.
 */
public class PermissionManager {
    private static final String PREFS = "card_app_permissions_";

    public static void grantPermissions(Context context, String pkg, String[] permissions) {
        updatePermissions(context, pkg, permissions, true);
    }

    public static void updatePermissions(Context context, String pkg, String[] permissions, boolean granted) {
        SharedPreferences prefs = prefsOf(context, pkg);
        int state = granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        SharedPreferences.Editor editor = prefs.edit();
        if (permissions == null || permissions.length == 0) {
            for (String permission : prefs.getAll().keySet()) {
                editor.putInt(permission, state);
            }
        } else {
            for (String permission : permissions) {
                editor.putInt(permission, state);
            }
        }
        editor.apply();
    }

    /** Each permission of the package: PERMISSION_GRANTED or PERMISSION_DENIED. */
    public static Map<String, Integer> getPermissions(Context context, String pkg) {
        Map<String, Integer> permissions = new HashMap<>();
        for (Map.Entry<String, ?> entry : prefsOf(context, pkg).getAll().entrySet()) {
            if (entry.getValue() instanceof Integer) {
                permissions.put(entry.getKey(), (Integer) entry.getValue());
            }
        }
        return permissions;
    }

    private static SharedPreferences prefsOf(Context context, String pkg) {
        return context.getApplicationContext().getSharedPreferences(PREFS + pkg, Context.MODE_PRIVATE);
    }
}
