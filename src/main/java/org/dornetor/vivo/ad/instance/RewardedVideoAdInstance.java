/*
 * Drives a RewardedVideoAdPresenter for rewarded video ads; the constructor builds it with the
 * container. load() and show() hand their work to ThreadUtils2.execute. The queued runnable reads
 * the presenter field once and checks the destroyed flag again before calling it, so a destroy()
 * or release() that lands in between stops the call. Presenter events return through
 * AdEvent.VideoAdEvent to the base notify methods until the ad is destroyed.
 */
package org.dornetor.vivo.ad.instance;

import android.app.Activity;

import org.dornetor.bridge.AdCallback;
import org.brivirel.bridge.NativeInterface;
import org.brivirel.common.utils.ThreadUtils2;
import org.dornetor.features.ad.base.BaseRewardedVideoAdInstance;
import org.dornetor.features.vivo.adapter.R;
import org.dornetor.sdk.util.SdkLogger;
import org.dornetor.vivo.ad.adapter.events.AdEvent;
import org.dornetor.vivo.ad.adapter.params.BaseParams;
import org.dornetor.vivo.ad.adapter.presenter.RewardedVideoAdPresenter;

/**
 * 激励视频功能功能
 */
public class RewardedVideoAdInstance extends BaseRewardedVideoAdInstance implements AdEvent.VideoAdEvent {
    private static final String TAG = "RewardedVideoAdInstance";

    /**
     * Volatile because the runnables passed to ThreadUtils2.execute read it; release() sets it to
     * null.
     */
    private volatile RewardedVideoAdPresenter rewardedPresenter;
    private Activity activity;
    /**
     * Volatile for the same reason; destroy() sets it once and nothing clears it.
     */
    private volatile boolean destroyed = false;

    public RewardedVideoAdInstance(final NativeInterface container, Activity activity,
                                   final BaseParams.Builder params) {
        super(activity, params.getPositionId());
        this.activity = activity;
        this.destroyed = false;
        rewardedPresenter = new RewardedVideoAdPresenter(container, activity, params, this);
    }

    // 广告已销毁
    private void reportDestroyError() {
        // Error code 2000 with a localized message; it needs a non-null activity for resources.
        notifyError(
                2000,
                activity.getResources().getString(R.string.dornetor_vivo_ad_destroy_status_error_message)
        );
    }

    @Override
    public void load(final AdCallback adCallback) {
        // On a destroyed ad the caller's callback is not invoked; only the base error notification
        // is sent.
        if (isDestroyed()) {
            SdkLogger.warn(TAG, "load: ad is destroyed");
            reportDestroyError();
            return;
        }
        SdkLogger.warn(TAG, "load");
        // Checked here and again inside the runnable, because release() can null the field after
        // scheduling.
        if (rewardedPresenter == null) {
            return;
        }

        ThreadUtils2.execute(new Runnable() {
            @Override
            public void run() {
                // Read once into a local so the null check and the call see the same presenter
                // even if release() runs meanwhile.
                RewardedVideoAdPresenter presenter = rewardedPresenter;
                if (presenter != null && !isDestroyed()) {
                    presenter.load(adCallback);
                }
            }
        });
    }

    @Override
    public void show(final AdCallback adCallback) {
        if (isDestroyed()) {
            SdkLogger.warn(TAG, "show: ad is destroyed");
            reportDestroyError();
            return;
        }
        SdkLogger.warn(TAG, "show");
        if (rewardedPresenter == null) {
            return;
        }

        ThreadUtils2.execute(new Runnable() {
            @Override
            public void run() {
                RewardedVideoAdPresenter presenter = rewardedPresenter;
                if (presenter != null && !isDestroyed()) {
                    presenter.show(adCallback);
                }
            }
        });
    }

    @Override
    public void release() {
        if (isDestroyed()) {
            SdkLogger.warn(TAG, "release: ad is destroyed");
            return;
        }

        SdkLogger.warn(TAG, "release");
        destroy();
        // Nulled after destroy() has already torn the presenter down.
        rewardedPresenter = null;
    }

    @Override
    public void destroy() {
        if (isDestroyed()) {
            SdkLogger.warn(TAG, "destroy: ad is destroyed");
            reportDestroyError();
            return;
        }
        // Set before destroying the presenter so that runnables still queued see the flag and skip
        // their call.
        destroyed = true;

        SdkLogger.warn(TAG, "destroy");
        if (rewardedPresenter == null) {
            return;
        }

        rewardedPresenter.destroy();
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
            SdkLogger.warn(TAG, "onRewardedVideoAdLoad: ad is destroyed");
            return;
        }
        SdkLogger.warn(TAG, "onRewardedVideoAdLoad");
        notifyLoad();
    }

    @Override
    public void onClose(boolean isEnded) {
        if (isDestroyed()) {
            SdkLogger.warn(TAG, "onRewardedVideoAdClose: ad is destroyed");
            return;
        }
        SdkLogger.warn(TAG, "onRewardedVideoAdClose: isEnded = " + isEnded);
        notifyClose(isEnded);
    }

    private boolean isDestroyed() {
        return destroyed;
    }

}
