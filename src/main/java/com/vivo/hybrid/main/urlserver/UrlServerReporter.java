/*
 * Builds flat maps of string fields and sends each map at once as a single event under one fixed
 * event id, with urlServerReportType telling the kinds apart. reportException sends an error code
 * with the exception message. reportLaunchTime compares one launch's start time with a given time.
 * reportLaunchTimePair compares two launches, but only when their routerSession values match.
 */
package com.vivo.hybrid.main.urlserver;

import android.content.Intent;
import android.os.Bundle;

import com.vivo.hybrid.main.dispatch.StartUpOptions;
import com.vivo.hybrid.main.dispatch.UrlDispatchUtils;
import com.vivo.hybrid.main.report.ReportHelper2;

import java.util.HashMap;
import java.util.Map;

class UrlServerReporter {
    public static void reportException(int code, Exception e) {
        Map<String, String> params = new HashMap<>();
        params.put("urlServerReportType", "exception");
        params.put("code", String.valueOf(code));
        // A null exception sends no data field, and a non-null one sends its message, which may
        // itself be null.
        if (e != null) {
            params.put("data", e.getMessage());
        }
        ReportHelper2.reportSingleImmediate("00056|022", params);
    }

    public static void reportLaunchTime(StartUpOptions options, long qCurrentTime) {
        if (options == null) {
            return;
        }
        Bundle bunble = options.getExtras();
        String routerSession = bunble.getString("routerSession");
        Map<String, String> params = new HashMap<>();
        params.put("urlServerReportType", "launchTimeDelta");
        params.put("routerSession", routerSession);
        // delta is the options' start time minus qCurrentTime. A start of 1500 and a qCurrentTime
        // of 1200 give 300.
        params.put("delta", String.valueOf(options.getStartTime() - qCurrentTime));
        String requestTimestampD = bunble.getString("requestTimestamp");
        params.put("d_requestTimestamp", requestTimestampD);
        params.put("d_arriveTime", String.valueOf(options.getStartTime()));
        try {
            // The requestTimestamp extra is parsed as a long and subtracted from the start time,
            // so a start of 1500 and "1000" give 500. A missing or non-numeric timestamp makes the
            // parse throw, and 0 is recorded instead.
            params.put("d_launchTime", String.valueOf(options.getStartTime() - Long.parseLong(requestTimestampD)));
        } catch (Exception e) {
            params.put("d_launchTime", "0");
        }

        params.put("q_arriveTime", String.valueOf(qCurrentTime));
        // Validity, referer and user agent are added only when the hybridUrlData bundle yields
        // data.
        UrlDispatchUtils.HybridUrlData hybridUrlData = UrlDispatchUtils.HybridUrlData.fromBundle(bunble.getBundle("hybridUrlData"));
        if (hybridUrlData != null) {
            params.put("d_validity", String.valueOf(hybridUrlData.validity));
            params.put("d_referer", hybridUrlData.referer);
            params.put("d_useragent", hybridUrlData.userAgent);
        }
        ReportHelper2.reportSingleImmediate("00056|022", params);
    }

    public static void reportLaunchTimePair(StartUpOptions dOptions, StartUpOptions qOptions) {
        if (dOptions == null || qOptions == null) {
            return;
        }

        Bundle bundleD = dOptions.getExtras();
        String routerSessionD = bundleD.getString("routerSession");

        Bundle bundleQ = qOptions.getExtras();
        String routerSessionQ = bundleQ.getString("routerSession");

        // Both sessions must match, so launches from different requests are not paired.
        // routerSessionD must not be null, since equals is called on it.
        if (!routerSessionD.equals(routerSessionQ)) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("urlServerReportType", "launchTimeDelta");
        params.put("routerSession", routerSessionD);
        // delta is the first options' start time minus the second's. For example, 2000 and 1800
        // give 200.
        params.put("delta", String.valueOf(dOptions.getStartTime() - qOptions.getStartTime()));

        String requestTimestampD = bundleD.getString("requestTimestamp");
        params.put("d_arriveTime", String.valueOf(dOptions.getStartTime()));
        params.put("d_requestTimestamp", requestTimestampD);
        try {
            params.put("d_launchTime", String.valueOf(dOptions.getStartTime() - Long.parseLong(requestTimestampD)));
        } catch (Exception e) {
            params.put("d_launchTime", "0");
        }

        String requestTimestampQ = bundleQ.getString("requestTimestamp");
        params.put("q_requestTimestamp", requestTimestampQ);
        params.put("q_arriveTime", String.valueOf(qOptions.getStartTime()));
        try {
            // This is the same calculation for the second options, and it falls back to 0 when its
            // timestamp cannot be parsed.
            params.put("q_launchTime", String.valueOf(qOptions.getStartTime() - Long.parseLong(requestTimestampQ)));
        } catch (Exception e) {
            params.put("q_launchTime", "0");
        }

        UrlDispatchUtils.HybridUrlData hybridUrlDataD = UrlDispatchUtils.HybridUrlData.fromBundle(bundleD.getBundle("hybridUrlData"));
        if (hybridUrlDataD != null) {
            params.put("d_validity", String.valueOf(hybridUrlDataD.validity));
            params.put("d_referer", hybridUrlDataD.referer);
            params.put("d_useragent", hybridUrlDataD.userAgent);
        }

        UrlDispatchUtils.HybridUrlData hybridUrlDataQ = UrlDispatchUtils.HybridUrlData.fromBundle(bundleQ.getBundle("hybridUrlData"));
        if (hybridUrlDataQ != null) {
            params.put("q_validity", String.valueOf(hybridUrlDataQ.validity));
            params.put("q_referer", hybridUrlDataQ.referer);
            params.put("q_useragent", hybridUrlDataQ.userAgent);
        }

        Intent launchIntent = qOptions.getLaunchIntent();
        String waitingData = "-1";
        // waitingSocketTime is read from the launch intent's text extra, which SocketHandleThread
        // writes. An intent without that extra records -1.
        if (launchIntent.hasExtra("waitingSocketTime")) {
            waitingData = launchIntent.getStringExtra("waitingSocketTime");
        }
        params.put("waitingSocketTime", waitingData);

        ReportHelper2.reportSingleImmediate("00056|022", params);
    }
}
