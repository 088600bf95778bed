/*
 * Adapts a banner ad to the shared banner base class. Public calls drive a BannerPresenter, and
 * the presenter's events come back to the base notify methods. The presenter is created on the UI
 * thread after the constructor returns. Each show, hide and setStyle call moves to the UI thread
 * and checks the Activity again before touching the presenter. A one-way destroyed flag, set only
 * by destroy(), gates every entry point and event callback, and the container's lifecycle listener
 * leads through release() into the same destroy() path.
 */
package org.dornetor.vivo.ad.instance;

import android.app.Activity;

import org.dornetor.bridge.AdCallback;
import org.dornetor.bridge.ApiResult;
import org.dornetor.bridge.LifecycleListener;
import org.brivirel.bridge.NativeInterface;
import org.dornetor.features.ad.base.BaseBannerAdInstance;
import org.dornetor.features.ad.reward.BannerAdModel.AdLayoutParams;
import org.dornetor.features.vivo.adapter.R;
import org.dornetor.sdk.util.SdkLogger;
import org.dornetor.vivo.ad.adapter.data.AdDataUtils;
import org.dornetor.vivo.ad.adapter.events.AdEvent;
import org.dornetor.vivo.ad.adapter.params.BaseParams;
import org.dornetor.vivo.ad.adapter.presenter.BannerPresenter;

/**
 * banner广告功能
 */
public class BannerAdInstance extends BaseBannerAdInstance implements AdEvent.BannerAdEvent {
    private static final String TAG = "BannerAdInstance";

    private Activity activity;
    /**
     * One-way flag: only destroy() sets it and nothing clears it, so after teardown every public
     * method and event callback takes its early-exit branch.
     */
    private boolean destroyed;

    /**
     * Registered with the container so that its onDestroy tears the ad down through release().
     * destroy() clears adContainer, so the self-removal below is reached only when release() found
     * the ad already destroyed.
     */
    private LifecycleListener destroyListener = new LifecycleListener() {
        @Override
        public void onDestroy() {
            release();
            if (adContainer != null) {
                adContainer.removeLifecycleListener(this);
            }
        }
    };

    private BannerPresenter bannerPresenter;
    private NativeInterface adContainer;
    /**
     * Event sink handed to the presenter; it refers to this instance, and destroy() clears it.
     */
    private AdEvent.BannerAdEvent adCallback;

