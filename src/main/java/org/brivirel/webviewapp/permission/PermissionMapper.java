/*
 * Reverse lookup from Android permission strings to the scope names PermissionManager maps them
 * from; the static table is filled once at class load.
 */
package org.brivirel.webviewapp.permission;

import java.util.HashMap;
import java.util.Map;

public class PermissionMapper {

    private static final Map<String, String> permissionToScope = new HashMap<>();

    static {
        permissionToScope.put("android.permission.ACCESS_FINE_LOCATION", "scope.userLocation");
        permissionToScope.put("android.permission.CAMERA", "scope.camera");
        permissionToScope.put("android.permission.RECORD_AUDIO", "scope.record");
        permissionToScope.put("android.permission.WRITE_EXTERNAL_STORAGE", "scope.writePhotosAlbum");
    }

    /**
     * Returns null for any permission not among the four listed.
     */
    public static String getScope(String permission) {
        if (permissionToScope.containsKey(permission)) {
            return permissionToScope.get(permission);
        }
        return null;
    }

}
