/*
 * Wraps an interstitial ad presenter so that calls on the base instance reach it on the UI thread,
 * and passes the presenter's ready, error and close events back through the base class's notify
 * methods. The constructor posts presenter creation to the UI thread, and show() and destroy()
 * post their work the same way. A single destroyed flag gates every public call and every event.
 * destroy() sets it synchronously, and once it is set, show() and a second destroy() report error
 * 2000, while releases and incoming events are only logged.
 */
package com.vivo.chimera.webad.instance;

import android.app.Activity;

import com.vivo.chimera.webad.error.AdErrorUtils;
import com.vivo.chimera.webad.event.AdEventListener;
import com.vivo.chimera.webad.presenter.InsertAdPresenter;
import com.vivo.chimera.webad.request.BaseAdRequest;
import com.vivo.hybrid.log.Logger;

import org.brivirel.bridge.FeatureCallback;
import org.brivirel.features.vivo.adapter.R;
import org.brivirel.webviewfeature.webad.a.WebInterstitialAdInstance;

public class InsertAdInstance extends WebInterstitialAdInstance implements AdEventListener.InsertAdEvent {
    private static final String TAG = "InsertAdInstance";
    private InsertAdPresenter insertAd;
    private Activity activity;
    /**
     * Always this instance. It is handed to the presenter as its event sink, so the presenter
     * drives onError, onAdReady and onAdClosed below.
     */
    private AdEventListener.InsertAdEvent listener;
    /**
     * Set true only by destroy() and never cleared, so a destroyed instance cannot come back into
     * use.
     */
    private boolean destroyed = false;

    public InsertAdInstance(Activity activity, BaseAdRequest.AdRequestBuilder builder) {
        super(activity, builder.getAdUnitId());
        this.activity = activity;
        listener = this;
        destroyed = false;
        if (isActivityValid()) {
            // The presenter is built later on the UI thread, so insertAd can still be null when
            // show() first runs. In that case show quietly does nothing.
            activity.runOnUiThread(new java.lang.Runnable() {
                @Override
                public void run() {
                    // Checked again because the activity may have started finishing between
                    // posting this runnable and running it.
                    if (isActivityValid()) {
                        insertAd = new InsertAdPresenter(activity, builder, listener);

                    }
                }
            });
        }
    }

    private void showDestroyError() {
        // Code 2000 with a localized message is the error raised for any show or destroy made
        // after destroy().
        notifyError(2000, activity.getResources().getString(R.string.vivo_ad_destroy_status_error_message));
    }

    @Override
    public void show(final FeatureCallback callback) {
        if (isDestroyed()) {
            Logger.d(TAG, "show: ad is destroyed");
            // The pending call gets a destroyed response as well as the error event, so neither
            // the caller nor the listeners wait on it.
            if (callback != null) {
                callback.answer(AdErrorUtils.buildDestroyedResponse(activity));
            }
            showDestroyError();
            return;
        }

        // If the activity is null, finishing or destroyed, nothing is posted and the callback is
        // never answered.
        if (isActivityValid()) {
            activity.runOnUiThread(new java.lang.Runnable() {
                @Override
                public void run() {
                    if (isActivityValid()) {
                        Logger.d(TAG, "show");
                        if (insertAd == null) {
                            return;
                        }
                        insertAd.show(callback);
                    }
                }
            });
        }
    }

    @Override
    public void destroy() {
        if (isDestroyed()) {
            Logger.d(TAG, "destroy: ad is destroyed");
            showDestroyError();
            return;
        }

        // Set before posting, so any call that arrives while teardown is still queued is already
        // rejected.
        destroyed = true;
        if (activity != null) {
            activity.runOnUiThread(new java.lang.Runnable() {
                @Override
                public void run() {
                    // Only null is checked here, unlike show(), so teardown still runs while the
                    // activity is finishing.
                    if (activity != null) {
                        Logger.d(TAG, "destroy");
                        if (insertAd == null) {
                            return;
                        }

                        insertAd.destroy();
                        insertAd = null;
                    }

                }
            });

        }
    }

    @Override
    public void releaseAd() {
        // Checking here means releasing after a destroy only logs. Without it, destroy() would
        // also raise error 2000.
        if (isDestroyed()) {
            Logger.d(TAG, "release: ad is destroyed");
            return;
        }
        Logger.d(TAG, "release");
        destroy();
    }

    @Override
    public void onError(int code, String msg) {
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
            Logger.d(TAG, "onInsertAdLoad: ad is destroyed");
            return;
        }
        Logger.d(TAG, "onInsertAdLoad");
        notifyLoad();
    }

    @Override
    public void onAdClosed() {
        if (isDestroyed()) {
            Logger.d(TAG, "onInsertAdClose: ad is destroyed");
            return;
        }
        Logger.d(TAG, "onInsertAdClose");
        notifyClose();
    }

    private boolean isActivityValid() {
        // A finishing activity counts as invalid too, so no presenter is built or shown for an
        // activity on its way out.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return false;
        }
        return true;
    }

    private boolean isDestroyed() {
        return destroyed;
    }
}
