/*
 * Forwards network API events to the UEIP manager only when the event's type bit is set in a
 * configured mask, which is read from config once, lazily and under the instance lock, then
 * cached.
 */
package com.vivo.hybrid.main.adapter;

import android.content.Context;

import org.brivirel.common.net.NetworkReport;

import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.main.traffic.ueip.VivoUEIPManager;

public class NetworkReporter implements NetworkReport {

    private Context context;
    private volatile Integer reportType;
    private VivoUEIPManager manager;

    public NetworkReporter(Context context) {
        this.context = context;
        this.manager = VivoUEIPManager.getInstance();
    }

    public int getReportType() {
        return loadReportType();
    }
    @Override
    public void reportEvent(String api, String packageName, int reportType) {
        if (isTypeEnabled(reportType)) {
            manager.networkReport(api, packageName);
        }
    }

    private boolean isTypeEnabled(int type) {
        // Bitwise test: with mask 5 (binary 101), type 4 passes and type 2 is dropped; the default
        // Integer.MAX_VALUE passes every positive type.
        return (type & getReportType()) != 0;
    }

    public int loadReportType() {
        synchronized (this) {
            // Loaded once, so this instance does not see later config changes.
            if (reportType == null) {
                reportType = ConfigManager2.getInstance(context).getInt("networkReportType", Integer.MAX_VALUE);
            }
        }
        return reportType;
    }
}
