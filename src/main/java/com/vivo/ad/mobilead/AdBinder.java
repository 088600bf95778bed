package com.vivo.ad.mobilead;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.airbnb.lottie.LottieComposition;
import com.vivo.ad.model.AdItem2;
import com.vivo.ad.view.ActionAdView;
import com.vivo.ad.view.AdMaterialValidator;
import com.vivo.ad.view.LottieResultListener;
import com.vivo.mobilead.util.Logger;

/**
 * Ties a video ad's action layer to the container it is shown in: the layer's validator still
 * hears how its animation loaded, and a layer whose animation fails is taken out of the container
 * so that no empty area covers the video.
 */
public class AdBinder {
    private static final String TAG = "AdBinder";

    public static void bind(AdTouchListener touchListener, int clickArea, final AdItem2 adItem, Context context,
            final ViewGroup container, final ActionAdView actionView) {
        if (actionView == null) {
            return;
        }
        final AdMaterialValidator validator = actionView.getValidator();
        actionView.setLottieListener(new LottieResultListener() {
            @Override
            public void onLoaded(LottieComposition composition) {
                if (validator != null) {
                    validator.onLoaded(composition);
                }
            }

            @Override
            public void onFailed(Throwable e) {
                if (validator != null) {
                    validator.onFailed(e);
                }
                Logger.error(TAG, "action layer of " + (adItem == null ? "" : adItem.getAdId()) + " not loaded");
                View layer = actionView.getView();
                if (container != null && layer != null && layer.getParent() == container) {
                    container.removeView(layer);
                }
            }
        });
    }
}
