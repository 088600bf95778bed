package org.brivirel.bridge.provider.webview.permission;

/** One feature method a web page may call: the feature's name and the method ("*" for all). */
public class PermissionItem {
    private final String feature;
    private final String method;

    public PermissionItem(String feature, String method) {
        this.feature = feature;
        this.method = method;
    }

    public String getFeature() {
        return feature;
    }

    public String getMethod() {
        return method;
    }
}
