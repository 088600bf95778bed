/*
 * Forwards every ThemeIconApi call to ThemeIconManager.getInstance() and turns any Throwable from
 * it into a logged warning plus a fallback result, so callers never see an exception from the
 * framework. On failure, the color wheel, color mode and fillet methods and their listener methods
 * return the interface defaults through ThemeIconApi.super. The icon color getters return the
 * private constants below, which hold the same -1 and false values, and the icon listener methods
 * return false directly. The manager is fetched again on every call, and the enum keeps no state
 * of its own.
 */
package com.vivo.hybrid.privately.ui;

import com.vivo.framework.themeicon.ThemeIconManager;
import com.vivo.logging.LogUtils;

import vivo.app.themeicon.IconColorListener;
import vivo.app.themeicon.SystemColorWheelListener;
import vivo.app.themeicon.SystemFilletListener;

/**
 * An enum with a single constant, so the JVM creates exactly one instance, and
 * ThemeIconApi.instance refers to it.
 */
enum ThemeIconSingleton implements ThemeIconApi {
    // singleton instance
    INSTANCE;

    /**
     * Calls into the system framework may fail; each method then falls back to a default value.
     */
    private static final String TAG = "ThemeIconManagerImpl";
    /**
     * Fallbacks for the icon color getters; each -1 equals the interface default, so callers see
     * the same value whichever fallback path is taken.
     */
    private static final int EXCEPTION_COLOR_MODE = -1;
    private static final int EXCEPTION_BACK_COLOR = -1;
    private static final int EXCEPTION_FORE_COLOR = -1;
    private static final int EXCEPTION_MAIN_COLOR = -1;
    /**
     * Boolean fallbacks for the brightness and mono style getters, equal to the interface
     * defaults.
     */
    private static final boolean EXCEPTION_BACK_COLOR_BRIGHT = false;
    private static final boolean EXCEPTION_MONO_STYLE = false;

    @Override
    public int[] getSystemColorWheelIntArray() {
        // Throwable rather than Exception is caught, so a linkage Error raised when the framework
        // class or method is missing on the device also ends in the fallback.
        try {
            return ThemeIconManager.getInstance().getSystemColorWheelIntArray();
        } catch (Throwable e) {
            // The message is empty; the warning's detail comes only from the attached Throwable.
            LogUtils.logWarning(TAG, "", e);
            // ThemeIconApi.super runs the interface's default body, here the fifteen-zero array,
            // instead of recursing into this override.
            return ThemeIconApi.super.getSystemColorWheelIntArray();
        }
    }

    @Override
    public boolean isEnableSystemColorMode() {
        try {
            return ThemeIconManager.getInstance().isEnableSystemColorMode();
        } catch (Throwable e) {
            LogUtils.logWarning(TAG, "", e);
            return ThemeIconApi.super.isEnableSystemColorMode();
        }
    }

    @Override
    public int getSystemFilletLevel() {
        try {
            return ThemeIconManager.getInstance().getSystemFilletLevel();
        } catch (Throwable e) {
            LogUtils.logWarning(TAG, "", e);
            return ThemeIconApi.super.getSystemFilletLevel();
        }
    }

    @Override
    public int getSystemFillet() {
        try {
            return ThemeIconManager.getInstance().getSystemFillet();
        } catch (Throwable e) {
            LogUtils.logWarning(TAG, "", e);
            return ThemeIconApi.super.getSystemFillet();
        }
    }

    @Override
    public boolean registerSystemFilletChangeListener(SystemFilletListener listener) {
        try {
            // The manager's boolean is passed through unchanged; on a throw the caller gets false,
            // the same answer as "not registered".
            return ThemeIconManager.getInstance().registerSystemFilletChangeListener(listener);
        } catch (Throwable e) {
            LogUtils.logWarning(TAG, "", e);
            return ThemeIconApi.super.registerSystemFilletChangeListener(listener);
        }
    }

    @Override
    public boolean unregisterSystemFilletChangeListener(SystemFilletListener listener) {
        try {
            return ThemeIconManager.getInstance().unregisterSystemFilletChangeListener(listener);
        } catch (Throwable e) {
            LogUtils.logWarning(TAG, "", e);
            return ThemeIconApi.super.unregisterSystemFilletChangeListener(listener);
        }
    }

    @Override
    public boolean registerSystemColorWheelChangeListener(SystemColorWheelListener colorlistener) {
        try {
            return ThemeIconManager.getInstance().registerSystemColorWheelChangeListener(colorlistener);
        } catch (Throwable e) {
            LogUtils.logWarning(TAG, "", e);
            return ThemeIconApi.super.registerSystemColorWheelChangeListener(colorlistener);
        }
    }

    @Override
    public boolean unregisterSystemColorWheelChangeListener(SystemColorWheelListener colorlistener) {
        try {
            return ThemeIconManager.getInstance().unregisterSystemColorWheelChangeListener(colorlistener);
        } catch (Throwable e) {
            LogUtils.logWarning(TAG, "", e);
            return ThemeIconApi.super.unregisterSystemColorWheelChangeListener(colorlistener);
        }
    }

    @Override
    public int getIconColorMode() {
        try {
            return ThemeIconManager.getInstance().getIconColorMode();
        } catch (Throwable e) {
            LogUtils.logWarning(TAG, "", e);
            return EXCEPTION_COLOR_MODE;
        }
    }

    @Override
    public int getIconBackColor() {
        try {
            return ThemeIconManager.getInstance().getIconBackColor();
        } catch (Throwable e) {
            LogUtils.logWarning(TAG, "", e);
            return EXCEPTION_BACK_COLOR;
        }
    }

    @Override
    public int getIconForeColor() {
        try {
            return ThemeIconManager.getInstance().getIconForeColor();
        } catch (Throwable e) {
            LogUtils.logWarning(TAG, "", e);
            return EXCEPTION_FORE_COLOR;
        }
    }

    @Override
    public int getIconMainColor() {
        try {
            return ThemeIconManager.getInstance().getIconMainColor();
        } catch (Throwable e) {
            LogUtils.logWarning(TAG, "", e);
            return EXCEPTION_MAIN_COLOR;
        }
    }

    @Override
    public boolean getIconIsBackColorBright() {
        try {
            return ThemeIconManager.getInstance().getIconIsBackColorBright();
        } catch (Throwable e) {
            LogUtils.logWarning(TAG, "", e);
            return EXCEPTION_BACK_COLOR_BRIGHT;
        }
    }

    @Override
    public boolean getIconIsMonoStyle() {
        try {
            return ThemeIconManager.getInstance().getIconIsMonoStyle();
        } catch (Throwable e) {
            LogUtils.logWarning(TAG, "", e);
            return EXCEPTION_MONO_STYLE;
        }
    }

    @Override
    public boolean registerIconColorChangeListener(IconColorListener listener) {
        try {
            // The icon listener pair returns a literal false on failure, the same value as the
            // interface default.
            return ThemeIconManager.getInstance().registerIconColorChangeListener(listener);
        } catch (Throwable e) {
            LogUtils.logWarning(TAG, "", e);
            return false;
        }
    }

    @Override
    public boolean unregisterIconColorChangeListener(IconColorListener listener) {
        try {
            return ThemeIconManager.getInstance().unregisterIconColorChangeListener(listener);
        } catch (Throwable e) {
            LogUtils.logWarning(TAG, "", e);
            return false;
        }
    }
}
