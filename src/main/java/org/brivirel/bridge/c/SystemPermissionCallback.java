package org.brivirel.bridge.c;

/** Told how a request for system permissions ended: onGranted() all granted, onDenied(code, neverAsk) refused. */
public interface SystemPermissionCallback {
    void onGranted();

    void onDenied(int requestCode, boolean neverAsk);
}
