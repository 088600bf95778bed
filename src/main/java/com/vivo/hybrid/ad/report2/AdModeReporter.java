/*
 * Reports ad mode records, with clickInfo, through StatisticsReporter.reportTrace under a fixed
 * trace id and type 1. Records carry no result or failure message; the extra variant also sets
 * preloading to "true" and the feed item id when it is non-empty. buildModeParams fills the
 * record, and AdReportBase.buildParams turns it into the map.
 */
package com.vivo.hybrid.ad.report2;

import android.text.TextUtils;

import com.vivo.hybrid.ad.adapter.params.AdParamsProvider;
import com.vivo.hybrid.common.ui.StatisticsReporter;

import org.brivirel.runtime.Runtime;

import java.util.Map;

public class AdModeReporter extends AdReportBase {
    public AdModeReporter() {
    }

    public static void reportMode(AdParamsProvider.Builder params, String adType, int clickInfo) {
        // reportMode passes no item id, so feedAdId is never set on this path.
        AdReportParams reportParams = buildModeParams(params, adType, false, null, clickInfo);
        sendMap(buildParams(reportParams));
    }

    public static void reportModeWithExtra(AdParamsProvider.Builder params, String adType, String mFeedAdItemId, int clickInfo) {
        AdReportParams reportParams = buildModeParams(params, adType, true, mFeedAdItemId, clickInfo);
        sendMap(buildParams(reportParams));
    }

    private static AdReportParams buildModeParams(AdParamsProvider.Builder params, String adType, boolean isExtra, String mFeedAdItemId, int clickInfo) {
        AdReportParams eventParams = new AdReportParams();

        eventParams.adType = adType;

        // preloading is set only for the extra variant, always as "true".
        if (isExtra) {
            eventParams.preloading = String.valueOf(isExtra);
        }

        // A null builder leaves package, page, ad id and channel unset.
        if (params != null) {
            eventParams.packageName = params.getPackageName();
            eventParams.pagePath = params.getPagePath();
            eventParams.adId = params.getPosId();
            eventParams.channel = params.getChannel();
        }
        if (!TextUtils.isEmpty(mFeedAdItemId)) {
            eventParams.feedAdId = mFeedAdItemId;
        }
        // only 1 and 2 are reported as given, anything else falls back to 0
        if(clickInfo != 1 && clickInfo != 2){
            eventParams.clickInfo = String.valueOf(0);
        }else{
            eventParams.clickInfo = String.valueOf(clickInfo);
        }

        return eventParams;
    }

    private static void sendMap(Map<String, String> map) {
        if (map == null) {
            return;
        }
        StatisticsReporter.reportTrace(Runtime.getInstance().getContext(), 1, "056|001|01|022", map, true);
    }
}
