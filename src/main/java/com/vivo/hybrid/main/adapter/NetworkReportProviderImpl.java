/*
 * Filters network action reports by a bit mask before passing them to the traffic manager. The
 * mask is read once from the config key "networkReportType" and then cached for the instance's
 * lifetime. Package info updates are forwarded without filtering.
 */
package com.vivo.hybrid.main.adapter;

import android.content.Context;

import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.game.runtime.hapjs.common.net.NetworkReportProvider;
import com.vivo.hybrid.main.traffic.ueip.VivoUEIPManager;

public class NetworkReportProviderImpl implements NetworkReportProvider {

    /**
     * Null until the first load. Once set it never changes, so a later config change is not picked
     * up by this instance.
     */
    private volatile Integer networkReportLevel;
    private Context context;
    private VivoUEIPManager ueipManager;

    public NetworkReportProviderImpl(Context context) {
        this.context = context;
        ueipManager = VivoUEIPManager.getInstance();
    }

    @Override
    public int getNetworkReportLevel() {
        return loadReportLevel();
    }

    @Override
    public void reportNetworkAction(String pkg, String action, int level) {
        // Example: a mask of 3 (binary 011) reports levels 1 and 2 but drops level 4, because 4 &
        // 3 is 0.
        if (isReportLevelEnabled(level)) {
            ueipManager.networkReport(pkg, action);
        }
    }

    @Override
    public void updatePackageInfo(String pkg) {
        ueipManager.updatePackageInfo(pkg);
    }

    private boolean isReportLevelEnabled(int level) {
        return (level & getNetworkReportLevel()) != 0;
    }

    public int loadReportLevel() {
        // Locking on the instance keeps two first callers from both reading the config. The field
        // is volatile, so the read after the block sees the stored value.
        synchronized (NetworkReportProviderImpl.this) {
            if (networkReportLevel == null) {
                // Integer.MAX_VALUE sets every bit but the sign bit, so with no config every
                // positive level is reported.
                int defValue = Integer.MAX_VALUE;
                networkReportLevel = ConfigManager2.getInstance(context).getInt("networkReportType", defValue);
            }
        }
        return networkReportLevel;
    }
}
