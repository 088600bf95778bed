package com.vivo.ad.mobilead;

import android.content.Context;

import com.airbnb.lottie.LottieComposition;
import com.vivo.ad.model.ShowAreaConfig;
import com.vivo.ad.view.AdViewController;
import com.vivo.ad.view.LottieResultListener;
import com.vivo.mobilead.util.Logger;

/**
 * Ties a show-area layer to its animation: when the animation cannot be loaded, the layer is taken
 * off its parent so that an empty area does not catch the touches meant for the ad below it.
 */
public class AdViewBinder {
    private static final String TAG = "AdViewBinder";

    public static void bind(final AdTouchListener touchListener, final ShowAreaConfig config,
            Context context, final AdViewController controller) {
        if (controller == null) {
            return;
        }
        controller.setLottieListener(new LottieResultListener() {
            @Override
            public void onLoaded(LottieComposition composition) {
            }

            @Override
            public void onFailed(Throwable e) {
                Logger.error(TAG, "show area " + (config == null ? "" : config.getId())
                        + " not loaded: " + (e == null ? "" : e.getMessage()));
                controller.release();
            }
        });
    }
}
