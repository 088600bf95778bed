package com.vivo.mobilead.util;

import com.vivo.ad.mobilead.ReportData;
import com.vivo.ad.model.AdItem2;
import com.vivo.mobilead.manager.RequestManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the SDK's event reports and hands them to RequestManager.
 */
public class AdReportUtil {
    private static final String REPORT_URL = "https://adsdk.vendor.example";

    /**
     * The host of an ad request could not be resolved through HttpDNS.
     */
    public static void reportHttpDnsFailure(String slotId, String positionId, String token, String extra) {
        Map<String, String> params = new HashMap<>();
        params.put("slotId", slotId);
        params.put("positionId", positionId);
        params.put("token", token);
        params.put("extra", extra);
        ReportData reportData = new ReportData(ReportData.buildUrl(REPORT_URL, params), "vendor");
        reportData.setAdId(token);
        reportData.setMessage("httpdns");
        RequestManager.getInstance().enqueue(reportData);
    }

    /**
     * An ad's web page failed to load.
     */
    public static void reportWebViewError(AdItem2 adItem, String url, int errorType, int scene, int errorCode) {
        if (adItem == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("ptype", adItem.getPtype());
        params.put("id", adItem.getAdId());
        params.put("token", adItem.getToken());
        params.put("url", url);
        params.put("errorType", String.valueOf(errorType));
        params.put("scene", String.valueOf(scene));
        params.put("errorCode", String.valueOf(errorCode));
        ReportData reportData = new ReportData(ReportData.buildUrl(REPORT_URL, params), "vendor");
        reportData.setAdId(adItem.getAdId());
        reportData.setMessage("webview_error");
        RequestManager.getInstance().enqueue(reportData);
    }
}
