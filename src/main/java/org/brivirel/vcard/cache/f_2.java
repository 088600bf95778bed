package org.brivirel.vcard.cache;

import android.content.Context;

/**
 * CacheManager2 under its short name, as the platform's card provider and service card grid call
 * it: a(context) is the manager, a(card id) the card's cache, d(card id) its signature.
 */
public class f_2 {
    private final CacheManager2 cacheManager;

    private f_2(CacheManager2 cacheManager) {
        this.cacheManager = cacheManager;
    }

    public static f_2 a(Context context) {
        return new f_2(CacheManager2.getInstance(context));
    }

    public AppInfoStore a(String cardId) {
        return cacheManager.getCache(cardId);
    }

    public String d(String cardId) {
        return cacheManager.getSignature(cardId);
    }
}
