package org.brivirel.bridge.c;

/** Told how a request for system permissions ended: onAllGranted() all granted, onDenied(code, neverAsk) refused. */
public interface SystemPermissionCallback {
    void onAllGranted();

    void onDenied(int requestCode, boolean neverAsk);
}
