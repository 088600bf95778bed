package org.brivirel.card.api;

/** Receives the messages a card's script sends to its host: a code and its data. */
public interface CardMessageCallback {
    void onMessage(int code, String data);
}
