package org.brivirel.bridge.c;

/** Told how a request for system permissions ended: a() all granted, a(code, neverAsk) refused. */
public interface SystemPermissionCallback {
    void onGranted();

    void onDenied(int requestCode, boolean neverAsk);
}
