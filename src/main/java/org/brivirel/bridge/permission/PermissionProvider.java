package org.brivirel.bridge.permission;

import android.app.Activity;


/**
 * The runtime permission provider (AppPermissionProvider, SettingsPermissionProvider) under the readable names its callers use:
 * requestPermission(activity, permission) asks again for a permission the app was refused, by
 * telling the user of it as AppPermissionProvider.onPermissionForbidden(activity, permission) does.
 */
public interface PermissionProvider extends org.brivirel.bridge.b.SettingsPermissionProvider {

    default void requestPermission(Activity activity, String permission) {
        onPermissionForbidden(activity, permission);
    }

    /** The grant state of each permission of pkg, PackageManager.PERMISSION_GRANTED or not. */
    default int[] checkPermissions(String pkg, String[] permissions) {
        return getPermissionModes(pkg, permissions);
    }
}
