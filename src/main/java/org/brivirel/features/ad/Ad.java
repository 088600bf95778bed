package org.brivirel.features.ad;

import org.brivirel.bridge.Request;
import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response;
import org.brivirel.bridge.Response2;

/**
 * The service.ad feature: creates the app's ad instances and answers the ad actions. A request
 * reaches invokeInner(Request), which the platform's subclass overrides; getProvider answers with
 * getProvider() and preloadAd loads through preloadAd(request).
 */
public abstract class Ad extends BaseAd {

    public static final String FEATURE_NAME = "service.ad";

    @Override
    public String featureName() {
        return FEATURE_NAME;
    }

    @Override
    protected Response2 invokeInner(Request2 request) throws Exception {
        if (request instanceof Request) {
            return invokeInner((Request) request);
        }
        return super.invokeInner(request);
    }

    /** Answers the request's action; without an override, there is no such action. */
    protected Response invokeInner(Request request) throws Exception {
        return invokeRequest(request);
    }

    /** The ad provider this platform's ads come from. */
    protected abstract Response getProvider();

    /** Preloads the ad the request names; the result goes to the request's callback. */
    protected abstract void preloadAd(Request request);
}
