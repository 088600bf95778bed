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

    /** The executor the request's action runs on; null runs it on the caller's thread. */
    public org.brivirel.common.executors.ExtensionHandler getExtensionHandler(
            org.brivirel.bridge.Request2 request) {
        return null;
    }

    /** Called when the page the feature serves is hidden (true) or shown again (false). */
    public void onPageChanged(boolean hide) {
    }

    /** Called when the feature is dropped; forExitApp when the whole app exits. */
    public void dispose(boolean forExitApp) {
    }
}
