/*
 * Native ad slot that hands all its work to one NativeAdPresenter built in the constructor.
 * load(), reportAdShow() and reportAdClick() forward to that presenter, and its results come back
 * through onAdLoad() and onError(), which pass them to the base class. A destroyed flag, set once
 * by destroyInstance(), makes these calls log, report and send error 2000 instead, and makes the
 * callbacks return silently. dispose() destroys the instance and then drops the presenter.
 */
package com.vivo.hybrid.ad.instance;

import android.app.Activity;

import com.vivo.hybrid.ad.adapter.banner.NativeAdPresenter;
import com.vivo.hybrid.ad.adapter.event.AdEvent;
import com.vivo.hybrid.ad.adapter.params.AdParamsProvider;
import com.vivo.hybrid.ad.report2.AdErrorReporter;
import com.vivo.hybrid.ad.report2.AdEventReporter;
import com.vivo.hybrid.ad.report2.AdLoadReporter;
import com.vivo.hybrid.log.Logger;

import java.util.List;

import org.brivirel.a.NativeAdEntity;
import org.brivirel.features.ad.a.NativeAdSlotInstance;
import org.brivirel.features.vivo.adapter.R;

public class NativeAdInstance extends NativeAdSlotInstance implements AdEvent.AppListAdEvent {

    private static final String TAG = "NativeAdInstance";

    private String adId;

    private Activity activity;

    // 判断全局是否销毁
    private boolean destroyed = false;

    AdParamsProvider.Builder adRequest;



    NativeAdPresenter presenter;

    public NativeAdInstance(Activity activity, AdParamsProvider.Builder adRequest) {
        super(activity, adRequest.getPosId());
        // adId holds the request's package name, not the position id passed to the base class.
        this.adId = adRequest.getPackageName();
        this.activity = activity;
        destroyed = false;
        this.adRequest = adRequest;
        presenter = new NativeAdPresenter(activity, adRequest, this);
    }

    private void sendDestroyError() {
        dispatchError(2000, activity.getResources()
                .getString(R.string.vivo_ad_destroy_status_error_message));
    }

    @Override
    public void load() {
        if (isDestroyed()) {
            Logger.d(TAG, "load: ad is destroyed");
            sendDestroyError();
            AdErrorReporter.reportAdFailure(
                    adRequest, "load: ad is destroyed", "4");
            return;
        }
        Logger.d(TAG, "load");
        // presenter only becomes null in dispose(), which first sets destroyed, so in that case
        // the destroyed check above returns first.
        if (presenter == null) {
            AdErrorReporter.reportAdFailure(
                    adRequest, "load: mNativeAdPresenter is null",
                    "4");
            return;
        }
        presenter.load();
    }


    @Override
    public void reportAdShow(String packageName) {
        if (isDestroyed()) {
            Logger.d(TAG, "instance:reportAdShow: ad is destroyed");
            sendDestroyError();
            AdEventReporter.reportEvent(adRequest, "instance:reportAdShow: ad is destroyed", "4");
            return;
        }
        Logger.d(TAG, "reportAdShow: adId= " + packageName);
        if (presenter == null) {
            AdEventReporter.reportEvent(adRequest, "instance:reportAdShow: mNativeAdPresenter == null", "4");
            return;
        }
        presenter.reportAdShow(packageName);
    }


    /**
     * Failures here are reported through AdLoadReporter, while reportAdShow() uses
     * AdEventReporter.
     */
    @Override
    public void reportAdClick(String packageName) {
        if (isDestroyed()) {
            Logger.d(TAG, "reportAdClick: ad is destroyed, adId= " + packageName);
            sendDestroyError();
            AdLoadReporter.reportAdLoad(adRequest, "reportAdClick: ad is destroyed", "4");
            return;
        }
        Logger.d(TAG, "reportAdClick: adId= " + packageName);
        if (presenter == null) {
            AdLoadReporter.reportAdLoad(adRequest, "reportAdClick: mNativeAdPresenter == null", "4");
            return;
        }
        presenter.reportAdClick(packageName);
    }


    /**
     * A repeated call sends error 2000. The flag is set before the presenter is destroyed, so any
     * callback arriving after this point returns early.
     */
    @Override
    public void destroyInstance() {
        if (isDestroyed()) {
            Logger.d(TAG, "destroy: ad is destroyed");
            sendDestroyError();
            return;
        }
        destroyed = true;
        Logger.d(TAG, "destroy");
        if (presenter == null) {
            return;
        }
        presenter.destroy();
    }


    /**
     * Silent when already destroyed, unlike destroyInstance(); the presenter is dropped only after
     * it has been destroyed.
     */
    @Override
    public void dispose() {
        if (isDestroyed()) {
            Logger.d(TAG, "release: ad is destroyed");
            return;
        }
        Logger.d(TAG, "release");
        destroyInstance();
        presenter = null;
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        if (isDestroyed()) {
            Logger.d(TAG, "onAdError: ad is destroyed");
            return;
        }
        Logger.d(TAG, "onAdError: code= " + errorCode + " msg= " + errorMsg);
        dispatchError(errorCode, errorMsg);
    }

    @Override
    public void onAdLoad(List<NativeAdEntity> adEntityList) {
        if (isDestroyed()) {
            Logger.d(TAG, "onNativeAdLoad: ad is destroyed");
            return;
        }
        Logger.d(TAG, "onNativeAdLoad");
        // A null or empty list is only logged: neither a load notification nor an error reaches
        // the base class.
        if (adEntityList != null && adEntityList.size() > 0) {
            notifyLoad(adEntityList);
        } else {
            Logger.d(TAG, "adEntityList is empty");
        }
    }

    private boolean isDestroyed() {
        return destroyed;
    }
}
