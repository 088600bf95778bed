package org.brivirel.features;

import org.brivirel.bridge.CallbackHybridFeature;
import org.brivirel.bridge.Request;
import org.brivirel.bridge.Response;
import org.json.JSONException;

/**
 * The system.sms feature: readSafely reads the verification message sent to the app; the
 * platform's subclass reads it and may add subscriptions.
 */
public abstract class ShortMessage extends CallbackHybridFeature {

    public static final String FEATURE_NAME = "system.sms";

    @Override
    public String featureName() {
        return FEATURE_NAME;
    }

    @Override
    protected Response invokeRequest(Request request) throws Exception {
        if ("readSafely".equals(request.action())) {
            readSafely(request);
            return null;
        }
        return super.invokeRequest(request);
    }

    /** readSafely: the answer goes to the request's callback. */
    protected abstract void readSafely(Request request) throws JSONException;
}
