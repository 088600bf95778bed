package org.brivirel.bridge.permission;

import org.brivirel.bridge.HybridManager;
import org.brivirel.bridge.c.SystemPermissionRequests;

/**
 * The system permission requests of the bridge (SystemPermissionRequests) under the names the features call:
 * requestPermissions asks for permissions in the activity of hybridManager.
 */
public class PermissionManager {
    private static final PermissionManager INSTANCE = new PermissionManager();

    public static PermissionManager getInstance() {
        return INSTANCE;
    }

    public void requestPermissions(HybridManager hybridManager, String[] permissions,
                                   PermissionCallback callback) {
        SystemPermissionRequests.getInstance().request(hybridManager, permissions, callback);
    }
}
