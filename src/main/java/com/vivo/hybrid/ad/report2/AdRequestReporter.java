package com.vivo.hybrid.ad.report2;

import org.brivirel.bridge.an;
import org.brivirel.model.b_2;
import org.brivirel.render.Page;
import org.brivirel.render.RootView;

import com.vivo.hybrid.common.ui.StatisticsReporter;

public class AdRequestReporter extends AdReportBase {

    /**
     * result "1" marks a failed request. The web view must be a RootView or null, because the cast
     * throws otherwise.
     */
    public static void reportAdError(an request, String failureMsg, String adType) {
        if (request == null) {
            return;
        }
        AdReportParams options = new AdReportParams();
        options.result = "1";
        options.failureMsg = failureMsg;
        options.adType = adType;
        b_2 app = request.e().d();
        if (app != null) {
            options.packageName = app.b();
        }
        RootView rootView = (RootView) request.h().getWebView();
        if (rootView != null) {
            Page page = rootView.getCurrentPage();
            if (page != null) {
                options.pagePath = page.getPath();
            }
        }
        sendAdReport(options);
    }

    /**
     * preloading is only sent when true, so a false value leaves the field out rather than sending
     * "false".
     */
    public static void reportAdPreload(an request, String adType, boolean preloading) {
        if (request == null) {
            return;
        }
        AdReportParams options = new AdReportParams();
        options.result = "0";
        options.adType = adType;
        if (preloading) {
            options.preloading = String.valueOf(preloading);
        }
        b_2 app = request.e().d();
        if (app != null) {
            options.packageName = app.b();
        }
        RootView rootView = (RootView) request.h().getWebView();
        if (rootView != null) {
            Page page = rootView.getCurrentPage();
            if (page != null) {
                options.pagePath = page.getPath();
            }
        }
        sendAdReport(options);
    }

    private static void sendAdReport(AdReportParams options) {
        if (options == null) {
            return;
        }
        StatisticsReporter.reportEvent(org.brivirel.runtime.Runtime.l().m(), "00136|022", buildParams(options), true);
    }

}
