package org.brivirel.cache;

import android.content.Context;

/** The package cache under the name the account features use. */
public class CacheStorage extends CacheManager2 {

    protected CacheStorage(Context context) {
        super(context);
    }

    public static CacheStorage getInstance(Context context) {
        return storage(context);
    }

    public String getPackageSign(String pkg) {
        return readSignature(pkg);
    }
}
