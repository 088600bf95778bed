package org.brivirel.bridge.provider.a;

/**
 * The webview setting provider ("WebviewSettingProvider") as the platform's runtime asks it:
 * shouldPauseWebViews(pkg) is true when the app pkg's webviews are to be paused because of a
 * traffic warning.
 */
public interface WebviewTrafficWarningProvider {
    boolean shouldShowTrafficWarning(String packageName);

    default boolean shouldPauseWebViews(String packageName) {
        return shouldShowTrafficWarning(packageName);
    }
}
