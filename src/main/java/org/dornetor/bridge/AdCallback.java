package org.dornetor.bridge;

/** Receives the result of an ad action (load, show, hide) to hand back to the script. */
public interface AdCallback {

    void callback(ApiResult result);

    /** The same answer under the name the presenters use. */
    default void onResult(ApiResult result) {
        callback(result);
    }
}
