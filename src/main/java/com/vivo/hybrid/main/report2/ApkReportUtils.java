/*
 * Sends one analytics event: an empty id is dropped with a debug log, otherwise the params are
 * wrapped in a SingleEvent stamped with the current time in milliseconds and queued as a delayed
 * event. Any exception is logged, never thrown.
 */
package com.vivo.hybrid.main.report2;

import android.text.TextUtils;

import com.vivo.analytics.VivoDataReport;
import com.vivo.analytics.single.SingleEvent;

import java.util.Map;

import org.brivirel.webviewapp.util.Logger;

public class ApkReportUtils {

    private static final String TAG = "ApkReportUtils";

    public static void reportEvent(String reportId, Map<String, String> params) {
        if (TextUtils.isEmpty(reportId)) {
            Logger.debug(TAG, "report id is empty");
            return;
        }
        try {
            SingleEvent event = new SingleEvent(reportId, Long.toString(System.currentTimeMillis()), "", params);
            VivoDataReport.getInstance().onSingleDelayEvent(event);
            Logger.debug(TAG, "report card independent event:appId=22,eventId=" + reportId + ",params=" + params);
        } catch (Exception e) {
            Logger.error(TAG, "report card independent event fail:", e);
        }
    }
}
