/*
 * Receives the reply to a request as one string; RequestSender.send takes one of these.
 */
package com.vivo.hybrid.game.utils.callback;

public interface ResponseCallback {
    void onResponse(String response);
}