    public BannerAdInstance(NativeInterface container, Activity activity, final AdLayoutParams adLayoutParams,
                            final BaseParams.Builder params, int vpnPort) {
        super(activity, params.getPositionId(), adLayoutParams, vpnPort);
        this.adCallback = this;
        this.activity = activity;
        this.destroyed = false;
        // A finishing or destroyed Activity leaves bannerPresenter null and no listener
        // registered, so later show() calls report ApiResult.ERROR.
        if (!isActivityAlive()) {
            return;
        }
        // runOnUiThread runs the block at once on the UI thread but posts it from any other
        // thread, so bannerPresenter can still be null when the constructor returns; the null
        // checks in show, hide and setStyle cover that window.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Activity 已结束或销毁时不再初始化广告
                if (!isActivityAlive()) {
                    return;
                }
                // A null container is accepted; then no lifecycle hook exists and teardown depends
                // on an explicit destroy() or release().
                if (container != null) {
                    adContainer = container;
                    adContainer.addLifecycleListener(destroyListener);
                }
                bannerPresenter = new BannerPresenter(activity, params, adLayoutParams, adCallback);
            }
        });
    }

    // 广告已销毁
    private void reportDestroyError() {
        // Reports error code 2000 with a localized message through the base notifyError; it reads
        // resources from activity, so activity must be non-null.
        notifyError(
                2000,
                activity.getResources().getString(R.string.dornetor_vivo_ad_destroy_status_error_message)
        );
    }

    @Override
    public void show(final AdCallback adCallback) {
        // Checks run in a fixed order: a destroyed ad gets the destroy-error response on the
        // callback plus a base error notification, while a dead Activity gets only ApiResult.ERROR
        // on the callback.
        if (isDestroyed()) {
            SdkLogger.warn(TAG, "show: ad is destroyed");
            if (adCallback != null) {
                adCallback.callback(
                        AdDataUtils.buildAdHasDestroyErrorResponse(this.activity));
            }
            reportDestroyError();
            return;
        }

        if (!isActivityAlive()) {
            if (adCallback != null) {
                adCallback.callback(ApiResult.ERROR);
            }
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again because the Activity may finish between posting this block and
                // running it; in that case the callback is never invoked.
                if (!isActivityAlive()) {
                    return;
                }
                SdkLogger.warn(TAG, "ad show");
                // Null when the constructor's block was skipped or has not run yet, or after
                // destroy() cleared it.
                if (bannerPresenter == null) {
                    SdkLogger.warn(TAG, "show: mBannerAdPresenter == null");
                    if (adCallback != null) {
                        adCallback.callback(ApiResult.ERROR);
                    }
                    return;
                }
                bannerPresenter.show(adCallback);
            }
        });
    }

    @Override
    public void hide(final AdCallback adCallback) {
        if (isDestroyed()) {
            SdkLogger.warn(TAG, "hide: ad is destroyed");
            if (adCallback != null) {
                adCallback.callback(
                        AdDataUtils.buildAdHasDestroyErrorResponse(this.activity));
            }
            reportDestroyError();
            return;
        }

        if (!isActivityAlive()) {
            if (adCallback != null) {
                adCallback.callback(ApiResult.ERROR);
            }
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isActivityAlive()) {
                    return;
                }
                SdkLogger.warn(TAG, "ad hide");
                if (bannerPresenter == null) {
                    SdkLogger.warn(TAG, "hide: mBannerAdPresenter == null");
                    // Unlike show(), this path does not invoke the caller's callback.
                    return;
                }
                bannerPresenter.hide(adCallback);
            }
        });
    }

    @Override
    public void destroy() {
        if (isDestroyed()) {
            SdkLogger.warn(TAG, "destroy: ad is destroyed");
            reportDestroyError();
            return;
        }
        SdkLogger.warn(TAG, "ad destroy");
        // Set before any teardown so presenter events arriving meanwhile are dropped by the
        // callback methods below.
        destroyed = true;
        if (adContainer != null) {
            adContainer.removeLifecycleListener(destroyListener);
            adContainer = null;
            destroyListener = null;
        }
        adCallback = null;
        if (activity != null) {
            // The presenter is torn down on the UI thread; nothing in this class nulls activity,
            // so the inner check matters only if null was passed in.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity == null) {
                        return;
                    }
                    if (bannerPresenter == null) {
                        return;
                    }

                    bannerPresenter.destroy();
                    bannerPresenter = null;
                }
            });
        }
    }

    @Override
    public void release() {
        // Already destroyed: only logs, without the error notification that destroy() would send,
        // so a lifecycle-driven release after an explicit destroy sends no second error.
        if (isDestroyed()) {
            SdkLogger.warn(TAG, "release: ad is destroyed");
            return;
        }
        SdkLogger.warn(TAG, "ad release");
        destroy();
    }

    @Override
    public boolean setStyle(final AdLayoutParams params) {
        if (isDestroyed()) {
            SdkLogger.warn(TAG, "setStyle: ad is destroyed");
            reportDestroyError();
            return false;
        }
        // The base class decides whether the new params are accepted; on false the presenter is
        // left untouched.
        boolean result = super.setStyle(params);
        SdkLogger.warn(TAG, "ad setStyle");
        if (!result) {
            return false;
        }

        // Checked on the calling thread, so a presenter whose creation is still pending makes
        // setStyle return false.
        if (bannerPresenter == null) {
            SdkLogger.warn(TAG, "destroy: mBannerAdPresenter == null");
            return false;
        }

        // If the Activity is no longer alive, the update is skipped but true is still returned.
        if (isActivityAlive()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isActivityAlive() || bannerPresenter == null) {
                        return;
                    }
                    // Passes the inherited layoutParams field, not the params argument.
                    bannerPresenter.setStyle(layoutParams);
                }
            });
        }

        return true;
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        if (isDestroyed()) {
            SdkLogger.warn(TAG, "onAdError: ad is destroyed");
            return;
        }
        SdkLogger.warn(TAG, "onAdError: code= " + errorCode + " msg= " + errorMsg);
        notifyError(errorCode, errorMsg);
    }

    @Override
    public void onReady() {
        if (isDestroyed()) {
            SdkLogger.warn(TAG, "onBannerAdLoad: ad is destroyed");
            return;
        }
        SdkLogger.warn(TAG, "onBannerAdLoad");
        notifyLoad();
    }

    @Override
    public void onClose() {
        if (isDestroyed()) {
            SdkLogger.warn(TAG, "onBannerAdClose: ad is destroyed");
            return;
        }
        SdkLogger.warn(TAG, "onBannerAdShow");
        notifyClose();
    }

    @Override
    public void onSizeChanged(int width, int height) {
        if (isDestroyed()) {
            SdkLogger.warn(TAG, "onBannerAdResize: ad is destroyed");
            return;
        }
        SdkLogger.warn(TAG, "onBannerAdResize: realWidth= " + width + " realHeight= " + height);
        notifyResize(width, height);
    }

    /**
     * Alive means non-null, not finishing and not destroyed; each UI-thread step checks this both
     * before posting and when the block runs.
     */
    private boolean isActivityAlive() {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    private boolean isDestroyed() {
        return destroyed;
    }

}
