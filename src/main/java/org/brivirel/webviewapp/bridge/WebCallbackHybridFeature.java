package org.brivirel.webviewapp.bridge;

import org.brivirel.bridge.CallbackContext;
import org.brivirel.bridge.MessageTask;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A web-view feature whose actions keep answering through callback contexts, one an action (a
 * listener, a location request): a new one takes the place of the action's earlier one.
 */
public abstract class WebCallbackHybridFeature extends WebFeatureExtension implements MessageTask {

    private final Map<String, CallbackContext> callbackContexts = new ConcurrentHashMap<>();

    @Override
    public void putCallbackContext(CallbackContext callbackContext) {
        CallbackContext old = callbackContexts.put(callbackContext.getAction(), callbackContext);
        if (old != null && old != callbackContext) {
            old.onDestroy();
        }
        callbackContext.onCreate();
    }

    @Override
    public void removeCallbackContext(String action) {
        CallbackContext callbackContext = callbackContexts.remove(action);
        if (callbackContext != null) {
            callbackContext.onDestroy();
        }
    }

    @Override
    public void runCallbackContext(String action, int what, Object result) {
        CallbackContext callbackContext = callbackContexts.get(action);
        if (callbackContext != null) {
            callbackContext.callback(what, result);
        }
    }

    public void callback(String action, int what, Object result) {
        runCallbackContext(action, what, result);
    }

    public void registerCallback(CallbackContext callbackContext) {
        putCallbackContext(callbackContext);
    }

    public void finishLocation(String action) {
        removeCallbackContext(action);
    }

    public void notifyLocation(String action, int what, Object result) {
        runCallbackContext(action, what, result);
    }

    /** Drops the callbacks but the reserved ones; all of them when the app exits. */
    @Override
    public void dispose(boolean forExitApp) {
        super.dispose(forExitApp);
        Iterator<Map.Entry<String, CallbackContext>> iterator =
                callbackContexts.entrySet().iterator();
        while (iterator.hasNext()) {
            CallbackContext callbackContext = iterator.next().getValue();
            if (forExitApp || !callbackContext.isReserved()) {
                iterator.remove();
                callbackContext.onDestroy();
            }
        }
    }
}
