package org.brivirel.features.service.exchange.common;

import android.content.Context;
import android.net.Uri;

/**
 * Where the exchange data of the platform's apps is kept: the app data of its provider, under the
 * platform's own authority.
 */
public class ExchangeUris {

    public static Uri getAppUri(Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".exchange/app");
    }
}
