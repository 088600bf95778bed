package org.brivirel.bridge.permission;

import org.brivirel.bridge.c.SystemPermissionCallback;

/**
 * Told how a request for system permissions (PermissionManager) ended, under the names the
 * features override: onGranted when all are held, onRejected(requestCode, neverAskAgain) on a
 * refusal.
 */
public abstract class PermissionCallback implements SystemPermissionCallback {

    public abstract void onGranted();

    public abstract void onRejected(int requestCode, boolean neverAskAgain);

    @Override
    public final void onAllGranted() {
        onGranted();
    }

    @Override
    public final void onDenied(int requestCode, boolean neverAsk) {
        onRejected(requestCode, neverAsk);
    }
}
