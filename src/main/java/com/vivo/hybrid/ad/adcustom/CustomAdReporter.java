package com.vivo.hybrid.ad.adcustom;

import android.app.Activity;

import com.vivo.hybrid.ad.adapter.params.AdParamsProvider;
import com.vivo.hybrid.ad.report2.AdEventReporter;
import com.vivo.hybrid.ad.report2.AdModeReporter;
import com.vivo.hybrid.ad.report2.AdReportBase;
import com.vivo.hybrid.ad.report2.AdShowReporter;
import com.vivo.hybrid.ad.report2.AdTimedReporter;
import com.vivo.hybrid.ad.report2.AdTimedReporterWithCode;
import com.vivo.mobilead.listener.ClickInfo;

/**
 * Reports of the custom (native express) ad, ad type "6", through the shared ad reporters: load
 * success with its price, load failure, show, click area and close. The ad id of a loaded view
 * goes out as the item id.
 */
public class CustomAdReporter {
    private static final String AD_TYPE = "6";

    public static void reportAdLoaded(Activity activity, AdParamsProvider.Builder builder, long loadDuration,
                                      String failMsg, String requestId, int price, String priceLevel) {
        if (activity == null) {
            return;
        }
        AdTimedReporterWithCode.reportTimedWithCode(builder, AD_TYPE, loadDuration, false, requestId, price, priceLevel);
    }

    public static void reportAdFailed(Activity activity, AdParamsProvider.Builder builder, String failMsg,
                                      long loadDuration, String requestId) {
        if (activity == null) {
            return;
        }
        AdTimedReporter.reportTimed(builder, failMsg, AD_TYPE, loadDuration, false, requestId);
    }

    public static void reportAdClick(Activity activity, AdParamsProvider.Builder builder, String adId, ClickInfo clickInfo) {
        if (activity == null) {
            return;
        }
        AdModeReporter.reportModeWithExtra(builder, AD_TYPE, adId, clickInfo == null ? 0 : clickInfo.getClickArea());
    }

    public static void reportAdShow(Activity activity, AdParamsProvider.Builder builder, String adId) {
        if (activity == null) {
            return;
        }
        AdReportBase.AdReportParams params = new AdReportBase.AdReportParams();
        params.adType = AD_TYPE;
        params.feedAdId = adId;
        if (builder != null) {
            params.packageName = builder.getPackageName();
            params.pagePath = builder.getPagePath();
            params.adId = builder.getPosId();
            params.channel = builder.getChannel();
        }
        AdShowReporter.reportAdShow(params);
    }

    public static void reportAdClose(Activity activity, AdParamsProvider.Builder builder, String adId) {
        if (activity == null) {
            return;
        }
        AdEventReporter.reportFlaggedEvent(builder, AD_TYPE, adId);
    }
}
