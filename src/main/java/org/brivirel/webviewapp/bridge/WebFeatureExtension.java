package org.brivirel.webviewapp.bridge;

import org.brivirel.bridge.FeatureExtension;

/**
 * A feature of the web-view runtime: called and answered as every FeatureExtension is. A feature
 * may give its name as name() too.
 */
public abstract class WebFeatureExtension extends FeatureExtension {

    /** The feature's name, null when it gives its name the FeatureExtension way. */
    public String name() {
        return null;
    }

    @Override
    public String getFeatureName() {
        String name = name();
        return name != null ? name : super.getFeatureName();
    }
}
