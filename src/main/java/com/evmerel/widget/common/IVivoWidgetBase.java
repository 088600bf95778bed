package com.evmerel.widget.common;

import android.os.Bundle;

/**
 * Stands in for the desktop launcher's widget interface: the calls the launcher makes into a
 * widget's root view (its id, colour and state changes, commands) and the deep shortcuts the
 * widget offers on long press.
 */
public interface IVivoWidgetBase {
    void updateWidgetId(int widgetId);

    void onWidgetColorChange(String colorInfo, Bundle extra);

    void onWidgetStateChange(int stateCode, Bundle extra);

    /** The widget's deep shortcuts as WidgetDeepShortcutsUtils builds them, or null for none. */
    String getWidgetDeepShortcutsData();

    default void onCommandToWidgetExtra(int commandCode, Bundle extra) {
    }
}
