package org.brivirel.card.sdk.utils;

import android.content.Context;

import org.brivirel.card.api.CardService;

/**
 * Loads the engine's CardService implementation from the platform package's code, once until
 * unload.
 */
public class CardServiceLoader {
    private static final String TAG = "CardServiceLoader";
    private static final String SERVICE_CLASS = "org.brivirel.card.support.impl.CardServiceImpl";

    private static CardService cardService;

    public static synchronized CardService load(Context context) {
        if (cardService != null) {
            return cardService;
        }
        Context platformContext = ContextUtils.getPlatformContext(context);
        if (platformContext == null) {
            CardLogger.e(TAG, "load: platform context is null");
            return null;
        }
        try {
            Class<?> serviceClass = platformContext.getClassLoader().loadClass(SERVICE_CLASS);
            cardService = (CardService) serviceClass.getConstructor().newInstance();
        } catch (Exception | LinkageError e) {
            CardLogger.e(TAG, "load: fail to create " + SERVICE_CLASS, e);
        }
        return cardService;
    }

    public static synchronized void unload() {
        cardService = null;
    }
}
