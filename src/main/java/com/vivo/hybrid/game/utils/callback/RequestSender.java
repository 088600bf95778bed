/*
 * Declares a sender that takes three strings and answers later through a ResponseCallback.
 */
package com.vivo.hybrid.game.utils.callback;

public interface RequestSender {
    void send(String first, String second, String third, ResponseCallback responseCallback);
}
