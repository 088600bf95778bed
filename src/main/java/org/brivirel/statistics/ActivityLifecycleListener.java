/*
 * Callback contract for activity lifecycle, status changes, page switches, router events and app
 * start; in onPageSwitch either page may be null.
 */
package org.brivirel.statistics;

import android.app.Activity;

import org.brivirel.render.Page;

public interface ActivityLifecycleListener {
    void onActivityPaused(Activity activity);

    void onActivityResumed(Activity activity);

    void onStatusChanged(int status);

    /**
     * @param currentPage nullable
     * @param nextPage nullable
     */
    void onPageSwitch(String key, int messageType, Page currentPage, Page nextPage);

    void onRouterEvent(String eventType, String param);

    void onActivityCreated(Activity activity);

    void onAppStart();
}
