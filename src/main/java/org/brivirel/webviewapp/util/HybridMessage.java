package org.brivirel.webviewapp.util;

import org.brivirel.bridge.Callback2;
import org.brivirel.bridge.ExtensionManager;
import org.brivirel.bridge.Response2;

/**
 * Calls a feature of the runtime from native code, as a script would, and hands the answer to a
 * callback: a synchronous answer at once, an asynchronous one when the feature gives it.
 */
public class HybridMessage {

    public static void invoke(ExtensionManager extensionManager, String feature, String action,
                              String rawParams, String callbackId, int instanceId, Callback2 callback) {
        if (extensionManager == null) {
            return;
        }
        Response2 response = extensionManager.invoke(feature, action, rawParams, callbackId, instanceId, callback);
        if (response != null && callback != null) {
            callback.callback(response);
        }
    }
}
