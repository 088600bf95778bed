/*
 * Wraps an interstitial ad slot. The constructor creates an InsertAdLoadPresenter on the UI thread
 * with this instance as its listener, and show and destroyInstance act on that presenter from the
 * UI thread. Presenter events return through the AdEvent.RewardVideoAdEvent methods and are
 * dispatched to the slot's listeners unless the instance is destroyed. Once the destroyed flag is
 * set, show answers a destroyed response and any repeat destroy raises error 2000.
 */
package com.vivo.hybrid.ad.instance;

import android.app.Activity;

import com.vivo.hybrid.ad.adapter.banner.InsertAdLoadPresenter;
import com.vivo.hybrid.ad.adapter.event.AdEvent;
import com.vivo.hybrid.ad.adapter.params.AdParamsProvider;
import com.vivo.hybrid.ad.report2.AdEventReporter;
import com.vivo.hybrid.log.Logger;

import org.brivirel.bridge.FeatureCallback;
import org.brivirel.features.vivo.adapter.R;

/**
 * 插屏广告实例
 */

public class InsertAdInstance extends org.brivirel.features.ad.a.InterstitialAdSlotInstance implements AdEvent.RewardVideoAdEvent {

    private InsertAdLoadPresenter presenter;
    private Activity activity;
    private AdParamsProvider.Builder adInfo;
    /**
     * Refers to this instance; the constructor's runnable passes it to the presenter as its
     * listener.
     */
    private AdEvent.RewardVideoAdEvent listener;
    private boolean destroyed = false;

    /**
     * Presenter creation waits for the UI thread, so an early show may find it null and only log
     * an event.
     */
    public InsertAdInstance(final Activity activity, final AdParamsProvider.Builder builder) {
        super(activity, builder.getPosId());
        this.activity = activity;
        listener = this;
        this.destroyed = false;
        this.adInfo = builder;
        if (isActivityValid()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isActivityValid()) {
                        presenter = new InsertAdLoadPresenter(activity, builder, listener);
                    }
                }
            });
        }
    }

    /**
     * With an invalid activity nothing is posted and the callback is never answered; a missing
     * presenter on the UI thread only logs an event.
     */
    @Override
    public void show(final FeatureCallback callback) {
        if (isDestroyed()) {
            Logger.d("InsertAdInstance", "show: ad is destroyed");
            if (callback != null) {
                callback.answer(com.vivo.hybrid.ad.adapter.util.AdDataUtils.buildDestroyedResponse(activity));
            }
            reportDestroyError();
            AdEventReporter.reportEvent(adInfo, "show: ad is destroyed", "2");
            return;
        }

        if (isActivityValid()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isActivityValid()) {
                        Logger.d("InsertAdInstance", "show");
                        if (presenter == null) {
                            AdEventReporter.reportEvent(adInfo, "show: mInsertAdPresenter == null", "2");
                            return;
                        }
                        presenter.show(callback);
                    }
                }
            });
        }
    }

    /**
     * The flag is set before the UI-thread release, so callbacks arriving in between are already
     * ignored.
     */
    @Override
    public void destroyInstance() {
        if (isDestroyed()) {
            Logger.d("InsertAdInstance", "destroy: ad is destroyed");
            reportDestroyError();
            return;
        }
        destroyed = true;
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity != null) {
                        Logger.d("InsertAdInstance", "destroy");
                        if (presenter == null) {
                            return;
                        }
                        presenter.release();
                        presenter = null;
                    }
                }
            });
        }
    }

    /**
     * A repeat call is silent, whereas destroyInstance raises error 2000.
     */
    @Override
    public void dispose() {
        if (isDestroyed()) {
            Logger.d("InsertAdInstance", "release: ad is destroyed");
            return;
        }
        Logger.d("InsertAdInstance", "release");
        destroyInstance();
    }

    @Override
    public void onError(int code, String msg) {
        if (isDestroyed()) {
            Logger.d("InsertAdInstance", "onAdError: ad is destroyed");
            return;
        }
        Logger.d("InsertAdInstance", "onAdError: code= " + code + " msg= " + msg);
        dispatchError(code, msg);
    }

    @Override
    public void onAdLoad(String requestId) {
        if (isDestroyed()) {
            Logger.d("InsertAdInstance", "onInsertAdLoad: ad is destroyed");
            return;
        }
        Logger.d("InsertAdInstance", "onInsertAdLoad");
        dispatchLoad(requestId);
    }

    @Override
    public void onAdClose() {
        if (isDestroyed()) {
            Logger.d("InsertAdInstance", "onInsertAdClose: ad is destroyed");
            return;
        }
        Logger.d("InsertAdInstance", "onInsertAdClose");
        dispatchClose();
    }

    @Override
    public void onAdClick(int clickArea) {
        if (isDestroyed()) {
            Logger.d("InsertAdInstance", "onInsertAdClick: ad is destroyed");
            return;
        }
        Logger.d("InsertAdInstance", "onInsertAdClick");
        dispatchClick(clickArea);
    }

    /**
     * Returns without answering the callback when destroyed or before the presenter exists.
     */
    public void getAppDownloadState(FeatureCallback callback) {
        if (isDestroyed()) {
            Logger.d("InsertAdInstance", "getAppDownloadState: ad is destroyed");
            return;
        }

        if (presenter == null) {
            Logger.d("InsertAdInstance", "getAppDownloadState: mInsertAdPresenter is null");
            return;
        }
        Logger.d("InsertAdInstance", "getAppDownloadState");
        answerDownloadState(callback, this.presenter.getDownloadState());
    }

    /**
     * A null, finishing or destroyed activity counts as invalid.
     */
    private boolean isActivityValid() {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * Error 2000 carries the localized destroyed-status message from resources.
     */
    private void reportDestroyError() {
        dispatchError(2000,
                activity.getResources().getString(R.string.vivo_ad_destroy_status_error_message));
    }

    private boolean isDestroyed() {
        return this.destroyed;
    }
}
