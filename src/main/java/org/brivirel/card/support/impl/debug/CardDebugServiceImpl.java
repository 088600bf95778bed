package org.brivirel.card.support.impl.debug;

import android.content.Context;

import org.brivirel.card.api.debug.CardDebugService;

/**
 * The card debug service of the platform's context.
 */
public class CardDebugServiceImpl extends CardDebugService {
    private final Context context;

    public CardDebugServiceImpl(Context context) {
        this.context = context;
    }
}
