package org.brivirel.bridge;

/**
 * Keeps the callback contexts a feature's actions keep answering through, one an action:
 * putCallbackContext puts one in place of the action's earlier one, removeCallbackContext removes
 * it, runCallbackContext runs it.
 */
public interface MessageTask {
    void putCallbackContext(CallbackContext callbackContext);

    void removeCallbackContext(String action);

    void runCallbackContext(String action, int what, Object result);
}
