/*
 * Callbacks a web component uses from its host: registering lifecycle listeners (attach and detach
 * default to add and remove), resolving cache and resource URIs for a resource path, and creating
 * a temporary file in the app's cache.
 */
package org.brivirel.webviewapp.bridge;

import android.net.Uri;

import org.brivirel.component.lifecycle.ComponentHostCallbacks;

import java.io.File;
import java.io.IOException;

public interface WebBridgeListener {
    void addComponentListener(ComponentHostCallbacks callbacks);
    void removeComponentListener(ComponentHostCallbacks callbacks);

    /** A component comes onto the page: it follows the activity lifecycle until it is detached. */
    default void onComponentAttached(ComponentHostCallbacks component) {
        addComponentListener(component);
    }

    default void onComponentDetached(ComponentHostCallbacks component) {
        removeComponentListener(component);
    }
    Uri getCacheUri(String resourcePath);
    Uri getResourceUri(String resourcePath);
    File createFileOnCache(String prefix, String suffix) throws IOException;
}
