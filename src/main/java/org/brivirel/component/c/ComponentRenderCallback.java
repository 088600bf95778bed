package org.brivirel.component.c;

import java.util.Map;

import org.brivirel.component.Component;

/**
 * The render side's callback a component reports through: its JS events, and the URLs its web
 * content wants to open.
 */
public interface ComponentRenderCallback {
    /** An event of the component (ref) of the page reaches the app's script. */
    void onJsEventCallback(int pageId, int ref, String eventName, Component component, Map<String, Object> params,
            Map<String, Object> attributes);

    /** Calls the script's callback (callbackId) of the page with params. */
    void onJsMethodCallback(int pageId, String callbackId, Object... params);

    /** Returns true when the app handles the URL itself; the web content then does not load it. */
    boolean shouldOverrideUrlLoading(String url, String sourceH5, int pageId);

    /** Opens the URL as the app's router does. */
    void openUrl(String url);
}
