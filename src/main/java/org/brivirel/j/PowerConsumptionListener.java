package org.brivirel.j;

import android.app.Activity;

import org.brivirel.render.Page;

/**
 * Power consumption listener, registered as "power_consumption": page changes, activities
 * coming to the front and leaving it, the app's status and router events.
 */
public interface PowerConsumptionListener {
    void onPageChanged(String appPackage, int rpkVersion, Page prepage, Page currentpage);

    /** The app came to the front (first started activity). */
    void onFront();

    /** The app went to the background with this activity last. */
    void onBackground(Activity activity);

    void setExitWay(int status);

    /** An activity started. */
    void onActivityStart(Activity activity);

    /** An activity stopped. */
    void onActivityStop(Activity activity);

    void onFeatureInvoked(String event, String path);
}
