package com.vivo.hybrid.game.runtime.hapjs.bridge;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A feature with subscriptions: one CallbackContext per action at a time. Putting one for an
 * action destroys the one before it; dispose destroys them all.
 */
public abstract class CallbackHybridFeature extends AbstractHybridFeature
        implements CallbackContextHolder {
    private final Map<String, CallbackContext> mCallbackContexts = new ConcurrentHashMap<>();

    @Override
    public void putCallbackContext(CallbackContext callbackContext) {
        CallbackContext previous =
                mCallbackContexts.put(callbackContext.getAction(), callbackContext);
        if (previous != null) {
            previous.onDestroy();
        }
        callbackContext.onCreate();
    }

    @Override
    public void removeCallbackContext(String action) {
        CallbackContext callbackContext = mCallbackContexts.remove(action);
        if (callbackContext != null) {
            callbackContext.onDestroy();
        }
    }

    @Override
    public boolean runCallbackContext(String action, int what, Object obj) {
        CallbackContext callbackContext = mCallbackContexts.get(action);
        if (callbackContext != null) {
            callbackContext.callback(what, obj);
        }
        return callbackContext != null;
    }

    public CallbackContext getCallbackContext(String action) {
        return mCallbackContexts.get(action);
    }

    @Override
    public void dispose() {
        for (String action : mCallbackContexts.keySet()) {
            removeCallbackContext(action);
        }
    }
}
