package org.brivirel.webviewfeature.webad;

import org.brivirel.bridge.FeatureExtension;
import org.brivirel.bridge.ActionResponse;

/**
 * The service.ad feature of web apps: the platform's subclass creates the ad instances and answers
 * getProvider with getProvider().
 */
public abstract class Ad extends FeatureExtension {

    public static final String FEATURE_NAME = "service.ad";

    @Override
    public String featureName() {
        return FEATURE_NAME;
    }

    /** The ad provider this platform's ads come from. */
    protected abstract ActionResponse getProvider();
}
