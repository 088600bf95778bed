package org.brivirel.bridge;

/**
 * Keeps the callbacks (ActionCallbackContext) a feature's actions answer through, one an action: a(callback) puts one
 * in place of the action's earlier one, a(action) removes it, a(action, what, data) runs it, b()
 * removes them all.
 */
public interface ActionCallbackHolder {
    void putCallbackContext(ActionCallbackContext callback);

    void removeCallbackContext(String action);

    void runCallbackContext(String action, int what, Object data);

    void removeAllCallbackContexts();
}
