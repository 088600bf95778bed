/*
 * Reports every download stage except failure unconditionally as statistics events, each with its
 * own event id, using the Runtime singleton's context rather than a caller's. Failures are
 * reported only while a remote switch is on and the configured number of minutes has passed since
 * the last failure report, whose time is kept in AppPrefs. All events share one parameter builder.
 */
package com.vivo.hybrid.main.report2;

import android.content.Context;

import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.common.ui.StatisticsReporter;
import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.main.apk.info.ApkInfoBean;

import java.util.HashMap;
import java.util.Map;

import org.brivirel.runtime.Runtime;

public class SingularityDownloadReporter extends EmptyDownloadReporter {
    @Override
    public void onStarted(ApkInfoBean info, int reason, String message) {
        reportEvent("00047|022", info, reason, message, null);
    }

    @Override
    public void onPaused(ApkInfoBean info, int reason, String message) {
        reportEvent("00039|022", info, reason, message, null);
    }

    @Override
    public void onResumed(ApkInfoBean info, int reason, String message) {
        reportEvent("00040|022", info, reason, message, null);
    }

    @Override
    public void onCompleted(ApkInfoBean info, int reason, String message) {
        reportEvent("00041|022", info, reason, message, null);
    }

    @Override
    public void onInstalled(ApkInfoBean info, int reason, String message) {
        reportEvent("00043|022", info, reason, message, null);
    }

    @Override
    public void onCancelled(ApkInfoBean info, int reason, String message) {
        reportEvent("00042|022", info, reason, message, null);
    }

    /**
     * isSilent is null for every stage but failure, so is_silent appears only in failure events,
     * as 1 or 0. Example: a configured singularityApkVersion of 120 with a bean version of 110
     * adds singularityApkVersion=120, while the default -1 adds nothing for any version code of -1
     * or more.
     */
    private void reportEvent(String reportId, ApkInfoBean info, int reason, String message, String isSilent) {
        Map<String, String> params = new HashMap<>();
        if (info != null) {
            params.put("package_name", info.getPackageName());
            params.put("download_url", info.getDownloadUrl());
            params.put("version", String.valueOf(info.getVersionCode()));
            params.put("md5", info.getMd5());
            int version = ConfigManager2
                    .getInstance(Runtime.getInstance().getContext())
                    .getInt("singularityApkVersion", -1);
            if (version > info.getVersionCode()) {
                params.put("singularityApkVersion", String.valueOf(version));
            }
        } else {
            params.put("package_name", "com.vivo.singularity");
        }
        if (isSilent != null) {
            params.put("is_silent", isSilent);
        }
        params.put("err_code", String.valueOf(reason));
        params.put("err_msg", message);
        StatisticsReporter.reportEvent(Runtime.getInstance().getContext(), reportId, params, true);

    }

    @Override
    public void onFailed(Context context, ApkInfoBean info, int reason, String message, boolean isSilent) {
        // 异常上报
        if (shouldReportExp(context)) {
            // Stamping first starts the next throttle window at this report.
            AppPrefs.setV5DownloadExpReportTime(context, System.currentTimeMillis());
            reportEvent("00117|022", info, reason, message, isSilent ? "1" : "0");
        }
    }

    /**
     * The interval config is in minutes: the default 60 becomes 3,600,000 ms, so a failure 30
     * minutes after the last report is skipped and one 61 minutes after is sent. The long cast
     * keeps the product from overflowing int for intervals above 35,791 minutes. Math.abs lets a
     * stored time later than now count by its distance, as after a clock change.
     */
    private boolean shouldReportExp(Context context) {
        boolean switchOn = ConfigManager2.getInstance(context).getBoolean("v5DownloadExpReportSwitch", false);
        int reportInterval = ConfigManager2.getInstance(context).getInt("v5DownloadExpReportInterval", 60);
        boolean intervalSatisfied = Math.abs(System.currentTimeMillis() - AppPrefs.getV5DownloadExpReportTime(context))
                > (long) reportInterval * 60 * 1000;
        return switchOn && intervalSatisfied;
    }
}
