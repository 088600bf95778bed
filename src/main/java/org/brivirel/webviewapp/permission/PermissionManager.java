/*
 * Routes a request for scope or permission strings to two handlers. Scopes listed as needing no
 * system permission go to CustomPermissionHandler; everything else goes to
 * SystemPermissionHandler, with known scopes first translated to Android permission names. A
 * shared instance is reachable through getInstance, and both static tables are filled once at
 * class load. The custom path wraps the caller's ResultCallback in PermissionCallback, which
 * records whitelisted grants for the host's package before reporting success, while the system
 * path gets the callback directly.
 */
package org.brivirel.webviewapp.permission;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.brivirel.bridge.Host;
import org.brivirel.bridge.Responses;
import org.brivirel.bridge.permission.CustomPermissionHandler;
import org.brivirel.bridge.permission.PermissionListener;
import org.brivirel.bridge.permission.ResultCallback;
import org.brivirel.bridge.permission.SystemPermissionHandler;
import org.brivirel.webviewapp.bridge.WebHybridManager;

public class PermissionManager {

    private static final PermissionManager instance = new PermissionManager();

    /**
     * Scopes served purely by CustomPermissionHandler, with no Android runtime permission behind
     * them.
     */
    private static final HashSet<String> scopesWithoutPermission = new HashSet<>();
    /**
     * Maps scope names to the Android permission requested in their place; PermissionMapper holds
     * the same pairs reversed.
     */
    private static final HashMap<String, String> scopeToPermission = new HashMap<>();

    static {
        // 不需要权限管理
        scopesWithoutPermission.add("scope.address");
        scopesWithoutPermission.add("scope.userInfo");

        scopeToPermission.put("scope.writePhotosAlbum", "android.permission.WRITE_EXTERNAL_STORAGE");
        scopeToPermission.put("scope.camera", "android.permission.CAMERA");
        scopeToPermission.put("scope.userLocation", "android.permission.ACCESS_FINE_LOCATION");
        scopeToPermission.put("scope.record", "android.permission.RECORD_AUDIO");
     }

    public static PermissionManager getInstance() {
        return instance;
    }

    private final String customPermissionsKey = "customPermissions";
    private final String systemPermissionsKey = "systemPermissions";

    /**
     * Being public, other instances besides the shared one can be made; they all use the same
     * static tables.
     */
    public PermissionManager() {
    }

    /**
     * Uses Responses.PromptMode.FIRST_TIME as the prompt mode.
     */
    public void requestPermissions(WebHybridManager webHybridManager, String[] permissions,
                                   ResultCallback callback) {
        requestPermissions(webHybridManager, permissions, callback, Responses.PromptMode.FIRST_TIME);
    }

    /**
     * True when every entry is in set; a null or empty array also counts as true, so such a
     * request takes the custom-only path in requestPermissions.
     */
    private boolean checkAll(String[] permissions, HashSet<String> set) {
        if (permissions != null && permissions.length > 0) {
            for (int i = 0; i < permissions.length; i++) {
                if (!set.contains(permissions[i])) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Example: ["scope.address", "scope.camera"] fails the all-custom check and splits into custom
     * ["scope.address"] and system ["android.permission.CAMERA"]; each handler is asked separately
     * with its own callback route, so the caller's ResultCallback may hear from both.
     */
    public void requestPermissions(WebHybridManager webHybridManager, String[] permissions, ResultCallback callback,
                                   Responses.PromptMode mode) {

        // 不涉及到系统权限管理
        if (checkAll(permissions, scopesWithoutPermission)) {
            // Also covers null or empty arrays, which never reach splitPermissions.
            CustomPermissionHandler.getInstance().request(webHybridManager, permissions, new PermissionCallback(callback), mode);
            return;
        }

        // Reached only with a non-null, non-empty array, since checkAll returned true otherwise;
        // splitPermissions indexes the array directly.
        HashMap<String, ArrayList<String>> subPermissions = splitPermissions(permissions);
        ArrayList<String> customPermission = subPermissions.get(customPermissionsKey);
        ArrayList<String> systemPermission = subPermissions.get(systemPermissionsKey);

        int customSize = customPermission.size();
        int systemSize = systemPermission.size();

        // Each handler is called only when its list is non-empty.
        if (customSize > 0) {
            String[] customPermissionsArray = customPermission.toArray(new String[customSize]);
            CustomPermissionHandler.getInstance().request(webHybridManager, customPermissionsArray,
                new PermissionCallback(callback), mode);
        }
        if (systemSize > 0) {
            String[] systemPermissionsArray = systemPermission.toArray(new String[systemSize]);
            SystemPermissionHandler.getInstance().request(webHybridManager, systemPermissionsArray, callback, mode);
        }
    }

    /**
     * Sorts each entry: no-permission scopes go to the custom list as they are, mapped scopes are
     * replaced by their Android permission, and any other string passes unchanged to the system
     * list. Duplicates are kept, so "scope.camera" plus "android.permission.CAMERA" yields CAMERA
     * twice.
     */
    private HashMap<String, ArrayList<String>> splitPermissions(String[] permissions) {

        ArrayList<String> customPermission = new ArrayList<>();
        ArrayList<String> systemPermission = new ArrayList<>();

        for (int i = 0; i < permissions.length; i++) {
            if (scopesWithoutPermission.contains(permissions[i])) {
                customPermission.add(permissions[i]);
                continue;
            }
            if (scopeToPermission.containsKey(permissions[i])) {
                systemPermission.add(scopeToPermission.get(permissions[i]));
                continue;
            }
            systemPermission.add(permissions[i]);
        }
        // Both keys are always present, so requestPermissions reads the lists without null checks.
        HashMap<String, ArrayList<String>> result = new HashMap<>();
        result.put(customPermissionsKey, customPermission);
        result.put(systemPermissionsKey, systemPermission);
        return result;
    }

    /**
     * Adapts CustomPermissionHandler's listener interface to the caller's ResultCallback.
     */
    private static class PermissionCallback implements PermissionListener {
        private ResultCallback callback;

        public PermissionCallback(ResultCallback callback) {
            this.callback = callback;
        }

        /**
         * Records the grant only when the handler marks it whitelisted, then reports success
         * either way.
         */
        @Override
        public void onGranted(Host host, String[] permissions, boolean isInWhitelist) {
            if (isInWhitelist) {
                grantPermissions(host, permissions);
            }
            callback.onSuccess();
        }

        @Override
        public void onDenied(Host host, String[] permissions) {
            // Every denial reports the fixed code 201 with false, whatever permissions were
            // denied.
            callback.onFailure(201, false);
        }

        /**
         * Recording needs a package name, so hosts other than WebHybridManager are skipped without
         * any report.
         */
        private void grantPermissions(Host host, String[] permissions) {
            if (host instanceof WebHybridManager) {
                String packageName = ((WebHybridManager) host).getPackageName();
                CustomPermissionHandler.getInstance().recordGranted(packageName, permissions);
            }
        }
    }
}
