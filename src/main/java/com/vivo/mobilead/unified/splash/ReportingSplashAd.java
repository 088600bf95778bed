/*
 * Reports each stage of a splash ad and passes the load outcome to the source selector as a
 * NativeAdParams2 through notifyResult. A success is marked cached and carries the ad's code,
 * token and show priority. A failure is marked uncached and carries the error's message, code,
 * token and priority. showAd then builds the interactive view and hands it to the app; each load
 * callback here returns early once the wrapper is destroyed.
 */
package com.vivo.mobilead.unified.splash;

import android.content.Context;
import android.widget.LinearLayout;

import com.vivo.ad.mobilead.AdConstants;
import com.vivo.ad.model.AdError;
import com.vivo.ad.model.AdItem2;
import com.vivo.mobilead.manager.AdManagerHolder;
import com.vivo.mobilead.model.AdRequestData;
import com.vivo.mobilead.model.VivoAdError;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.util.AdReportUtil;
import com.vivo.mobilead.util.NativeAdParams2;
import com.vivo.mobilead.util.VOpenLog;
import com.vivo.mobilead.model.AdEventModel;

/**
 * 开屏广告的包装类
 */
public class ReportingSplashAd extends InteractiveSplashAd {

    public ReportingSplashAd(Context context, AdParams adParams, UnifiedVivoSplashListener listener) {
        super(context, adParams, listener);
    }

    @Override
    public void onError(AdError error) {
        if (destroyed) {
            VOpenLog.e("EVivoSplashAdWrap", "destroyed splash are not allowed to be used, 2");
            return;
        }
        // The error report carries the request source and this ad's position; the result then
        // tells the selector that this source failed.
        AdReportUtil.reportError(adParams, error, getPosition(), requestSource, 1);
        notifyResult(new NativeAdParams2()
                .setPriority(AdConstants.AdType.SPLASH)
                .setToken(error.getErrorMsg())
                .setPosition(error.getErrorCode())
                .setPackageName(error.getToken())
                .setSizes(error.getShowPriority())
                .setCached(false));
    }

    @Override
    public void onLoaded(AdItem2 adItem) {
        if (destroyed) {
            VOpenLog.e("EVivoSplashAdWrap", "destroyed splash are not allowed to be used, 3");
            return;
        }
        // Writes the ad count into the request data shared through AdManagerHolder.
        AdRequestData data = AdManagerHolder.getInstance().getRequestData();
        if (data != null && this.adItem != null) {
            data.maxLoadCount = this.adItem.getAdCount();
        }
        AdReportUtil.reportStatus(this.adItem, AdEventModel.ActionType.LOADED, "");
        // loadCost was measured by onAdsLoaded just before this call; code 1 marks a successful
        // load.
        AdReportUtil.reportLoadResult(this.adItem, adParams, 1, loadCost, lastError);
        notifyResult(new NativeAdParams2()
                .setPriority(AdConstants.AdType.SPLASH)
                .setCached(true)
                .setPosition(this.adItem.getCode())
                .setPackageName(this.adItem.getToken())
                .setSizes(this.adItem.getShowPriority()));
    }

    @Override
    public void showAd() {
        // release clears the listener, so calling showAd after release does nothing.
        if (adListener != null) {
            if (adItem != null) {
                // Replaces the empty container made in the constructor with the built splash view.
                container = (LinearLayout) createSplashView(adItem);
                if (container != null) {
                    if (adListener != null) {
                        // The app gets the ad count first, then the view to place.
                        adListener.onAdReceive(adItem.getAdCount());
                        adListener.onAdReady(container);
                    }
                }else {
                    if (adListener != null) {
                        // A null view and a missing ad both reach the app as error 40218.
                        adListener.onAdFailed(new VivoAdError("没有广告，建议过一会儿重试", 40218));
                    }
                }

            }else {
                if (adListener != null) {
                    adListener.onAdFailed(new VivoAdError("没有广告，建议过一会儿重试", 40218));
                }
            }
        }
    }

    @Override
    public void onError(AdError error, long duration) {
        if (destroyed) {
            VOpenLog.e("EVivoSplashAdWrap", "destroyed splash are not allowed to be used, 4");
            return;
        }
        // Code 0 marks a failed load in the load report; the selector gets the same failure result
        // as in the one-argument onError, but without the error report.
        AdReportUtil.reportLoadResult(adItem, adParams, 0, loadCost, lastError);
        notifyResult(new NativeAdParams2()
                .setPriority(AdConstants.AdType.SPLASH)
                .setToken(error.getErrorMsg())
                .setPosition(error.getErrorCode())
                .setPackageName(error.getToken())
                .setSizes(error.getShowPriority())
                .setCached(false));
    }

}
