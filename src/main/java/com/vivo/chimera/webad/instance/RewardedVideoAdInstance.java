/*
 * Wraps a rewarded video ad presenter. It creates the presenter on the UI thread, forwards load
 * and show requests to it there, and passes its ready, error and close events back through the
 * base class's notify methods, including whether the video ended. A volatile destroyed flag, set
 * once by destroy(), makes later load, show and destroy calls fail with error 2000 and makes later
 * events and releases be only logged. releaseAd() is destroy() plus dropping the presenter
 * reference, and the presenter's own teardown runs on whichever thread called destroy().
 */
package com.vivo.chimera.webad.instance;

import android.app.Activity;

import com.vivo.chimera.webad.event.AdEventListener;
import com.vivo.chimera.webad.presenter.RewardedVideoAdPresenter;
import com.vivo.chimera.webad.request.BaseAdRequest;
import com.vivo.hybrid.log.Logger;

import org.brivirel.common.utils.ThreadUtils2;
import org.brivirel.features.vivo.adapter.R;
import org.brivirel.webviewapp.bridge.BackPressHybridManager;
import org.brivirel.webviewfeature.webad.a.WebRewardedVideoAdInstance;

public class RewardedVideoAdInstance extends WebRewardedVideoAdInstance implements AdEventListener.VideoAdEvent {
    private static final String TAG = "RewardedVideoAdInstance";
    private RewardedVideoAdPresenter adView;
    private Activity activity;
    /**
     * Volatile, so a write made by a caller on one thread is seen by the runnables that read it on
     * the UI thread.
     */
    private volatile boolean destroyed = false;

    public RewardedVideoAdInstance(BackPressHybridManager host, Activity activity, BaseAdRequest.AdRequestBuilder builder) {
        super(activity, builder.getAdUnitId());
        this.activity = activity;
        destroyed = false;
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Because the flag is checked at run time, a destroy() that lands before this
                    // runnable runs keeps the presenter from ever being created. adView then stays
                    // null, and load and show become no-ops.
                    if (activity != null && !isDestroyed()) {
                        // The instance itself is the event sink, so the presenter's callbacks
                        // reach onError, onAdReady and onAdClose below.
                        adView = new RewardedVideoAdPresenter(host, activity, builder, RewardedVideoAdInstance.this);
                    }
                }
            });
        }
    }

    private void showDestroyError() {
        notifyError(2000, activity.getResources().getString(R.string.vivo_ad_destroy_status_error_message));
    }

    @Override
    public void load(final org.brivirel.bridge.FeatureCallback callback) {
        if (isDestroyed()) {
            Logger.d(TAG, "load: ad is destroyed");
            // The callback is not answered here. Only the error event goes out.
            showDestroyError();
            return;
        }
        Logger.d(TAG, "load");
        // Null until the posted construction has run, and again after releaseAd(). In both cases
        // the request is dropped without calling back.
        if (adView == null) {
            return;
        }

        ThreadUtils2.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // adView is read again here, once, instead of captured earlier, so a null set by
                // releaseAd() in the meantime is seen.
                RewardedVideoAdPresenter presenter = adView;
                if (presenter != null) {
                    presenter.load(callback);
                }

            }
        });
    }

    @Override
    public void show(final org.brivirel.bridge.FeatureCallback callback) {
        if (isDestroyed()) {
            Logger.d(TAG, "show: ad is destroyed");
            showDestroyError();
            return;
        }

        Logger.d(TAG, "show");
        // Checked on the calling thread before posting, then read again inside the runnable.
        if (adView == null) {
            return;
        }
        ThreadUtils2.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RewardedVideoAdPresenter presenter = adView;
                if (presenter != null) {
                    presenter.show(callback);
                }

            }
        });
    }

    @Override
    public void releaseAd() {
        if (isDestroyed()) {
            Logger.d(TAG, "release: ad is destroyed");
            return;
        }
        Logger.d(TAG, "release");
        // destroy() sets the destroyed flag and tears down the presenter. Only release also drops
        // the reference.
        destroy();
        adView = null;
    }

    @Override
    public void destroy() {
        if (isDestroyed()) {
            Logger.d(TAG, "destroy: ad is destroyed");
            showDestroyError();
            return;
        }
        destroyed = true;

        Logger.d(TAG, "destroy");
        if (adView == null) {
            return;
        }

        // Called directly on the calling thread rather than posted like load and show. The
        // reference is kept unless releaseAd() clears it afterwards.
        adView.destroy();

    }

    @Override
    public void onError(int code, String msg) {
        // The flag is already true while the presenter tears down, so an error or close it raises
        // from inside destroy() is logged here and never reaches listeners.
        if (isDestroyed()) {
            Logger.d(TAG, "onAdError: ad is destroyed");
            return;
        }
        Logger.d(TAG, "onAdError: code= " + code + " msg= " + msg);
        notifyError(code, msg);
    }

    @Override
    public void onAdReady() {
        if (isDestroyed()) {
            Logger.d(TAG, "onRewardedVideoAdLoad: ad is destroyed");
            return;
        }
        Logger.d(TAG, "onRewardedVideoAdLoad");
        notifyLoad();
    }

    @Override
    public void onAdClose(boolean ended) {
        if (isDestroyed()) {
            Logger.d(TAG, "onRewardedVideoAdClose: ad is destroyed");
            return;
        }
        Logger.d(TAG, "onRewardedVideoAdClose: isEnded = " + ended);
        // The ended flag from the presenter is passed on unchanged.
        notifyClose(ended);
    }

    private boolean isDestroyed() {
        return destroyed;
    }
}
