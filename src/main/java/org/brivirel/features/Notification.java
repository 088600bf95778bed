package org.brivirel.features;

import org.brivirel.bridge.FeatureExtension;
import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response2;

/**
 * The notification feature's base: a request goes to handleRequest, which the platform's
 * notification feature overrides for the actions it shows; any other action goes down the
 * extension's own hooks, which answer that there is no such action.
 */
public class Notification extends FeatureExtension {

    @Override
    protected Response2 invokeInner(Request2 request) throws Exception {
        return handleRequest(request);
    }

    protected Response2 handleRequest(Request2 request) throws Exception {
        return super.invokeInner(request);
    }
}
