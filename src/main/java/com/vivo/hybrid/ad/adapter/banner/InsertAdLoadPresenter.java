/*
 * Drives an insert ad that starts loading as soon as the presenter is built and is handed to the
 * page as a token before it is shown. The base constructor creates the VivoInsertAd, starts its
 * load and moves state from init to loading. The SDK then calls back into the IAdListener methods
 * here. The first onAdReady, while preloading, publishes a fresh token and stores the ad's app
 * info under it. Later ready callbacks come from reloads in show and display the ad, and a close
 * or load failure leaves a state in which the next show reloads.
 */
package com.vivo.hybrid.ad.adapter.banner;

import android.app.Activity;

import com.vivo.hybrid.ad.adapter.event.AdEvent;
import com.vivo.hybrid.ad.adapter.params.AdParamsProvider;
import com.vivo.hybrid.ad.adapter.params.InsertAdParamsProvider;
import com.vivo.hybrid.ad.adapter.provider.AdDataProvider;
import com.vivo.hybrid.ad.adapter.provider.AdDataProviderImpl;
import com.vivo.hybrid.ad.adapter.util.AdDataUtils;
import com.vivo.hybrid.ad.adapter.util.AdRemoteControlUtils;
import com.vivo.hybrid.ad.adapter.util.AdReportHelper;
import com.vivo.hybrid.ad.report2.AdEventReporter;
import com.vivo.hybrid.ad.report2.AdModeReporter;
import com.vivo.hybrid.log.Logger;
import com.vivo.mobilead.insert.InsertAdParams;
import com.vivo.mobilead.insert.VivoInsertAd;
import com.vivo.mobilead.listener.ClickInfo;
import com.vivo.mobilead.listener.IAdListener;
import com.vivo.mobilead.model.VivoAdError;

import java.util.UUID;

import org.brivirel.bridge.FeatureCallback;
import org.brivirel.features.vivo.adapter.R;
import org.brivirel.runtime.ProviderManager;

/**
 * [插屏广告代加载场景]
 */
