/*
 * Wraps a NativeAdPresenter for native ads. The constructor creates the presenter synchronously on
 * the caller's thread, with no UI-thread step. load, reportAdShow and reportAdClick forward
 * straight to the presenter, and loaded ad lists and errors come back through
 * AdEvent.NativeAdEvent to the base notify methods. destroy() sets a one-way flag and destroys the
 * presenter, and release() also drops the presenter reference.
 */
package org.dornetor.vivo.ad.instance;

import android.app.Activity;

import java.util.List;

import org.dornetor.features.ad.base.BaseNativeAdInstance;
import org.dornetor.features.ad.reward.NativeAdModel.AdItem;
import org.dornetor.features.vivo.adapter.R;
import org.dornetor.sdk.util.SdkLogger;
import org.dornetor.vivo.ad.adapter.events.AdEvent;
import org.dornetor.vivo.ad.adapter.params.BaseParams;
import org.dornetor.vivo.ad.adapter.presenter.NativeAdPresenter;

/**
 * 原生广告功能
 */
public class NativeAdInstance extends BaseNativeAdInstance implements AdEvent.NativeAdEvent {
    private static final String TAG = "NativeAdInstance";

    /**
     * Package-private; only release() nulls it, so after a plain destroy() it still refers to the
     * destroyed presenter.
     */
    NativeAdPresenter nativePresenter;
    private Activity activity;
    private boolean destroyed = false;

    public NativeAdInstance(Activity activity, BaseParams.Builder params) {
        super(activity, params.getPositionId());
        this.activity = activity;
        this.destroyed = false;
        this.nativePresenter = new NativeAdPresenter(activity, params, this);
    }

    // 广告已销毁
    private void reportDestroyError() {
        // Error code 2000 with a localized message read from activity's resources.
        notifyError(
                2000,
                activity.getResources().getString(R.string.dornetor_vivo_ad_destroy_status_error_message)
        );
    }

    @Override
    public void load() {
        // Once destroyed, each public method reports the destroy error instead of reaching the
        // presenter.
        if (isDestroyed()) {
            SdkLogger.warn(TAG, "load: ad is destroyed");
            reportDestroyError();
            return;
        }
        SdkLogger.warn(TAG, "load");
        if (nativePresenter == null) {
            return;
        }

        nativePresenter.loadAd();
    }

    @Override
    public void reportAdShow(String adId) {
        if (isDestroyed()) {
            SdkLogger.warn(TAG, "reportAdShow: ad is destroyed, adId= " + adId);
            reportDestroyError();
            return;
        }
        SdkLogger.warn(TAG, "reportAdShow: adId= " + adId);
        if (nativePresenter == null) {
            return;
        }

        nativePresenter.reportAdShow(adId);
    }

    @Override
    public void reportAdClick(String adId) {
        if (isDestroyed()) {
            SdkLogger.warn(TAG, "reportAdClick: ad is destroyed, adId= " + adId);
            reportDestroyError();
            return;
        }
        SdkLogger.warn(TAG, "reportAdClick: adId= " + adId);
        if (nativePresenter == null) {
            return;
        }

        nativePresenter.reportAdClick(adId);
    }

    @Override
    public void destroy() {
        if (isDestroyed()) {
            SdkLogger.warn(TAG, "destroy: ad is destroyed");
            reportDestroyError();
            return;
        }
        destroyed = true;
        SdkLogger.warn(TAG, "destroy");
        if (nativePresenter == null) {
            return;
        }

        nativePresenter.destroy();
    }

    @Override
    public void release() {
        if (isDestroyed()) {
            SdkLogger.warn(TAG, "release: ad is destroyed");
            return;
        }

        SdkLogger.warn(TAG, "release");
        destroy();
        // Cleared so no reference to the presenter remains here; if destroy() ran first, release()
        // returns early and the reference stays.
        nativePresenter = null;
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
    public void onAdsLoaded(List<AdItem> adEntityList) {
        // Events arriving after destroy() are logged and never reach the base class.
        if (isDestroyed()) {
            SdkLogger.warn(TAG, "onNativeAdLoad: ad is destroyed");
            return;
        }
        SdkLogger.warn(TAG, "onNativeAdLoad");
        // A null or empty list is logged and dropped, so neither a load nor an error is notified.
        if (adEntityList == null || adEntityList.size() <= 0) {
            SdkLogger.warn(TAG, "adEntityList is empty");
            return;
        }
        notifyAdsLoaded(adEntityList);
    }

    private boolean isDestroyed() {
        return destroyed;
    }

}
