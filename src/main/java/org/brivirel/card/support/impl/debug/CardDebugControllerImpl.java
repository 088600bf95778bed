package org.brivirel.card.support.impl.debug;

import android.content.Context;

/**
 * The card debug controller of the platform's context.
 */
public class CardDebugControllerImpl {
    private final Context context;

    public CardDebugControllerImpl(Context context) {
        this.context = context;
    }
}
