package org.brivirel.bridge.provider.webview.permission;

/** A web-page action and the feature method that serves it (as "scan" by system.barcode's scan). */
public class FeatureAction {
    private final String action;
    private final String feature;
    private final String method;

    public FeatureAction(String action, String feature, String method) {
        this.action = action;
        this.feature = feature;
        this.method = method;
    }

    public String getAction() {
        return action;
    }

    public String getFeature() {
        return feature;
    }

    public String getMethod() {
        return method;
    }
}
