/*
 * Callbacks that carry update-check results to an app registry, plus access to its items.
 */
package org.dornetor.vivo.main.apps;

import org.dornetor.vivo.main.apps.update.UpdateAppItem2;

import java.util.List;

public interface AppUpdateListener {
    void notifyUpdate(UpdateAppItem2 updateAppItem);
    void notifyUpdateState(UpdateAppItem2 updateAppItem, boolean hasUpdate);
    List<AppItem> getApps();
}
