package org.dornetor.vivo.main.report;

import android.text.TextUtils;

import com.vivo.analytics.VivoDataReport;
import com.vivo.analytics.single.SingleEvent;

import java.util.Map;

import org.dornetor.sdk.util.SdkLogger;

/**
 * Sends single delayed events through VivoDataReport.
 */
public class ApkReportUtils {
    public static void reportEvent(String id, Map<String, String> map) {
        // Null or empty ids are dropped without reporting.
        if (TextUtils.isEmpty(id)) {
            SdkLogger.debug("ApkReportUtils","report id is empty");
            return;
        }
        try {
            SingleEvent event = new SingleEvent(id, Long.toString(System.currentTimeMillis()), "", map);
            VivoDataReport.getInstance().onSingleDelayEvent(event);
            SdkLogger.debug("ApkReportUtils", "report card independent event:appId=" + 22 + ",eventId=" + id + ",params=" + map);
        } catch (Exception e) {
            // Report failures are logged and never propagated to the caller.
            SdkLogger.error("ApkReportUtils", "report card independent event fail:", e);
        }
    }
}
