package org.brivirel.bridge.c;

/** Told how a request for system permissions ended: a() all granted, a(code, neverAsk) refused. */
public interface SystemPermissionCallback {
    void a();

    void a(int requestCode, boolean neverAsk);
}
