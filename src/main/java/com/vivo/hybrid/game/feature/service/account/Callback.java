/*
 * Receives one OAuth outcome as a string, either JSON on success or an error text.
 */
package com.vivo.hybrid.game.feature.service.account;

public interface Callback {
    void onOauthCallback(String json);
}
