/*
 * Wraps a banner ad slot for the feature layer. The constructor creates a BannerAdPresenter on the
 * UI thread, and show, hide, setStyle and destroyInstance move onto that thread to act on it. The
 * presenter's callbacks come back through the AdEvent.BannerAdEvent methods and are dispatched to
 * the slot's listeners. The destroyed flag gates most of this: once set, most calls answer a
 * destroyed response or raise error 2000, and most callbacks are dropped. A host lifecycle
 * listener disposes the instance when the host is destroyed.
 */
package com.vivo.hybrid.ad.instance;

import android.app.Activity;

import com.vivo.hybrid.ad.adapter.banner.BannerAdPresenter;
import com.vivo.hybrid.ad.adapter.event.AdEvent;
import com.vivo.hybrid.ad.adapter.params.AdParamsProvider;
import com.vivo.hybrid.ad.adapter.provider.AdReportHelper;
import com.vivo.hybrid.ad.report2.AdEventReporter;
import com.vivo.hybrid.log.Logger;

import java.util.Map;

import org.brivirel.bridge.SimpleHostLifecycleListener;
import org.brivirel.bridge.HostLifecycleRegistry;
import org.brivirel.bridge.ActionResponse;
import org.brivirel.bridge.FeatureCallback;
import org.brivirel.features.vivo.adapter.R;

/**
 * bannerAd控件
 */

public class BannerAdInstance extends org.brivirel.features.ad.a.BannerAdSlotInstance implements AdEvent.BannerAdEvent {

    AdParamsProvider.Builder adInfo;
    private BannerAdPresenter presenter;
    private Activity activity;
    /**
     * Set only by destroyInstance and never cleared afterwards; every guard reads it through
     * isDestroyed.
     */
    private boolean destroyed = false;
    /**
     * Assigned only once registration happens on the UI thread, so destroyInstance unregisters
     * only what was actually registered.
     */
    private HostLifecycleRegistry lifecycleListener;

    /**
     * On host destroy this disposes the instance, which releases the presenter, then unregisters
     * itself if a registry is still held.
     */
    private SimpleHostLifecycleListener activityLifecycleCallback = new SimpleHostLifecycleListener() {
        @Override
        public void onHostDestroy() {
            BannerAdInstance.this.dispose();
            if (lifecycleListener != null) {
                lifecycleListener.unregister(this);
            }
        }
    };

