/*
 * Keeps at most one callback context per action string in a concurrent map, with an extra lock so
 * that each map change and its lifecycle call (onCreate when added, onDestroy when removed) happen
 * together. Registering an action that already has a context destroys and drops the old one before
 * the new one is created. runCallbackContext reads under the lock but calls the context outside
 * it, and dispose destroys and clears every remaining context.
 */
package com.vivo.hybrid.game.feature.privately;

import com.vivo.hybrid.game.runtime.hapjs.bridge.CallbackContext;
import com.vivo.hybrid.game.runtime.hapjs.bridge.CallbackContextHolder;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class GameCallbackHybridPrivateFeature extends GamePrivateFeature implements CallbackContextHolder {

    private Map<String, CallbackContext> mCallbackContexts = new ConcurrentHashMap<>();
    private final Object mCallbackLock = new Object();

    @Override
    public void putCallbackContext(CallbackContext context) {
        // The context must be non-null, and its action must be non-null because ConcurrentHashMap
        // rejects null keys.
        String action = context.getAction();
        // Runs as its own locked step before the put, so an older context for the same action gets
        // onDestroy before the new one gets onCreate.
        removeCallbackContext(action);
        synchronized (this.mCallbackLock) {
            this.mCallbackContexts.put(action, context);
            context.onCreate();
        }
    }

    @Override
    public void removeCallbackContext(String action) {
        synchronized (this.mCallbackLock) {
            CallbackContext callbackContext = this.mCallbackContexts.remove(action);
            if (callbackContext != null) {
                callbackContext.onDestroy();
            }
        }
    }

    @Override
    public boolean runCallbackContext(String action, int code, Object data) {
        CallbackContext callbackContext;
        synchronized (this.mCallbackLock) {
            callbackContext = this.mCallbackContexts.get(action);
        }
        if (callbackContext != null) {
            callbackContext.callback(code, data);
        }
        return callbackContext != null;
    }

    @Override
    public void dispose() {
        // Each remaining context gets onDestroy and is removed through the iterator, leaving the
        // map empty.
        synchronized (this.mCallbackLock) {
            if (!this.mCallbackContexts.isEmpty()) {
                Iterator<Map.Entry<String, CallbackContext>> iterator = this.mCallbackContexts.entrySet().iterator();
                while (iterator.hasNext()) {
                    CallbackContext callbackContext = iterator.next().getValue();
                    if (callbackContext != null) {
                        callbackContext.onDestroy();
                    }
                    iterator.remove();
                }
            }
        }
    }
}
