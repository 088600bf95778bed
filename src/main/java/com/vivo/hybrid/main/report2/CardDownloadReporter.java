/*
 * Reports pause, resume and cancel events as analytics events through ApkReportUtils, each with
 * its own event id; every other callback stays a no-op from EmptyDownloadReporter.
 */
package com.vivo.hybrid.main.report2;

import com.vivo.hybrid.main.apk.info.ApkInfoBean;

import java.util.HashMap;
import java.util.Map;

public class CardDownloadReporter extends EmptyDownloadReporter {
    @Override
    public void onPaused(ApkInfoBean info, int reason, String message) {
        reportDownloadEvent("00030|022", info, reason, message);
    }

    @Override
    public void onResumed(ApkInfoBean info, int reason, String message) {
        reportDownloadEvent("00031|022", info, reason, message);
    }

    @Override
    public void onCancelled(ApkInfoBean info, int reason, String message) {
        reportDownloadEvent("00032|022", info, reason, message);
    }

    /**
     * Params carry the bean's package name, URL, version code and MD5, or with a null bean only
     * the fixed package name; err_code and err_msg are added in both cases.
     */
    private void reportDownloadEvent(String reportId, ApkInfoBean info, int reason, String message) {
        Map<String, String> params = new HashMap<>();
        if (info != null) {
            params.put("package_name", info.getPackageName());
            params.put("download_url", info.getDownloadUrl());
            params.put("version", String.valueOf(info.getVersionCode()));
            params.put("md5", info.getMd5());
        } else {
            params.put("package_name", "com.vivo.card.hybrid");
        }
        params.put("err_code", String.valueOf(reason));
        params.put("err_msg", message);
        ApkReportUtils.reportEvent(reportId, params);
    }
}
