/*
 * Builds ad event records and sends each through StatisticsReporter.reportEvent under one fixed
 * event id, with AdReportBase.buildParams turning the record into a map. The four builder-based
 * methods differ only in whether a failure message is passed and whether the preloading flag and
 * feed item id are set. reportPageEvent instead reads the package and page from a bridge request.
 * A record counts as a failure, result "1", when a non-empty message is given, and as a success,
 * result "0", otherwise.
 */
package com.vivo.hybrid.ad.report2;

import android.text.TextUtils;

import com.vivo.hybrid.ad.adapter.params.AdParamsProvider;
import com.vivo.hybrid.common.ui.StatisticsReporter;

import org.brivirel.bridge.Request2;
import org.brivirel.model.AppInfo;
import org.brivirel.runtime.Runtime;

public class AdEventReporter extends AdReportBase {
    public AdEventReporter() {
    }

    public static void reportPageEvent(Request2 request, String failMsg, String adType) {
        if (request == null) {
            return;
        }
        AdReportParams params = new AdReportParams();
        // A page event is always recorded as a failure, even with a null message.
        params.result = "1";
        params.failureMsg = failMsg;
        params.adType = adType;
        AppInfo appInfo = request.getApplicationContext().getAppInfo();
        if (appInfo != null) {
            params.packageName = appInfo.getPackageName();
        }
        // The page the app shows (a native app's RootView or a web-view app's WebRootView); with
        // none, pagePath stays unset and the event is still sent.
        params.pagePath = getPagePath(request.getView());

        sendEvent(params);
    }

    public static void reportEvent(AdParamsProvider.Builder params, String failMsg, String adType) {
        sendEvent(buildEventParams(params, failMsg, adType, false, null));
    }

    public static void reportEventWithExtra(AdParamsProvider.Builder params, String failMsg, String adType, String mFeedAdItemId) {
        sendEvent(buildEventParams(params, failMsg, adType, true, mFeedAdItemId));
    }

    public static void reportSimpleEvent(AdParamsProvider.Builder params, String adType) {
        sendEvent(buildEventParams(params, null, adType, false, null));
    }

    public static void reportFlaggedEvent(AdParamsProvider.Builder params, String adType, String mFeedAdItemId) {
        sendEvent(buildEventParams(params, null, adType, true, mFeedAdItemId));
    }

    private static AdReportParams buildEventParams(AdParamsProvider.Builder params, String failMsg, String adType, boolean isExtra, String mFeedAdItemId) {
        AdReportParams eventParams = new AdReportParams();

        // Null and empty messages both give result "0" with no failureMsg.
        if (TextUtils.isEmpty(failMsg)) {
            eventParams.result = "0";
        } else {
            eventParams.result = "1";
            eventParams.failureMsg = failMsg;
        }
        eventParams.adType = adType;

        if (isExtra) {
            // preloading is only ever "true"; with isExtra false the field stays unset.
            eventParams.preloading = String.valueOf(isExtra);
        }

        // With a null builder, only result, adType and the optional fields are filled.
        if (params != null) {
            eventParams.packageName = params.getPackageName();
            eventParams.pagePath = params.getPagePath();
            eventParams.adId = params.getPosId();
            eventParams.channel = params.getChannel();
        }
        // An empty or null item id leaves feedAdId unset.
        if (!TextUtils.isEmpty(mFeedAdItemId)) {
            eventParams.feedAdId = mFeedAdItemId;
        }

        return eventParams;
    }

    private static void sendEvent(AdReportParams params) {
        if (params == null) {
            return;
        }
        StatisticsReporter.reportEvent(Runtime.getInstance().getContext(), "00138|022", buildParams(params), true);
    }
}
