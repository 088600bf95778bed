package org.brivirel.bridge;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A feature whose actions keep answering through the callback a page registered. */
public abstract class CallbackHybridFeature extends FeatureExtension implements ActionCallbackHolder {

    private final Map<String, ActionCallbackContext> callbacks = new ConcurrentHashMap<>();

    /** Whether a callback of request goes with its page host: so when the request has one. */
    protected static boolean d(ActionRequest request) {
        return request != null && request.hybridManager() != null;
    }

    @Override
    public void a(ActionCallbackContext callback) {
        ActionCallbackContext old = callbacks.put(callback.c(), callback);
        if (old != null && old != callback) {
            old.b();
        }
        callback.a();
        final HybridManager host = callback.e() == null ? null : callback.e().hybridManager();
        if (callback.d() && host != null) {
            final String action = callback.c();
            host.register(new HostLifecycleListener() {
                @Override
                public void onHostDestroy() {
                    if (callbacks.get(action) == callback) {
                        CallbackHybridFeature.this.a(action);
                    }
                }
            });
        }
    }

    @Override
    public void a(String action) {
        ActionCallbackContext callback = callbacks.remove(action);
        if (callback != null) {
            callback.b();
        }
    }

    @Override
    public void a(String action, int what, Object data) {
        ActionCallbackContext callback = callbacks.get(action);
        if (callback != null) {
            callback.a(what, data);
        }
    }

    @Override
    public void b() {
        for (String action : callbacks.keySet()) {
            a(action);
        }
    }
}
