/*
 * Receiver to which ReportManager2 forwards network reports, page info and package-ready events.
 */
package com.vivo.hybrid.common.data;

import android.app.Activity;

/**
 * 网络数据上报的监听器。
 */
public interface NetReportListener {
    void networkReport(String source, String urlOrPkgName, int endTime);

    void updatePageInfo(String jsonObjectStr);

    boolean onPackageReady(Activity activity, int isColdLoad);
}
