package com.vivo.hybrid.game.runtime.hapjs.bridge;

/** Keeps a feature's running subscriptions by action and answers through the one for an action. */
public interface CallbackContextHolder {

    void putCallbackContext(CallbackContext callbackContext);

    void removeCallbackContext(String action);

    void runCallbackContext(String action, int what, Object obj);
}
