package org.brivirel.card.api;

import android.view.View;

/** A card the engine created for a host: its view, messages both ways, fold state and end. */
public interface Card {
    View getView();

    void destroy();

    void setMessageCallback(CardMessageCallback callback);

    void sendMessage(int code, String data);

    void fold(boolean folded);
}
