package com.vivo.hybrid.main.i;

import android.content.Context;

import com.vivo.hybrid.main.adapter.CardDownloader;

/**
 * The host's card package fetcher under the short name the card service builds by reflection as
 * "card_provider".
 */
public class c extends CardDownloader {

    public c(Context context) {
        super(context);
    }
}
