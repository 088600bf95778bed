/*
 * Exposes one lazily created, process-wide instance of this ThemeIconManager subclass, which also
 * implements ThemeIconApi.
 */
package com.vivo.framework.themeicon;

import com.vivo.hybrid.privately.ui.ThemeIconApi;

public class ThemeIconManager extends vivo.app.themeicon.ThemeIconManager implements ThemeIconApi {

    /**
     * Holder idiom: class initialisation builds INSTANCE once, on the first getInstance call, with
     * no explicit locking.
     */
    private static final class InstanceHolder {
        static final ThemeIconManager INSTANCE = new ThemeIconManager();
    }

    public static ThemeIconManager getInstance() {
        return InstanceHolder.INSTANCE;
    }
}
