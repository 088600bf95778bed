/*
 * Process-wide relay that forwards network reports, page info and package-ready events to one
 * registered NetReportListener. Each call does nothing while no listener is set, and setListener
 * replaces any earlier listener.
 */
package com.vivo.hybrid.common.data;

import android.app.Activity;

public class ReportManager2 {

    private NetReportListener listener;

    private ReportManager2() {

    }

    private static final class SingletonHolder {

        static final ReportManager2 instance = new ReportManager2();
    }

    public static ReportManager2 getInstance() {
        return SingletonHolder.instance;
    }

    public void setListener(NetReportListener reporter) {
        this.listener = reporter;
    }

    public void reportNetwork(String source, String key, int endTime) {
        if (listener != null) {
            listener.networkReport(source, key, endTime);
        }
    }

    public void updatePageInfo(String jsonObjectStr) {
        if (listener != null) {
            listener.updatePageInfo(jsonObjectStr);
        }
    }

    /**
     * Returns false when no listener is registered, otherwise whatever the listener answers.
     */
    public boolean dispatchPackageReady(Activity activityContext, int state) {
        boolean flag = false;
        if (listener != null) {
            flag = listener.onPackageReady(activityContext, state);
        }
        return flag;
    }

}