public class InsertAdLoadPresenter extends BaseAdPresenter<InsertAdParamsProvider> implements
        IAdListener {

    private static final String TAG = "InsertAdPresenter";
    private static final String AD_INSERT = "2";

    /**
     * setEvent assigns this during the base constructor; because the field has no initializer,
     * that value survives. destroy clears it.
     */
    AdEvent.RewardVideoAdEvent listener;

    /**
     * Callback from the latest show. onAdShow answers it with success, and onAdFailed clears it.
     */
    private FeatureCallback showCallback;

    private VivoInsertAd insertAd;
    private InsertAdParams adParams;

    // 预加载
    private boolean preloading = true;

    public InsertAdLoadPresenter(Activity activity, AdParamsProvider.Builder adUnit,
            AdEvent.RewardVideoAdEvent iEvent) {
        super(activity, adUnit, iEvent);
    }

    @Override
    protected void setEvent(Object iEvent) {
        if (iEvent instanceof AdEvent.RewardVideoAdEvent) {
            listener = (AdEvent.RewardVideoAdEvent) iEvent;
        } else {
            Logger.info(TAG, "iEvent is not instanceof IAdEvent.IInsertAdEvent");
        }
    }

    @Override
    protected String getAdTypeCode() {
        return AD_INSERT;
    }

    @Override
    protected void createParams() {
        if (adUnit != null) {
            adParams = new InsertAdParamsProvider(adUnit).buildParams();
        }
    }

    /**
     * Runs from the base constructor. A null adParams is only logged, and the ad is still built
     * with it; once an instance exists, a later call returns at once. The order is init state,
     * load, start the load clock, then the loading state.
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
        setState(BaseAdPresenter.STATE_INIT);
        insertAd.load();
        markLoadStart();
        setState(BaseAdPresenter.STATE_LOADING);
    }

    /**
     * Sends error 1007 with the localized time-control message to the listener.
     */
    private void notifyTimeControlError() {
        listener.onError(1007, activity.getResources()
                .getString(R.string.popup_ad_time_control_insert_error_message));
    }

    /**
     * The checks run in order: destroyed, the popup time control, then a missing ad instance. Only
     * the missing-instance case answers the callback with an error. After a close or load failure
     * the ad is reloaded with preloading off, so onAdReady shows it; in any other state the loaded
     * ad is shown directly.
     */
    public void show(FeatureCallback callback) {
        if (destroyed) {
            AdEventReporter.reportEvent(adUnit, "presenter show: ad is destroyed", AD_INSERT);
            return;
        }
        if (AdRemoteControlUtils.checkPopupAdControl(activity, adUnit.getPackageName(), 2)) {
            Logger.warn(TAG,
                    "show: fail, insert ads are not allowed to be displayed for a certain period of time after launched.");
            notifyTimeControlError();
            AdEventReporter.reportEvent(adUnit, "show: popup ad control", AD_INSERT);
            return;
        }
        // Stored before the instance check so that onAdShow or onAdFailed can answer this call
        // later.
        showCallback = callback;
        if (insertAd == null) {
            invokeError(callback);
            AdEventReporter.reportEvent(adUnit, "presenter show: mVivoInsertAd == null",
                    AD_INSERT);
            return;
        }
        if (state == BaseAdPresenter.STATE_CLOSE || state == BaseAdPresenter.STATE_LOAD_FAIL) {
            Logger.info(TAG, "show: load ad");
            if (AdRemoteControlUtils.checkPopupAdControl(activity, adUnit.getPackageName(), 2)) {
                Logger.warn(TAG,
                        "show: fail, insert ads are not allowed to be displayed for a certain period of time after launched.");
                notifyTimeControlError();
                AdEventReporter.reportEvent(adUnit, "show: popup ad control", AD_INSERT);
                return;
            }
            // This reload is not a preload, so the ready from it shows the ad instead of
            // publishing a token.
            preloading = false;
            insertAd.load();
            markLoadStart();
            setState(BaseAdPresenter.STATE_LOADING);
        } else {
            Logger.info(TAG, "show: show ad");
            insertAd.showAd(activity);
            markShowStart();
        }
        // Reached after both a reload and a direct show, so each accepted call reports one event.
        AdEventReporter.reportSimpleEvent(adUnit, AD_INSERT);
    }

    /**
     * Returns -1 when no ad instance exists, for example after destroy.
     */
    public int getDownloadState() {
        return insertAd != null ? insertAd.getAppDownloadState() : -1;
    }

    /**
     * A repeat call does nothing. Later SDK callbacks still send their timing reports, because
     * those run before their destroyed checks.
     */
    public void destroy() {
        if (destroyed) {
            return;
        }
        destroyed = true;
        listener = null;
        insertAd = null;
        adParams = null;
        release();
    }

    @Override
    public void onAdShow() {
        // Show timing is reported before the destroyed check, so it is sent even after destroy.
        reportShowSuccess(AD_INSERT);
        if (destroyed) {
            return;
        }
        setState(BaseAdPresenter.STATE_EXPOSURE);
        invokeSuccess(showCallback);
        AdReportHelper.reportAdRequest(activity, adUnit == null ? "" : adUnit.getPosId(),
                "insertAd");
    }

    @Override
    public void onAdFailed(VivoAdError error) {
        if (error != null) {
            // The failed load is timed before the destroyed check.
            reportLoadErrorCode(AD_INSERT, error.getErrorCode(), error.getErrorMsg());
        }
        if (destroyed) {
            return;
        }
        // LOAD_FAIL makes the next show reload instead of showing.
        setState(BaseAdPresenter.STATE_LOAD_FAIL);
        if (error != null) {
            AdDataUtils.reportError(error.getErrorCode(), error.getErrorMsg(), listener, showCallback);
            AdReportHelper.reportAdRequestFailed(activity,
                    adUnit == null ? "" : adUnit.getPosId(),
                    "insertAd", error.getErrorCode(), error.getErrorMsg());
        }
        // Cleared so this callback is not answered again unless a new show sets one.
        showCallback = null;
    }

    @Override
    public void onAdReady() {
        reportLoadSuccess(AD_INSERT);
        if (destroyed) {
            return;
        }
        // Only the first ready after construction takes this branch, because preloading is set
        // false at its end. Every later ready comes from a reload in show.
        if (isPreloading()) {
            setState(BaseAdPresenter.STATE_LOAD_SUCCESS);
            // A random UUID with its dashes removed: 32 hex characters.
            String adToken = UUID.randomUUID().toString().replaceAll("-", "");
            if (listener != null) {
                listener.onAdLoad(adToken);
                if (insertAd != null) {
                    AdDataProvider provider = (AdDataProvider) ProviderManager.getDefault()
                            .getProvider("AdDataProvider");

                    // App info is stored only when the registered provider is the
                    // AdDataProviderImpl one, keyed by the token just published.
                    if (provider instanceof AdDataProviderImpl) {
                        provider.putAppInfo(adToken, insertAd.getAppInfo());
                    }
                }
            }
            preloading = false;
        } else {
            // Reload case: show the ad now and start the show clock that onAdShow reports.
            if (insertAd != null) {
                insertAd.showAd(activity);
            }
            markShowStart();
        }
    }

    @Override
    public void onAdClick(ClickInfo clickInfo) {

        // A null ClickInfo, or any area other than 1 or 2, is reported as 0; for example, area 5
        // becomes 0. There is no destroyed check here, so the click is still reported after
        // destroy, while the listener is then null.
        int clickArea = 0;
        if (clickInfo != null) {
            clickArea = clickInfo.getClickArea();
        }

        if (clickArea != 1 && clickArea != 2) {
            clickArea = 0;
        }

        Logger.info(TAG, "onAdClick");

        AdModeReporter.reportMode(adUnit, AD_INSERT, clickArea);

        if (listener != null) {
            listener.onAdClick(clickArea);
        }
    }

    @Override
    public void onAdClosed() {

        if (destroyed) {
            return;
        }
        // CLOSE makes the next show reload a fresh ad.
        setState(BaseAdPresenter.STATE_CLOSE);
        if (listener != null) {
            listener.onAdClose();
        }
    }

    private boolean isPreloading() {
        return preloading;
    }
}