    /**
     * Registration and presenter creation are deferred to the UI thread behind a second validity
     * check. A show or hide that runs before that runnable can find presenter still null.
     */
    public BannerAdInstance(HostLifecycleRegistry lifecycleListener, final Activity activity, final org.brivirel.features.ad.b.BannerAdFeatureInstance.BannerStyle adStyle,
                            final AdParamsProvider.Builder adParams, int packageType) {
        super(activity, adParams.getPosId(), adStyle, packageType);
        this.activity = activity;
        this.destroyed = false;
        this.adInfo = adParams;

        if (isActivityValid()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isActivityValid()) {
                        if (lifecycleListener != null) {
                            BannerAdInstance.this.lifecycleListener = lifecycleListener;
                            BannerAdInstance.this.lifecycleListener.register(activityLifecycleCallback);
                        }
                        presenter = new BannerAdPresenter(activity, adParams, adStyle, presenterListener);
                    }
                }
            });
        }
    }

    /**
     * Field initialisers run before the constructor body, so this is set by the time the presenter
     * is created; destroyInstance clears it.
     */
    private AdEvent.BannerAdEvent presenterListener = this;

    /**
     * When destroyed, answers a destroyed response, raises error 2000 and logs an event. With an
     * invalid activity it answers ERROR. Otherwise the callback is handed to the presenter on the
     * UI thread.
     */
    @Override
    public void show(final FeatureCallback callback) {
        if (isDestroyed()) {
            Logger.d("BannerAdInstance", "show: ad is destroyed");
            if (callback != null) {
                callback.answer(com.vivo.hybrid.ad.adapter.util.AdDataUtils.buildDestroyedResponse(activity));
            }
            reportDestroyError();
            AdEventReporter.reportEvent(adInfo, "show: ad is destroyed", "1");
            return;
        }

        if (!isActivityValid()) {
            if (callback != null) {
                callback.answer(ActionResponse.ERROR);
            }
            AdEventReporter.reportEvent(adInfo, "show: Activity is inValid", "1");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again because the activity may finish between posting the runnable and
                // running it.
                if (isActivityValid()) {
                    Logger.d("BannerAdInstance", "ad show");
                    if (presenter == null) {
                        Logger.d("BannerAdInstance", "show: mBannerAdPresenter == null");
                        if (callback != null) {
                            callback.answer(ActionResponse.ERROR);
                        }
                        AdEventReporter.reportEvent(adInfo, "show: mBannerAdPresenter == null", "1");
                        return;
                    }
                    presenter.showAd(callback);
                }
            }
        });
    }

    /**
     * Unlike show, a missing presenter on the UI thread leaves the callback unanswered.
     */
    @Override
    public void hide(final FeatureCallback callback) {
        if (isDestroyed()) {
            Logger.d("BannerAdInstance", "hide: ad is destroyed");
            if (callback != null) {
                callback.answer(com.vivo.hybrid.ad.adapter.util.AdDataUtils.buildDestroyedResponse(activity));
            }
            reportDestroyError();
            return;
        }

        if (!isActivityValid()) {
            if (callback != null) {
                callback.answer(ActionResponse.ERROR);
            }
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isActivityValid()) {
                    Logger.d("BannerAdInstance", "ad hide");
                    if (presenter == null) {
                        Logger.d("BannerAdInstance", "hide: mBannerAdPresenter == null");
                        return;
                    }
                    presenter.hideAd(callback);
                }
            }
        });
    }

    /**
     * Marks the instance destroyed at once, drops the lifecycle registration and the presenter
     * listener, then releases the presenter on the UI thread. A second call only raises error
     * 2000.
     */
    @Override
    public void destroyInstance() {
        if (isDestroyed()) {
            Logger.d("BannerAdInstance", "destroy: ad is destroyed");
            reportDestroyError();
            return;
        }

        Logger.d("BannerAdInstance", "ad destroy");
        destroyed = true;

        if (lifecycleListener != null) {
            lifecycleListener.unregister(activityLifecycleCallback);
            lifecycleListener = null;
            activityLifecycleCallback = null;
        }
        presenterListener = null;

        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity == null) {
                    return;
                }

                if (presenter == null) {
                    return;
                }
                presenter.destroyAd();
                presenter = null;
            }
        });

    }

    /**
     * Unlike destroyInstance, a repeat call is silent and raises no error.
     */
    @Override
    public void dispose() {
        if (isDestroyed()) {
            Logger.d("BannerAdInstance", "release: ad is destroyed");
            return;
        }
        Logger.d("BannerAdInstance", "ad release");
        destroyInstance();
    }

    /**
     * Returns true once the base class accepts the style and a presenter exists. The presenter
     * picks up the style later on the UI thread, and only if the activity is still valid by then.
     */
    @Override
    public boolean setStyle(org.brivirel.features.ad.b.BannerAdFeatureInstance.BannerStyle adStyle) {
        if (isDestroyed()) {
            Logger.d("BannerAdInstance", "setStyle: ad is destroyed");
            reportDestroyError();
            return false;
        }

        boolean updateRet = super.setStyle(adStyle);
        Logger.d("BannerAdInstance", "ad setStyle");
        if (!updateRet) {
            return false;
        }
        if (presenter == null) {
            Logger.d("BannerAdInstance", "destroy: mBannerAdPresenter == null");
            return false;
        }
        if (isActivityValid()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isActivityValid()) {
                        // currentStyle is read when the runnable runs, so a later setStyle that
                        // lands before then is the one applied.
                        presenter.updateAdParams(currentStyle);
                    }
                }
            });
        }

        return true;
    }

    @Override
    public void onError(int code, String msg) {
        if (isDestroyed()) {
            Logger.d("BannerAdInstance", "onAdError: ad is destroyed");
            return;
        }
        Logger.d("BannerAdInstance", "onAdError: code= " + code + " msg= " + msg);
        dispatchError(code, msg);
    }

    @Override
    public void onAdLoad(String requestId) {
        if (isDestroyed()) {
            Logger.d("BannerAdInstance", "onBannerAdLoad: ad is destroyed");
            return;
        }
        Logger.d("BannerAdInstance", "onBannerAdLoad");
        dispatchLoad(requestId);
    }

    @Override
    public void onClose() {
        if (isDestroyed()) {
            Logger.d("BannerAdInstance", "onBannerAdClose: ad is destroyed");
            return;
        }
        Logger.d("BannerAdInstance", "onBannerAdShow");
        dispatchClose();
    }

    @Override
    public void onLayoutChanged(int realWidth, int realHeight) {
        if (isDestroyed()) {
            Logger.d("BannerAdInstance", "onBannerAdResize: ad is destroyed");
            return;
        }
        Logger.d("BannerAdInstance", "onBannerAdResize: realWidth= " + realWidth + " realHeight= " + realHeight);
        notifyResize(realWidth, realHeight);
    }

    /**
     * Not gated by the destroyed flag, unlike the load, close, error and resize callbacks.
     */
    @Override
    public void onClick(int clickArea) {
        dispatchClick(clickArea);
    }

    /**
     * Dispatches the status, then reports it with a flag that is true only when at least one
     * onStatusChanged listener is registered.
     */
    @Override
    public void onDownloadStatus(String status, String requestId) {
        dispatchStatusChanged(status, requestId);
        if (this.activity != null && this.adInfo != null) {
            Map<String, FeatureCallback> listenerMap = eventListeners.get("onStatusChanged");
            boolean noListener = listenerMap == null || listenerMap.size() == 0;
            boolean flowMonitor = !noListener;
            AdReportHelper.reportAdStatus(this.activity, this.adInfo.getPackageName(), this.adInfo.getChannel(), status, "1",
                    flowMonitor);
        }
    }

    /**
     * Returns without answering the callback when destroyed or before the presenter exists.
     */
    public void getAppDownloadState(FeatureCallback callback) {
        if (isDestroyed()) {
            Logger.d("BannerAdInstance", "getAppDownloadState: ad is destroyed");
            return;
        }

        if (presenter == null) {
            Logger.d("BannerAdInstance", "getAppDownloadState: mBannerAdPresenter is null");
            return;
        }
        Logger.d("BannerAdInstance", "getAppDownloadState");
        answerDownloadState(callback, this.presenter.getAppDownloadState());
    }

    /**
     * A finishing or destroyed activity counts as invalid, as does a null one.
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
