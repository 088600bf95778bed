package org.brivirel.cache;

import android.content.Context;

/** The one package cache of the process; every other name of it returns this instance. */
public class d extends CacheManager {

    d(Context context) {
        super(context);
    }

    public static d a(Context context) {
        return storage(context);
    }
}
