/*
 * Callbacks for a snackbar's shown, dismissed, removed and state-change events, keyed by action id
 * and event type, plus a state query that returns an int.
 */
package com.vivo.pointsdk.listener;

public interface SnackbarListener {

    void onStateChanged(String actionId, int eventType, int state);

    void onRemoved(String actionId, int eventType);

    void onShown(String actionId, int eventType);

    void onDismissed(String actionId, int eventType);

    int getState(String actionId, int eventType);
}
