/*
 * Reports ad request outcomes from an ActionRequest as statistics events under one fixed event id.
 * reportAdError sends result "1" with the message, and reportAdPreload sends result "0". Both take
 * the package from the installed app's info and the page path from the request's view, fill an
 * AdReportParams, and pass it to sendAdReport, which flattens it with buildParams.
 */
package com.vivo.hybrid.ad.report2;

import org.brivirel.bridge.ActionRequest;
import org.brivirel.model.BaseAppInfo;

import com.vivo.hybrid.common.ui.StatisticsReporter;

public class AdRequestReporter extends AdReportBase {

    /**
     * result "1" marks a failed request; the page path is that of the page the app shows, when
     * there is one (a native app's RootView or a web-view app's WebRootView).
     */
    public static void reportAdError(ActionRequest request, String failureMsg, String adType) {
        if (request == null) {
            return;
        }
        AdReportParams options = new AdReportParams();
        options.result = "1";
        options.failureMsg = failureMsg;
        options.adType = adType;
        // A null app info leaves the package key out.
        BaseAppInfo app = request.installedAppContext().appInfo();
        if (app != null) {
            options.packageName = app.getPackage();
        }
        options.pagePath = getPagePath(request.view());
        sendAdReport(options);
    }

    /**
     * A null request sends nothing. preloading false leaves the field null, so the event has no
     * preloading key rather than "false".
     */
    public static void reportAdPreload(ActionRequest request, String adType, boolean preloading) {
        if (request == null) {
            return;
        }
        AdReportParams options = new AdReportParams();
        options.result = "0";
        options.adType = adType;
        if (preloading) {
            options.preloading = String.valueOf(preloading);
        }
        BaseAppInfo app = request.installedAppContext().appInfo();
        if (app != null) {
            options.packageName = app.getPackage();
        }
        options.pagePath = getPagePath(request.view());
        sendAdReport(options);
    }

    private static void sendAdReport(AdReportParams options) {
        if (options == null) {
            return;
        }
        StatisticsReporter.reportEvent(org.brivirel.runtime.Runtime.getInstance().getContext(), "00136|022", buildParams(options), true);
    }

}
