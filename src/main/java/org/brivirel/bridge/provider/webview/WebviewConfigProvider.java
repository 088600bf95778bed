package org.brivirel.bridge.provider.webview;

public interface WebviewConfigProvider extends org.brivirel.bridge.provider.a.WebviewTrafficWarningProvider {
    java.util.List<org.brivirel.bridge.provider.webview.PermissionRule> getPermissionList();

    java.util.List<org.brivirel.bridge.provider.webview.SecureEntry> getExtensionList();

    java.util.List<org.brivirel.bridge.provider.webview.FeatureRule> getFeatureList();

    boolean isSdkSupported();

    java.util.List<org.brivirel.bridge.provider.webview.permission.PermissionGroup> getExtendedFeatureList();

    java.util.List<org.brivirel.bridge.provider.webview.permission.FeatureAction> getFeatureActions();

    java.util.List<org.brivirel.bridge.provider.webview.permission.PermissionItem> getPermissionItems();

    java.util.List<String> getMethodNames();
}
