package org.brivirel.bridge.permission;

import org.brivirel.bridge.HybridManager;
import org.brivirel.bridge.Response2;
import org.brivirel.bridge.PermissionPrompt;
import org.brivirel.bridge.RunningApp;
import org.brivirel.bridge.c.AppPermissionListener;
import org.brivirel.bridge.c.SystemPermissions;
import org.brivirel.bridge.c.PlatformPermissions;

/**
 * The platform's permissions of an app (g) under the names the features call: the user is asked
 * for those not accepted before, and the system for the system permissions among them.
 */
public class HapPermissionManager {
    private static final HapPermissionManager DEFAULT = new HapPermissionManager();

    public static HapPermissionManager getDefault() {
        return DEFAULT;
    }

    public void requestPermissions(HybridManager hybridManager, final String[] permissions,
                                   final HapPermissionCallback callback) {
        PlatformPermissions.getInstance().request(hybridManager, permissions, new AppPermissionListener() {
            @Override
            public void onRefused(RunningApp app, String[] granted) {
                callback.onPermissionReject(Response2.CODE_USER_DENIED, false);
            }

            @Override
            public void onAccepted(RunningApp app, String[] accepted, boolean systemGranted) {
                if (systemGranted) {
                    callback.onPermissionAccept();
                    return;
                }
                SystemPermissions.getInstance().request(app, accepted, new AppPermissionListener() {
                    @Override
                    public void onRefused(RunningApp app, String[] granted) {
                        callback.onPermissionReject(Response2.CODE_USER_DENIED, false);
                    }

                    @Override
                    public void onAccepted(RunningApp app, String[] permissions, boolean systemGranted) {
                        callback.onPermissionAccept();
                    }
                }, PermissionPrompt.Mode.FIRST_TIME);
            }
        }, PermissionPrompt.Mode.FIRST_TIME);
    }
}
