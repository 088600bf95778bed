package org.brivirel.cache;

import org.brivirel.model.AppInfo;
import org.brivirel.model.AppInstallType;

/** Told of the packages the cache installs, updates and removes, and of each install event. */
public interface AppCacheListener {
    void onPackageInstalled(String packageName, AppInfo info);

    void onPackageUpdated(String packageName, AppInfo info);

    void onPackageRemoved(String packageName);

    void onAppEvent(String appId, AppInstallType eventType, int state);
}
