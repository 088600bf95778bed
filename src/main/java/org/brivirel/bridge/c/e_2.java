package org.brivirel.bridge.c;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.text.TextUtils;

/**
 * The system permissions side of the bridge: a() is the one instance; a(context, permission) the
 * name the user knows a permission by.
 */
public class e_2 {
    private static final e_2 INSTANCE = new e_2();

    public static e_2 a() {
        return INSTANCE;
    }

    /** The permission's label from the system, or its last name part when the system has none. */
    public String a(Context context, String permission) {
        try {
            PackageManager pm = context.getPackageManager();
            PermissionInfo info = pm.getPermissionInfo(permission, 0);
            CharSequence label = info.loadLabel(pm);
            if (!TextUtils.isEmpty(label) && !permission.contentEquals(label)) {
                return label.toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            // not a permission the system declares
        }
        int dot = permission.lastIndexOf('.');
        return dot >= 0 ? permission.substring(dot + 1) : permission;
    }
}
