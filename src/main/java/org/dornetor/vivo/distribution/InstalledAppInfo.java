/*
 * Package configuration of an installed app, extended with install and update times and a validity
 * flag taken from an AppItem. The setters return this, so values can be chained after
 * construction.
 */
package org.dornetor.vivo.distribution;

import java.util.List;

import org.dornetor.distribution.PackageConfig;
import org.dornetor.model.SubPackageInfo;
import org.dornetor.vivo.main.apps.AppItem;

public class InstalledAppInfo extends PackageConfig {

    private boolean isValid;
    private long installTime;
    private long updateTime;

    public InstalledAppInfo(String packageName, int versionCode, String targetPlatform,
                            List<SubPackageInfo> subPackages, List<SubPackageInfo> patchSubPackages) {
        super(packageName, versionCode, targetPlatform, subPackages, patchSubPackages);
    }

    /**
     * The flag is true only when the item is non-null, installed and has an update; every other
     * case, including null, sets it to false.
     */
    public InstalledAppInfo updateValidity(AppItem appItem) {
        boolean appItemValid = false;
        if (appItem != null && appItem.isInstalled() && appItem.isHasUpdate()) {
            appItemValid = true;
        }
        this.isValid = appItemValid;
        return this;
    }

    public boolean isValid() {
        return isValid;
    }

    public long getInstallTime() {
        return installTime;
    }

    public InstalledAppInfo setInstallTime(long installTime) {
        this.installTime = installTime;
        return this;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public InstalledAppInfo setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
        return this;
    }
}
