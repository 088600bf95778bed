/*
 * Wraps an insert ad that starts loading on construction and takes part in price notification.
 * Every report and listener call is tagged with the caller's source string. The base constructor
 * builds the VivoInsertAd and starts its load. onAdReady then passes the price and price level to
 * the listener and stores the ad's app info under the source. show displays the ad with no reload
 * step, and notifyWin and notifyLoss forward bid results to the SDK; a load failure with code
 * 402136 is held back and returned by the next such notification instead of reaching the listener.
 */
package com.vivo.hybrid.ad.adapter.banner;

import android.app.Activity;
import android.text.TextUtils;

import com.vivo.hybrid.ad.adapter.event.AdEvent;
import com.vivo.hybrid.ad.adapter.params.AdParamsProvider;
import com.vivo.hybrid.ad.adapter.params.InsertAdParamsProvider;
import com.vivo.hybrid.ad.adapter.provider.AdDataProvider;
import com.vivo.hybrid.ad.adapter.provider.AdDataProviderImpl;
import com.vivo.hybrid.ad.adapter.util.AdDataUtils;
import com.vivo.hybrid.ad.adapter.util.AdRemoteControlUtils;
import com.vivo.hybrid.ad.adapter.util.AdReportHelper;
import com.vivo.hybrid.ad.interstitial.InterstitialAdDataProviderImpl;
import com.vivo.hybrid.ad.interstitial.InterstitialDataProvider;
import com.vivo.hybrid.ad.report2.AdErrorReporter;
import com.vivo.hybrid.ad.report2.AdEventReporter;
import com.vivo.hybrid.ad.report2.AdModeReporter;
import com.vivo.hybrid.log.Logger;
import com.vivo.mobilead.insert.InsertAdParams;
import com.vivo.mobilead.insert.VivoInsertAd;
import com.vivo.mobilead.listener.ClickInfo;
import com.vivo.mobilead.listener.IAdListener;
import com.vivo.mobilead.model.VivoAdError;

import org.brivirel.bridge.Response;
import org.brivirel.bridge.ActionResponse;
import org.brivirel.bridge.FeatureCallback;
import org.brivirel.features.vivo.adapter.R;
import org.brivirel.runtime.ProviderManager;

/**
 * [插屏广告]
 */
