/*
 * Receives a feature's result code, such as SUCCESS or ERR_EXECUTE, and its message.
 */
package com.vivo.hybrid.game.bridge;

public interface HybridGameFeatureCallback {
    void callback(int resultCode, String resultMsg);
}
