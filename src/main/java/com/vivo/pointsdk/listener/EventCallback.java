/*
 * Callback for per-id count, status and message changes, plus a reset call that takes no
 * arguments.
 */
package com.vivo.pointsdk.listener;

public interface EventCallback {

    public void onCountChanged(String id, int count);

    public void onStatusChanged(String id, int status);

    public void onMessage(String id, String msg);

    public void onReset();

}
