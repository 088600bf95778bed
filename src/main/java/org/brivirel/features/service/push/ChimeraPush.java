package org.brivirel.features.service.push;

import android.util.Log;

import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response2;
import org.brivirel.webviewapp.bridge.WebFeatureExtension;

/**
 * The service.push feature of a web-view app. The platform has no push service for web-view apps:
 * getPushProvider answers an empty provider, and subscribing, unsubscribing and listening answer
 * that the feature is not supported.
 */
public class ChimeraPush extends WebFeatureExtension {
    private static final String TAG = "ChimeraPush";
    private static final String FEATURE_NAME = "service.push";
    private static final String ACTION_GET_PROVIDER = "getPushProvider";
    private static final String ACTION_SUBSCRIBE = "subscribePush";
    private static final String ACTION_UNSUBSCRIBE = "unsubscribePush";
    private static final String ACTION_ON = "onPush";
    private static final String ACTION_OFF = "offPush";

    @Override
    public String getFeatureName() {
        return FEATURE_NAME;
    }

    @Override
    protected Response2 invokeInner(Request2 request) throws Exception {
        String action = request.getAction();
        if (ACTION_GET_PROVIDER.equals(action)) {
            return new Response2("");
        } else if (ACTION_SUBSCRIBE.equals(action) || ACTION_UNSUBSCRIBE.equals(action)
                || ACTION_ON.equals(action) || ACTION_OFF.equals(action)) {
            Log.w(TAG, "no push service for " + action);
            return new Response2(Response2.CODE_NOT_SUPPORTED_FEATURE, "push service not available");
        }
        return Response2.NO_ACTION;
    }
}
