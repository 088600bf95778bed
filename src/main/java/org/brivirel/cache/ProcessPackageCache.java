package org.brivirel.cache;

import android.content.Context;

/** The one package cache of the process; every other name of it returns this instance. */
public class ProcessPackageCache extends CacheManager {

    ProcessPackageCache(Context context) {
        super(context);
    }

    public static ProcessPackageCache getInstance(Context context) {
        return storage(context);
    }
}
