/*
 * Drives an InsertPresenter for an interstitial ad on behalf of the shared interstitial base
 * class. The presenter is built on the UI thread after the constructor returns, and show()
 * forwards to it on the UI thread. The presenter's events come back through the
 * AdEvent.InsertAdEvent methods to the base notify methods. A one-way destroyed flag, set by
 * destroy(), makes later calls report or log and return, and release() leads into destroy().
 */
package org.dornetor.vivo.ad.instance;

import android.app.Activity;

import org.dornetor.bridge.AdCallback;
import org.dornetor.features.ad.base.BaseInsertAdInstance;
import org.dornetor.features.vivo.adapter.R;
import org.dornetor.sdk.util.SdkLogger;
import org.dornetor.vivo.ad.adapter.data.AdDataUtils;
import org.dornetor.vivo.ad.adapter.events.AdEvent;
import org.dornetor.vivo.ad.adapter.params.BaseParams;
import org.dornetor.vivo.ad.adapter.presenter.InsertPresenter;

/**
 * 插屏广告功能
 */
public class InsertAdInstance extends BaseInsertAdInstance implements AdEvent.InsertAdEvent {
    private static final String TAG = "InsertAdInstance";

    private Activity activity;
    /**
     * Set only by destroy() and never reset.
     */
    private boolean destroyed = false;

    private InsertPresenter insertPresenter;
    private AdEvent.InsertAdEvent adCallback;

    public InsertAdInstance(Activity activity, final BaseParams.Builder params) {
        super(activity, params.getPositionId());
        this.activity = activity;
        this.adCallback = this;
        this.destroyed = false;

        // With a finishing or destroyed Activity the presenter is never created, and show() later
        // returns without invoking its callback.
        if (!isActivityAlive()) {
            return;
        }
        // runOnUiThread posts when called off the UI thread, so insertPresenter may still be null
        // right after construction.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Activity 已结束或销毁时不再初始化广告
                if (!isActivityAlive()) {
                    return;
                }
                insertPresenter = new InsertPresenter(activity, params, adCallback);
            }
        });
    }

    // 广告已销毁
    private void reportDestroyError() {
        // Sends error code 2000 with a localized message; it needs a non-null activity for
        // resources.
        notifyError(
                2000,
                activity.getResources().getString(R.string.dornetor_vivo_ad_destroy_status_error_message)
        );
    }

    @Override
    public void show(final AdCallback adCallback) {
        if (isDestroyed()) {
            SdkLogger.warn(TAG, "show: ad is destroyed");
            if (adCallback != null) {
                adCallback.callback(AdDataUtils.buildAdHasDestroyErrorResponse(this.activity));
            }
            reportDestroyError();
            return;
        }

        // Unlike a destroyed ad, a dead Activity or a missing presenter ends show() silently,
        // without calling adCallback.
        if (!isActivityAlive()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isActivityAlive()) {
                    return;
                }
                SdkLogger.warn(TAG, "show");
                if (insertPresenter == null) {
                    return;
                }
                insertPresenter.show(adCallback);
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
        // Set first so presenter events arriving during teardown are ignored; the presenter itself
        // is destroyed later on the UI thread.
        destroyed = true;
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity == null) {
                        return;
                    }
                    SdkLogger.warn(TAG, "destroy");
                    if (insertPresenter == null) {
                        return;
                    }

                    insertPresenter.destroy();
                    insertPresenter = null;
                }
            });
        }
    }

    @Override
    public void release() {
        // A repeat release only logs, whereas a repeat destroy() also sends the destroy error.
        if (isDestroyed()) {
            SdkLogger.warn(TAG, "release: ad is destroyed");
            return;
        }

        SdkLogger.warn(TAG, "release");
        destroy();
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        // Presenter events reach the base notify methods only until destroy() sets the flag.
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
            SdkLogger.warn(TAG, "onInsertAdLoad: ad is destroyed");
            return;
        }
        SdkLogger.warn(TAG, "onInsertAdLoad");
        notifyLoad();
    }

    @Override
    public void onClosed() {
        if (isDestroyed()) {
            SdkLogger.warn(TAG, "onInsertAdClose: ad is destroyed");
            return;
        }
        SdkLogger.warn(TAG, "onInsertAdClose");
        notifyClose();
    }

    private boolean isActivityAlive() {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    private boolean isDestroyed() {
        return destroyed;
    }

}
