package org.brivirel.cache;

import android.content.Context;

/** The package cache under the name the platform helpers use. */
public class CacheManager extends CacheStorage {

    protected CacheManager(Context context) {
        super(context);
    }

    public static CacheManager getInstance(Context context) {
        return storage(context);
    }
}
