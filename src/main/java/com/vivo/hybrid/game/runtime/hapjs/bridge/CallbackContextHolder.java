package com.vivo.hybrid.game.runtime.hapjs.bridge;

/** Keeps a feature's running subscriptions by action and answers through the one for an action. */
public interface CallbackContextHolder {

    void putCallbackContext(CallbackContext callbackContext);

    void removeCallbackContext(String action);

    /** Answers through the subscription for action; true when there was one. */
    boolean runCallbackContext(String action, int what, Object obj);
}
