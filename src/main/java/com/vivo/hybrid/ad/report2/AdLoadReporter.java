/*
 * Reports ad load outcomes as statistics events under one fixed event id. Callers pass either an
 * ActionRequest, whose installed app supplies the package and whose view supplies the current page
 * path, or an AdParamsProvider.Builder, which supplies package, page path and position id. Each
 * overload fills an AdReportParams, flattens it with buildParams and passes the map to sendReport.
 * Here the result is chosen by the overload, not by whether a message is present.
 */
package com.vivo.hybrid.ad.report2;

import java.util.Map;

import org.brivirel.bridge.ActionRequest;
import org.brivirel.model.BaseAppInfo;

import com.vivo.hybrid.ad.adapter.params.AdParamsProvider;
import com.vivo.hybrid.common.ui.StatisticsReporter;

public class AdLoadReporter extends AdReportBase {

    /**
     * result "1" marks a failed load; the page path is that of the page the app shows, when there
     * is one (a native app's RootView or a web-view app's WebRootView).
     */
    public static void reportAdLoad(ActionRequest request, String failureMsg, String adType) {
        if (request == null) {
            return;
        }
        AdReportParams options = new AdReportParams();
        options.result = "1";
        options.failureMsg = failureMsg;
        options.adType = adType;
        // A null app info leaves the package key out of the event.
        BaseAppInfo app = request.installedAppContext().appInfo();
        if (app != null) {
            options.packageName = app.getPackage();
        }
        options.pagePath = getPagePath(request.view());
        sendReport(buildParams(options));
    }

    /**
     * Result is "1" whatever failureMsg is passed; a null or empty message is only left out of the
     * event by buildParams.
     */
    public static void reportAdLoad(AdParamsProvider.Builder builder, String failureMsg, String adType) {
        AdReportParams options = new AdReportParams();
        options.result = "1";
        options.failureMsg = failureMsg;
        options.adType = adType;
        if (builder != null) {
            options.packageName = builder.getPackageName();
            options.pagePath = builder.getPagePath();
            options.adId = builder.getPosId();
        }
        sendReport(buildParams(options));
    }

    /**
     * The success overload: result "0" and no failureMsg. A null builder still sends the event,
     * holding only ad type, result and sessionID.
     */
    public static void reportAdLoad(AdParamsProvider.Builder builder, String adType) {
        AdReportParams options = new AdReportParams();
        options.result = "0";
        options.adType = adType;
        if (builder != null) {
            options.packageName = builder.getPackageName();
            options.pagePath = builder.getPagePath();
            options.adId = builder.getPosId();
        }
        sendReport(buildParams(options));
    }

    /**
     * buildParams always returns a new map, so every overload here reaches reportEvent.
     */
    private static void sendReport(Map<String, String> params) {
        if (params == null) {
            return;
        }
        StatisticsReporter.reportEvent(org.brivirel.runtime.Runtime.getInstance().getContext(), "00137|022", params, true);
    }

}
