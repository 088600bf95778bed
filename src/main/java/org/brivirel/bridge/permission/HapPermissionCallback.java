package org.brivirel.bridge.permission;

/**
 * Told how a request for an app's platform permissions (HapPermissionManager) ended:
 * onPermissionAccept when all were accepted, onPermissionReject(code, forbidden) otherwise.
 */
public abstract class HapPermissionCallback {

    public abstract void onPermissionAccept();

    public abstract void onPermissionReject(int code, boolean forbidden);
}
