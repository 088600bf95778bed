/*
 * Reports timed ad results through StatisticsReporter.reportEvent under its own fixed event id,
 * adding a time_consume entry to the map built by AdReportBase.buildParams. reportTimed carries a
 * failure message and reportTimedSimple carries none, so the latter always reports result "0". The
 * two also differ in whether a zero duration is kept.
 */
package com.vivo.hybrid.ad.report2;

import android.text.TextUtils;

import com.vivo.hybrid.ad.adapter.params.AdParamsProvider;
import com.vivo.hybrid.common.ui.StatisticsReporter;

import org.brivirel.runtime.Runtime;

import java.util.Map;

public class AdTimedReporter extends AdReportBase {
    public AdTimedReporter() {
    }

    public static void reportTimed(AdParamsProvider.Builder params, String failMsg, String adType, long timeConsume, boolean isExtra, String mFeedAdItemId) {
        AdReportParams reportParams = buildTimedParams(params, failMsg, adType, isExtra, mFeedAdItemId);
        Map<String, String> map = buildParams(reportParams);
        // A duration of 0 or less is left out, so 0 ms is not reported on this path.
        if (timeConsume > 0) {
            map.put("time_consume", String.valueOf(timeConsume));
        }
        sendMap(map);
    }

    public static void reportTimedSimple(AdParamsProvider.Builder params, String adType, long timeConsume, boolean isExtra, String mFeedAdItemId) {
        AdReportParams reportParams = buildTimedParams(params, null, adType, isExtra, mFeedAdItemId);
        Map<String, String> map = buildParams(reportParams);
        // Here 0 is kept: a duration of 0 is sent as "0", and only negative values are dropped.
        if (timeConsume >= 0) {
            map.put("time_consume", String.valueOf(timeConsume));
        }
        sendMap(map);
    }

    private static AdReportParams buildTimedParams(AdParamsProvider.Builder params, String failMsg, String adType, boolean isExtra, String mFeedAdItemId) {
        AdReportParams eventParams = new AdReportParams();

        // An empty message counts as success, the same as null.
        if (TextUtils.isEmpty(failMsg)) {
            eventParams.result = "0";
        } else {
            eventParams.result = "1";
            eventParams.failureMsg = failMsg;
        }
        eventParams.adType = adType;

        if (isExtra) {
            // preloading is set only when isExtra is true, and then always to "true".
            eventParams.preloading = String.valueOf(isExtra);
        }

        if (params != null) {
            eventParams.packageName = params.getPackageName();
            eventParams.pagePath = params.getPagePath();
            eventParams.adId = params.getPosId();
            eventParams.channel = params.getChannel();
        }
        if (!TextUtils.isEmpty(mFeedAdItemId)) {
            eventParams.feedAdId = mFeedAdItemId;
        }

        return eventParams;
    }

    private static void sendMap(Map<String, String> map) {
        if (map == null) {
            return;
        }
        StatisticsReporter.reportEvent(Runtime.getInstance().getContext(), "00135|022", map, true);
    }
}
