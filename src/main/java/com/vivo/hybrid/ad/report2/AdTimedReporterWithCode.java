/*
 * Reports timed ad results, optionally with price data, through StatisticsReporter.reportEvent
 * under its own fixed event id. Both entry points share buildParamsWithCode, add time_consume to
 * the map from AdReportBase.buildParams, and send it. reportTimed carries a failure message and no
 * price; reportTimedWithCode carries price and level but no message, so its result is always "0".
 */
package com.vivo.hybrid.ad.report2;

import android.text.TextUtils;

import com.vivo.hybrid.ad.adapter.params.AdParamsProvider;
import com.vivo.hybrid.common.ui.StatisticsReporter;

import org.brivirel.runtime.Runtime;

import java.util.Map;

public class AdTimedReporterWithCode extends AdReportBase {
    public static void reportTimed(AdParamsProvider.Builder params, String failMsg, String adType, long timeConsume, boolean isExtra, String mFeedAdItemId) {
        // The builder takes adType before failMsg, unlike the other reporters' builders; passing 0
        // and null keeps price and priceLevel unset.
        AdReportParams reportParams = buildParamsWithCode(params, adType, failMsg, isExtra, mFeedAdItemId, 0, null);
        Map<String, String> map = buildParams(reportParams);
        // Only positive durations are added; reportTimedWithCode below also keeps 0.
        if (timeConsume > 0) {
            map.put("time_consume", String.valueOf(timeConsume));
        }
        sendMap(map);
    }

    public static void reportTimedWithCode(AdParamsProvider.Builder params, String adType, long timeConsume, boolean isExtra, String mFeedAdItemId, int priceCents, String ecpmLevel) {
        AdReportParams reportParams = buildParamsWithCode(params, adType, null, isExtra, mFeedAdItemId, priceCents, ecpmLevel);
        Map<String, String> map = buildParams(reportParams);
        if (timeConsume >= 0) {
            map.put("time_consume", String.valueOf(timeConsume));
        }
        sendMap(map);
    }

    private static AdReportParams buildParamsWithCode(AdParamsProvider.Builder params, String adType, String failMsg, boolean isExtra, String mFeedAdItemId, int priceCents, String ecpmLevel) {
        AdReportParams eventParams = new AdReportParams();

        if (TextUtils.isEmpty(failMsg)) {
            eventParams.result = "0";
        } else {
            eventParams.result = "1";
            eventParams.failureMsg = failMsg;
        }
        eventParams.adType = adType;

        if (isExtra) {
            eventParams.preloading = String.valueOf(isExtra);
        }

        // A price of 0 or less is omitted; for example, 150 is sent as "150".
        if(priceCents > 0){
            eventParams.price = String.valueOf(priceCents);
        }

        // A null or empty level leaves priceLevel unset.
        if(!TextUtils.isEmpty(ecpmLevel)){
            eventParams.priceLevel = ecpmLevel;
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
        StatisticsReporter.reportEvent(Runtime.getInstance().getContext(), "00133|022", map, true);
    }
}
