/*
 * Declares lookup of an AppItem by package and update checks for all apps or one, reported through
 * UpdateAppItem2 callbacks.
 */
package com.vivo.hybrid.main.apps;

import com.vivo.hybrid.main.apps.update.UpdateAppItem2;

public interface AppItemRepository {
    AppItem getAppItem(String pkg);

    void registerUpdateCallback(UpdateAppItem2 callback);

    void checkUpdates(UpdateAppItem2 callback, boolean silent);

    void checkUpdate(String pkg, UpdateAppItem2 callback);
}
