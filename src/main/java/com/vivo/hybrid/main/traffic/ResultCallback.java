package com.vivo.hybrid.main.traffic;

/**
 * Whether the system carries the vendor's network stats implementation
 * (android.net.VivoNetworkStatsImpl), which moves the per-entry pack info into its own entry.
 */
class ResultCallback {
    private static Boolean sVivoStatsImpl;

    static synchronized boolean isVivoStatsImpl() {
        if (sVivoStatsImpl == null) {
            boolean found;
            try {
                Class.forName("android.net.VivoNetworkStatsImpl");
                found = true;
            } catch (ClassNotFoundException | LinkageError e) {
                found = false;
            }
            sVivoStatsImpl = found;
        }
        return sVivoStatsImpl;
    }
}
