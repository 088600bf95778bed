// Stand-in for com.evmerel.widget.common.IVivoWidgetBase of the vendor launcher widget SDK, which no
// registry serves: what a widget root view tells the launcher and hears from it.
package com.evmerel.widget.common;

import android.os.Bundle;

public interface IVivoWidgetBase {

    void updateWidgetId(int widgetId);

    String getWidgetDeepShortcutsData();

    void onWidgetColorChange(String color, Bundle extra);

    void onWidgetStateChange(int stateCode, Bundle extra);

    default void onCommandToWidgetExtra(int commandCode, Bundle extra) {
    }
}
