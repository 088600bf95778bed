/*
 * Adds to the host distribution metadata a supported flag computed from an app item, plus start
 * and end timestamps. The setters return this, so calls can be chained.
 */
package com.vivo.hybrid.distribution;

import java.util.List;

import com.vivo.hybrid.main.apps.AppItem;
import org.brivirel.model.AppInstallType;

public class AppInfo2 extends org.brivirel.distribution.HostDistributionMeta {
    /**
     * Recomputed on every updateSupported call and never set directly.
     */
    private boolean supported;
    /**
     * Raw timestamps; nothing here checks their order or computes their difference.
     */
    private long startTime;
    private long endTime;

    /**
     * Passes all arguments to the parent unchanged; supported starts false and both times start at
     * 0.
     */
    public AppInfo2(String appId, int versionCode, String versionName,
                   List<AppInstallType> configInstallTypes,
                   List<AppInstallType> configUpdateTypes) {
        super(appId, versionCode, versionName,
                configInstallTypes, configUpdateTypes);
    }

    /**
     * True only when the item is non-null, installed and has an update. A null item clears an
     * earlier true.
     */
    public AppInfo2 updateSupported(AppItem appItem) {
        supported = appItem != null
                && appItem.isInstalled()
                && appItem.isUpdateAvailable();
        return this;
    }

    public boolean isSupported() {
        return supported;
    }

    public long getStartTime() {
        return startTime;
    }

    public AppInfo2 setStartTime(long startTime) {
        this.startTime = startTime;
        return this;
    }

    public long getEndTime() {
        return endTime;
    }

    public AppInfo2 setEndTime(long endTime) {
        this.endTime = endTime;
        return this;
    }
}
