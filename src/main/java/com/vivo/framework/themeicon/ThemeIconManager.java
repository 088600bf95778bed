package com.vivo.framework.themeicon;

import com.vivo.hybrid.privately.ui.ThemeIconApi;

import vivo.app.themeicon.SystemColorListener;

public class ThemeIconManager implements ThemeIconApi {

    /**
     * Class initialization of this holder builds the single instance once, on first use, without
     * locking.
     */
    private static final class InstanceHolder {
        static final ThemeIconManager INSTANCE = new ThemeIconManager();
    }

    public static ThemeIconManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    // The colour members below stand in for the vendor theme service, which does not run here:
    // they answer "no system colour" (-1, as the callers' caches start) and take no listener.
    public int getSystemColorMode() {
        return -1;
    }

    public int getSystemPrimaryColor() {
        return -1;
    }

    public int getSystemSecondaryColor() {
        return -1;
    }

    public boolean registerSystemColorChangeListener(SystemColorListener listener) {
        return false;
    }
}
