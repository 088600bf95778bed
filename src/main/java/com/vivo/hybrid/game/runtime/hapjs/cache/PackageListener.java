/*
 * Callback for a package being installed, updated or removed.
 */
package com.vivo.hybrid.game.runtime.hapjs.cache;

import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;

public interface PackageListener {

    void onPackageInstalled(String pkg, AppInfo info);

    void onPackageUpdated(String pkg, AppInfo info);

    void onPackageRemoved(String pkg);
}
