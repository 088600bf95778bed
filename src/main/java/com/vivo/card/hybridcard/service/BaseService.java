/*
 * Shared base for the card services, holding the Context that each subclass's constructor passes
 * up.
 */
package com.vivo.card.hybridcard.service;

import android.content.Context;

public abstract class BaseService {

    protected Context context;

    protected BaseService(Context context) {
        this.context = context;
    }
}
