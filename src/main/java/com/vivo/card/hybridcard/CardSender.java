package com.vivo.card.hybridcard;

import android.content.Context;

/** Sends a card message to the platform's CardService; the result comes to the callback. */
public class CardSender {

    public static void send(Context context, CardMessage message, CardCallback callback) {
        HybridCardManager.getInstance(context).send(message, callback);
    }
}
