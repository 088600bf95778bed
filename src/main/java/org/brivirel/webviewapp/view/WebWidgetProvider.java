package org.brivirel.webviewapp.view;

/** The web app's widget provider, over the running app's manager. */
public class WebWidgetProvider extends org.brivirel.bridge.e_2 {
    private final org.brivirel.bridge.RunningApp widgetAdapter;

    public WebWidgetProvider(org.brivirel.bridge.RunningApp widgetAdapter) {
        this.widgetAdapter = widgetAdapter;
    }

    public org.brivirel.bridge.RunningApp getWidgetAdapter() {
        return widgetAdapter;
    }
}
