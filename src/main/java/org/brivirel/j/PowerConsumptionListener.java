package org.brivirel.j;

import android.app.Activity;

import org.brivirel.render.Page;

/**
 * Power consumption listener, registered as "power_consumption": page changes, activities
 * coming to the front and leaving it, the app's status and router events.
 */
public interface PowerConsumptionListener {
    void a(String appPackage, int rpkVersion, Page prepage, Page currentpage);

    /** The app came to the front (first started activity). */
    void a();

    /** The app went to the background with this activity last. */
    void a(Activity activity);

    void a(int status);

    /** An activity started. */
    void b(Activity activity);

    /** An activity stopped. */
    void c(Activity activity);

    void a(String event, String path);
}
