package org.brivirel.cache;

import android.content.Context;
import android.net.Uri;

/** CacheEntry under the name the shortcut providers use. */
public class AppCache extends CacheEntry {

    public AppCache(Context context, String pkg) {
        super(context, pkg);
    }

    public Uri getIcon() {
        return readIconUri();
    }
}
