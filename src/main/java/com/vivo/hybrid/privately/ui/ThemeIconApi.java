/*
 * Declares the theme icon queries and listener registrations with default bodies that report
 * "unavailable" by returning a zero-filled array, false or -1. The shared instance field is the
 * enum constant ThemeIconSingleton.INSTANCE. That constant overrides every method to ask the
 * system framework, and falls back to these bodies, or to constants with equal values, when that
 * call throws.
 */
package com.vivo.hybrid.privately.ui;

import vivo.app.themeicon.IconColorListener;
import vivo.app.themeicon.SystemColorWheelListener;
import vivo.app.themeicon.SystemFilletListener;

public interface ThemeIconApi {
    // singleton instance
    ThemeIconApi instance = ThemeIconSingleton.INSTANCE;

    default int[] getSystemColorWheelIntArray() {
        // Fifteen zeros rather than an empty array, so a caller that serializes the result, such
        // as the getColorWheel action, still sends a fifteen-element list.
        return new int[15];
    }

    //Return result is boolean type.
    default boolean isEnableSystemColorMode() {
        //default is disabled color mode
        return false;
    }
    //Return result is int type.
    default int getSystemFilletLevel() {
        //-1 is  invalid fillet level
        return -1;
    }
    //Return result is int type.
    default int getSystemFillet() {
        //-1 is invalid fillet value
        return -1;
    }

    /**
     * False means the listener was not registered; every register and unregister default returns
     * this same value.
     */
    default boolean registerSystemFilletChangeListener(SystemFilletListener listener) {
        return false;
    }
    default boolean unregisterSystemFilletChangeListener(SystemFilletListener listener) {
        return false;
    }
    default boolean registerSystemColorWheelChangeListener(SystemColorWheelListener colorlistener) {
        return false;
    }
    default boolean unregisterSystemColorWheelChangeListener(SystemColorWheelListener colorlistener) {
        return false;
    }

    default int getIconColorMode() {
        return -1;
    }

    default int getIconBackColor() {
        return -1;
    }

    default int getIconForeColor() {
        return -1;
    }

    default int getIconMainColor() {
        return -1;
    }

    default boolean getIconIsBackColorBright() {
        return false;
    }

    default boolean getIconIsMonoStyle() {
        return false;
    }

    default boolean registerIconColorChangeListener(IconColorListener listener) {
        return false;
    }

    default boolean unregisterIconColorChangeListener(IconColorListener listener) {
        return false;
    }
}
