package org.brivirel.vcard.bridge;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * A feature with subscriptions: one CallbackContext per action at a time.
 */
public abstract class CallbackHybridFeature extends FeatureExtension implements ResultCallback {
    private final Map<String, CallbackContext> callbackContexts = new ConcurrentHashMap<>();

    /**
     * Starts the context; one running for the same action is stopped first.
     */
    protected void addCallback(CallbackContext context) {
        CallbackContext previous = callbackContexts.put(context.getAction(), context);
        if (previous != null) {
            previous.onStop();
        }
        context.onStart();
    }

    protected void stopAddedCallback(String action) {
        CallbackContext context = callbackContexts.remove(action);
        if (context != null) {
            context.onStop();
        }
    }

    /**
     * Stops the subscriptions; leaving a page keeps the reserved ones.
     */
    @Override
    public void release(boolean destroy) {
        for (CallbackContext context : callbackContexts.values()) {
            if (destroy || !context.isReserved()) {
                stopAddedCallback(context.getAction());
            }
        }
    }

    /**
     * A card keeps a subscription across its pages by passing reserved: true.
     */
    protected static boolean isReserved(RequestContext request) {
        JSONObject params = request.getJsonParams();
        return params != null && params.optBoolean("reserved", false);
    }
}
