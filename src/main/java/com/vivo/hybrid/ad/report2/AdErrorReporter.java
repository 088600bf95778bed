/*
 * Sends one statistics event per ad failure report, always under the same event id. Each public
 * overload fills an AdReportParams from one of two sources. An ActionRequest gives the installed
 * app's package and the current page path of its view; an AdParamsProvider.Builder gives package,
 * page path and position id. sendReport then flattens the params with buildParams and passes the
 * map, with the runtime's context, to StatisticsReporter.reportEvent. The builder overloads that
 * take no message report result "0" rather than "1".
 */
package com.vivo.hybrid.ad.report2;

import org.brivirel.bridge.ActionRequest;
import org.brivirel.model.BaseAppInfo;

import com.vivo.hybrid.ad.adapter.params.AdParamsProvider;
import com.vivo.hybrid.common.ui.StatisticsReporter;

public class AdErrorReporter extends AdReportBase {

    /**
     * result "1" with the failure message, and the path of the page the app shows when there is
     * one (a native app's RootView or a web-view app's WebRootView).
     */
    public static void reportAdFailure(ActionRequest request, String failureMsg, String adType) {
        if (request == null) {
            return;
        }
        AdReportParams options = new AdReportParams();
        options.result = "1";
        options.failureMsg = failureMsg;
        options.adType = adType;
        // When the app info is null, packageName stays null and buildParams leaves the package key
        // out of the event.
        BaseAppInfo app = request.installedAppContext().appInfo();
        if (app != null) {
            options.packageName = app.getPackage();
        }
        options.pagePath = getPagePath(request.view());
        sendReport(options);
    }

    public static void reportAdFailure(AdParamsProvider.Builder builder, String failureMsg, String adType) {
        sendReport(buildFailureParams(builder, failureMsg, adType, false));
    }

    public static void reportAdFailure(AdParamsProvider.Builder builder, String failureMsg, String adType, boolean preloading) {
        sendReport(buildFailureParams(builder, failureMsg, adType, preloading));
    }

    public static void reportAdFailure(AdParamsProvider.Builder builder, String adType) {
        sendReport(buildFailureParams(builder, null, adType, false));
    }

    public static void reportAdFailure(AdParamsProvider.Builder builder, String adType, boolean preloading) {
        sendReport(buildFailureParams(builder, null, adType, preloading));
    }

    /**
     * The failure message decides the result: null gives "0" with no failureMsg key, and any other
     * value gives "1" plus the message. preloading is only recorded when true, as the string
     * "true"; false leaves it null, so the key is omitted. With a null builder the event carries
     * no package, page path or ad id.
     */
    private static AdReportParams buildFailureParams(AdParamsProvider.Builder builder, String failureMsg, String adType, boolean preloading) {
        AdReportParams options = new AdReportParams();
        if (failureMsg == null) {
            options.result = "0";
        } else {
            options.result = "1";
            options.failureMsg = failureMsg;
        }
        options.adType = adType;
        if (preloading) {
            options.preloading = String.valueOf(preloading);
        }
        if (builder != null) {
            options.packageName = builder.getPackageName();
            options.pagePath = builder.getPagePath();
            options.adId = builder.getPosId();
        }
        return options;
    }

    private static void sendReport(AdReportParams options) {
        if (options == null) {
            return;
        }
        // Every overload ends here with the same event id and true flag; buildParams adds the
        // runtime.session property as sessionID.
        StatisticsReporter.reportEvent(org.brivirel.runtime.Runtime.getInstance().getContext(), "00134|022", buildParams(options), true);
    }

}
