package com.vivo.pointsdk.listener;

/**
 * Told when the signed-in account of the SDK changes (login or logout).
 */
public interface AccountListener {
    void onLoginChanged();
}
