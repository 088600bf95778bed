// Stand-in for com.vivo.ic.webkit.CookieSyncManager of the vendor web view SDK: a sync writes the
// system cookie store.
package com.vivo.ic.webkit;

public class CookieSyncManager {

    private static final CookieSyncManager sInstance = new CookieSyncManager();

    public static CookieSyncManager createInstance(android.content.Context context) {
        return sInstance;
    }

    public static CookieSyncManager getInstance() {
        return sInstance;
    }

    public void sync() {
        android.webkit.CookieManager.getInstance().flush();
    }
}
