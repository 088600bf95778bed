package org.brivirel.vcard.render.jsruntime.multiprocess;

import android.net.Uri;

/**
 * A card runtime in the script engine's process (V8ServiceThread on J2V8, QuickJsServiceThread on
 * QuickJS) as CardV8Service drives it: every call only queues the work on the runtime's thread.
 */
public interface ServiceCallback {
    void changeStatus(boolean block);

    void postVoidScript(String script);

    void postScript(String script);

    void postVoidFunction(String function, String params);

    void postFunction(int functionId, String params);

    boolean postBooleanScript(boolean flag, String script);

    void scheduleShutdown(long delayMillis);

    void createPageByUri(String params, Uri uri);

    default void createPage(String params, Uri uri) {
        createPageByUri(params, uri);
    }

    default void executeVoidJavaScript(String script) {
        postVoidScript(script);
    }

    default void executeJavaScript(String script) {
        postScript(script);
    }

    default void executeV8Function(String function, String params) {
        postVoidFunction(function, params);
    }

    default void executeFunction(int functionId, String params) {
        postFunction(functionId, params);
    }

    default boolean executeBooleanScript(boolean flag, String script) {
        return postBooleanScript(flag, script);
    }

    default void shutDown(long delayMillis) {
        scheduleShutdown(delayMillis);
    }

    /** Told when a runtime's thread has shut down. */
    interface Listener {
        void onShutdown(String instanceId);
    }
}