public class InsertAdPresenter extends BaseAdPresenter<InsertAdParamsProvider> implements
        IAdListener {

    private static final String TAG = "InsertAdPresenter";
    private static final String AD_INSERT = "2";

    /**
     * Set through setEvent during the base constructor and replaceable later with bindEvent.
     * destroy does not clear it.
     */
    AdEvent.SplashAdEvent listener;

    private FeatureCallback showCallback;

    /**
     * Holds the ad unit's position id, read after the base constructor has run.
     */
    private String adToken;
    private String source;
    /**
     * The initializer runs after the base constructor, so price starts at 0. onAdReady replaces it
     * only with a nonzero price.
     */
    private int price = 0;
    private String priceLevel;

    private VivoInsertAd insertAd;
    private InsertAdParams adParams;

    /**
     * Holds an onAdFailed error with code 402136 until notifyWin or notifyLoss returns it and
     * clears it.
     */
    private VivoAdError pendingError;

    /**
     * adUnit must be non-null, because getPosId is called on it directly.
     */
    public InsertAdPresenter(Activity activity, AdParamsProvider.Builder adUnit,
            AdEvent.SplashAdEvent iAdEvent, String source) {
        super(activity, adUnit, iAdEvent);
        this.adToken = adUnit.getPosId();
        this.source = source;
    }

    /**
     * If the ad is exposed when destroyed, the interstitial provider's max count is set to 0, but
     * only when that provider is the InterstitialAdDataProviderImpl one. The listener is kept, so
     * onAdClosed still reaches it after destroy.
     */
    public void destroy() {
        if (destroyed) {
            return;
        }
        if (state == STATE_EXPOSURE) {
            InterstitialDataProvider provider =
                    (InterstitialDataProvider) ProviderManager.getDefault()
                            .getProvider("InterstitialDataProvider");
            if (provider != null && provider instanceof InterstitialAdDataProviderImpl) {
                ((InterstitialAdDataProviderImpl) provider).setMaxCount(0);
            }
        }
        destroyed = true;
        insertAd = null;
        adParams = null;
        release();
        showCallback = null;
    }

    /**
     * There is no reload path: the ad is shown whatever the state. Only the missing-instance case
     * answers the callback with an error.
     */
    public void show(FeatureCallback callback) {
        if (destroyed) {
            AdEventReporter.reportEventWithExtra(adUnit, "presenter show: ad is destroyed",
                    AD_INSERT, source);
            return;
        }
        if (AdRemoteControlUtils.checkPopupAdControl(activity, adUnit.getPackageName(), 2)) {
            Logger.warn(TAG,
                    "show: fail, insert ads are not allowed to be displayed for a certain period of time after launched.");
            notifyTimeControlError();
            AdEventReporter.reportEventWithExtra(adUnit, "show: popup ad control", AD_INSERT,
                    source);
            return;
        }
        // Stored before the instance check so that onAdShow can answer it.
        showCallback = callback;
        if (insertAd == null) {
            invokeError(callback);
            AdEventReporter.reportEventWithExtra(adUnit, "presenter show: mVivoInsertAd == null",
                    AD_INSERT, source);
            return;
        }
        insertAd.showAd(activity);
        markShowStart();
        AdEventReporter.reportFlaggedEvent(adUnit, AD_INSERT, source);
    }

    public int getDownloadState() {
        return insertAd != null ? insertAd.getAppDownloadState() : -1;
    }

    @Override
    protected void setEvent(Object iEvent) {
        if (iEvent instanceof AdEvent.SplashAdEvent) {
            listener = (AdEvent.SplashAdEvent) iEvent;
        } else {
            Logger.info(TAG, "iEvent is not instanceof IAdEvent.IInsertAdEvent");
        }
    }

    public void bindEvent(Object iEvent) {
        if (iEvent instanceof AdEvent.SplashAdEvent) {
            listener = (AdEvent.SplashAdEvent) iEvent;
        } else {
            Logger.info(TAG, "iEvent is not instanceof IAdEvent.IInsertAdEvent");
        }
    }

    @Override
    protected void createParams() {
        if (adUnit != null) {
            adParams = new InsertAdParamsProvider(adUnit).buildParams();
        }
    }

    /**
     * Runs from the base constructor. No state is set here, so state stays -1 until an exposure or
     * a close.
     */
    @Override
    protected void createAdInstance() {
        if (adParams == null) {
            Logger.info(TAG, "createAdInstance: mInsertAdParams is null");
        }
        if (insertAd != null) {
            return;
        }
        insertAd = new VivoInsertAd(activity, adParams, this);
        insertAd.load();
        // Reported right after load() with the unit, the ad type and a true flag; the load clock
        // starts after it.
        AdErrorReporter.reportAdFailure(adUnit, AD_INSERT, true);
        markLoadStart();
    }

    @Override
    protected String getAdTypeCode() {
        return AD_INSERT;
    }

    private void notifyTimeControlError() {
        listener.onError(1007, activity.getResources()
                .getString(R.string.popup_ad_time_control_insert_error_message));
    }

    @Override
    public void onAdShow() {
        // Show timing is sent with the source through the flagged show report. No destroyed check
        // guards this callback, so the listener and state are still updated after destroy, while
        // the callback is by then null.
        reportShowFailure(AD_INSERT, source);
        if (listener != null) {
            listener.onAdShow(source);
        }
        setState(STATE_EXPOSURE);
        invokeSuccess(showCallback);
        AdReportHelper.reportAdRequest(activity, adUnit == null ? "" : adUnit.getPosId(),
                "insertAd");
    }

    @Override
    public void onAdFailed(VivoAdError error) {
        if (error != null) {
            // Code 402136 returns before any timing report or listener call, so the load clock
            // keeps running.
            if (402136 == error.getErrorCode()) {
                pendingError = error;
                return;
            }
            reportLoadErrorDetail(AD_INSERT, error.getErrorCode(), error.getErrorMsg(), source);
        }
        if (destroyed) {
            return;
        }
        // Load errors reach the listener's onReady with their code and message. A null error is
        // neither reported nor passed on.
        if (listener != null && error != null) {
            listener.onReady(error.getErrorCode(), error.getErrorMsg());
        }
    }

    @Override
    public void onAdReady() {
        // Returns when the instance is gone, for example after destroy, since price and app info
        // are read from it.
        if (insertAd == null) {
            return;
        }
        // The load clock is reported with source, price and price level before the destroyed
        // check.
        reportLoadFailure(AD_INSERT, source, insertAd.getPrice(), insertAd.getPriceLevel());
        if (destroyed) {
            return;
        }
        // A zero price or an empty level keeps the previous value, so price stays 0 and priceLevel
        // stays null if the SDK never supplies them.
        if (insertAd.getPrice() != 0) {
            price = insertAd.getPrice();
        }
        if (!TextUtils.isEmpty(insertAd.getPriceLevel())) {
            priceLevel = insertAd.getPriceLevel();
        }
        if (listener != null) {
            listener.onFailed(price, priceLevel);
        }

        AdDataProvider provider = (AdDataProvider) ProviderManager.getDefault()
                .getProvider("AdDataProvider");

        // App info is keyed by source here, not by a generated token.
        if (provider instanceof AdDataProviderImpl) {
            provider.putAppInfo(source, insertAd.getAppInfo());
        }
    }

    @Override
    public void onAdClick(ClickInfo clickInfo) {

        int clickArea = 0;
        if (clickInfo != null) {
            clickArea = clickInfo.getClickArea();
        }

        // A null ClickInfo, or any area other than 1 or 2, becomes 0; for example, area 3 is
        // reported as 0.
        if (clickArea != 1 && clickArea != 2) {
            clickArea = 0;
        }

        Logger.info(TAG, "onAdClick");

        AdModeReporter.reportModeWithExtra(adUnit, AD_INSERT, source, clickArea);

        if (listener != null) {
            listener.onAdClick(clickArea, source);
        }

    }

    @Override
    public void onAdClosed() {
        // There is no destroyed check: a close after destroy still sets CLOSE and notifies the
        // listener.
        setState(BaseAdPresenter.STATE_CLOSE);
        if (listener != null) {
            listener.onAdClose(source);
        }
    }

    /**
     * A price of 0 gives 202, and a missing instance gives 1003. Otherwise the win is sent, and
     * the result is the held 402136 error if there is one, or 0 with "success".
     */
    public Response notifyWin(int price) {
        if (price == 0) {
            return AdDataUtils
                    .buildResultResponse(202, "sendWinNotification price is invalid");
        } else {
            if (insertAd == null) {
                Logger.error(TAG, "sendWinNotification insert ad is null");
                return AdDataUtils
                        .buildResultResponse(1003, "internal error");
            }
            insertAd.sendWinNotification(price);
            // The held error is cleared once read, so only the first notification after the
            // failure returns it.
            if (pendingError != null) {
                int errorCode = pendingError.getErrorCode();
                String errorMsg = pendingError.getErrorMsg();
                pendingError = null;
                return AdDataUtils
                        .buildResultResponse(errorCode, errorMsg);
            }
            return AdDataUtils.buildResultResponse(0, "success");
        }
    }

    public Response notifyLoss(int reason, int price) {
        // Both problems can appear in one message: reason 0 and price 0 give "sendLossNotification
        // reason is invalid price is invalid".
        if (reason == 0 || price == 0) {
            StringBuilder builder = new StringBuilder();
            builder.append("sendLossNotification");
            if (reason == 0) {
                builder.append(" reason is invalid");
            }

            if (price == 0) {
                builder.append(" price is invalid");
            }

            return AdDataUtils
                    .buildResultResponse(202, builder.toString());
        } else {
            if (insertAd == null) {
                Logger.error(TAG, "sendLossNotification insert ad is null");
                return AdDataUtils.buildResultResponse(1003, "internal error");
            }
            // Sent only with a nonzero reason and price. The held error is handled as in
            // notifyWin.
            insertAd.sendLossNotification(reason, price);
            if (pendingError != null) {
                int errorCode = pendingError.getErrorCode();
                String errorMsg = pendingError.getErrorMsg();
                pendingError = null;
                return AdDataUtils
                        .buildResultResponse(errorCode, errorMsg);
            }
            return AdDataUtils.buildResultResponse(0, "success");
        }
    }

    public String getSource() {
        return source;
    }

    public int getPrice() {
        return price;
    }

    public String getPriceLevel() {
        return priceLevel;
    }

    /**
     * Returns the position id stored at construction.
     */
    public String getAdToken() {
        return adToken;
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
