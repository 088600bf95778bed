package org.brivirel.bridge;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A feature whose actions keep answering through the callback a page registered. */
public abstract class CallbackHybridFeature extends FeatureExtension implements ActionCallbackHolder {

    private final Map<String, ActionCallbackContext> callbacks = new ConcurrentHashMap<>();

    /** Whether a callback of request goes with its page host: so when the request has one. */
    protected static boolean isAutoRemove(ActionRequest request) {
        return request != null && request.hybridManager() != null;
    }

    @Override
    public void putCallbackContext(ActionCallbackContext callback) {
        ActionCallbackContext old = callbacks.put(callback.getAction(), callback);
        if (old != null && old != callback) {
            old.onDestroy();
        }
        callback.onCreate();
        final HybridManager host = callback.getRequest() == null ? null : callback.getRequest().hybridManager();
        if (callback.isAutoRemove() && host != null) {
            final String action = callback.getAction();
            host.register(new HostLifecycleListener() {
                @Override
                public void onHostDestroy() {
                    if (callbacks.get(action) == callback) {
                        CallbackHybridFeature.this.removeCallbackContext(action);
                    }
                }
            });
        }
    }

    @Override
    public void removeCallbackContext(String action) {
        ActionCallbackContext callback = callbacks.remove(action);
        if (callback != null) {
            callback.onDestroy();
        }
    }

    @Override
    public void runCallbackContext(String action, int what, Object data) {
        ActionCallbackContext callback = callbacks.get(action);
        if (callback != null) {
            callback.callback(what, data);
        }
    }

    @Override
    public void removeAllCallbackContexts() {
        for (String action : callbacks.keySet()) {
            removeCallbackContext(action);
        }
    }
}
