package org.brivirel.features.ad;

import org.brivirel.bridge.FeatureExtension;
import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response2;

/**
 * The base of the ad features (service.ad.*): a request goes to handleRequest, which a feature
 * overrides, or else down the extension's own hooks.
 */
public abstract class BaseAd extends FeatureExtension {

    @Override
    protected Response2 invokeInner(Request2 request) throws Exception {
        return handleRequest(request);
    }

    /** Answers the request's action; by default the extension's hooks do. */
    protected Response2 handleRequest(Request2 request) throws Exception {
        return super.invokeInner(request);
    }

    /** True for a feature built into the platform rather than brought by an app. */
    public boolean isBuiltIn() {
        return d_();
    }

    public boolean d_() {
        return false;
    }
}
