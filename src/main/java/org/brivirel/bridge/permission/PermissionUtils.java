package org.brivirel.bridge.permission;

import android.content.Context;

public class PermissionUtils {

    /** The permission guarding the platform's own broadcasts (bridge.c.BroadcastPermission). */
    public static String getBroadcastPermission(Context context) {
        return org.brivirel.bridge.c.BroadcastPermission.getName(context);
    }
}
