package org.brivirel.bridge;

/**
 * Keeps the callbacks (ActionCallbackContext) a feature's actions answer through, one an action:
 * putCallbackContext(callback) puts one in place of the action's earlier one,
 * removeCallbackContext(action) removes it, runCallbackContext(action, what, data) runs it,
 * removeAllCallbackContexts() removes them all.
 */
public interface ActionCallbackHolder {
    void putCallbackContext(ActionCallbackContext callback);

    void removeCallbackContext(String action);

    void runCallbackContext(String action, int what, Object data);

    void removeAllCallbackContexts();
}
