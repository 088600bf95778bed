/*
 * Keeps in memory the AppInfo of each loaded ad, keyed by the caller's request id, plus a reverse
 * map from the SDK's request id to that caller id. putAppInfo fills both maps, and getAdStatus
 * reads the first one. The report methods share one lazily created reportInfo.
 */
package com.vivo.hybrid.ad.adapter.provider;

import android.text.TextUtils;

import com.vivo.hybrid.ad.adapter.state.AdReportState;
import com.vivo.mobilead.appstatus.AppDownloadStateManager;
import com.vivo.mobilead.appstatus.AppInfo;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 广告信息数据提供方实现类
 */
public class AdDataProviderImpl implements AdDataProvider {
    private ConcurrentHashMap<String, AppInfo> appInfoMap = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, String> requestIdMap = new ConcurrentHashMap<>();
    private AdReportState reportInfo;

    /**
     * Unknown or empty keys give PARAMERROR. Otherwise state codes 0 to 6 map to the names below
     * and any other code gives ERROR; for example, state 4 gives DOWNLOADED. The lookup uses
     * appInfoMap, which putAppInfo keys by caller request id.
     */
    @Override
    public String getAdStatus(String pkgName) {
        String statusApp = "DOWNLOAD";
        if (appInfoMap == null) {
            return statusApp;
        }
        if (TextUtils.isEmpty(pkgName) || !appInfoMap.containsKey(pkgName)) {
            statusApp = "PARAMERROR";
            return statusApp;
        }

        AppInfo appInfo = appInfoMap.get(pkgName);
        int state = AppDownloadStateManager.getInstance().getAppDownloadState(appInfo);
        switch (state) {
            case 0:
                statusApp = "DOWNLOAD";
                break;
            case 4:
                statusApp = "DOWNLOADED";
                break;
            case 6:
                statusApp = "INSTALLED";
                break;
            case 3:
                statusApp = "DOWNLOADFAILED";
                break;
            case 5:
                statusApp = "INSTALLFAILED";
                break;
            case 1:
                statusApp = "DOWNLOADING";
                break;
            case 2:
                statusApp = "PAUSE";
                break;
            default:
                statusApp = "ERROR";
                break;
        }
        return statusApp;
    }

    @Override
    public String getPackageByRequestId(String reqId) {
        // Once the map has entries, reqId must be non-null, because ConcurrentHashMap rejects null
        // keys.
        return requestIdMap.isEmpty() ? null : requestIdMap.get(reqId);
    }

    @Override
    public void putAppInfo(String reqId, AppInfo appInfo) {
        if (appInfoMap == null) {
            appInfoMap = new ConcurrentHashMap<String, AppInfo>();
        }
        if (requestIdMap == null) {
            requestIdMap = new ConcurrentHashMap<>();
        }
        // An empty id or null AppInfo stores nothing. The AppInfo's own request id must be
        // non-null for the reverse put.
        if (!TextUtils.isEmpty(reqId) && null != appInfo) {
            appInfoMap.put(reqId, appInfo);
            requestIdMap.put(appInfo.getRequestId(), reqId);
        }
    }

    @Override
    public void recordReport(int errorCode, int state, String errorMsg) {
        if (reportInfo == null) {
            reportInfo = new AdReportState();
        }
        // Every recorded report is marked shown, whatever the errorCode.
        reportInfo.setShown(true);
        reportInfo.setErrorCode(errorCode);
        reportInfo.setErrorType(state);
        reportInfo.setErrorMsg(errorMsg);
    }

    @Override
    public void setMonitorFlag(boolean buildMonitor) {
        if (reportInfo == null) {
            reportInfo = new AdReportState();
        }
        reportInfo.setMonitored(buildMonitor);
    }

    @Override
    public void clearReport() {
        if (reportInfo != null)
            reportInfo = null;
    }

    @Override
    public AdReportState getReportInfo() {
        return reportInfo;
    }
}
