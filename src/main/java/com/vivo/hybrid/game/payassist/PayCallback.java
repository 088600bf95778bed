/*
 * Receives a payment result as a JSON string.
 */
package com.vivo.hybrid.game.payassist;

public interface PayCallback {
    void payCallback(String result);
}
