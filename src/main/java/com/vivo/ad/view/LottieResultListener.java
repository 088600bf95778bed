/*
 * Callback for a Lottie composition load, receiving either the composition or the failure.
 */
package com.vivo.ad.view;

import com.airbnb.lottie.LottieComposition;

public interface LottieResultListener  {
    void onLoaded(LottieComposition composition);
    void onFailed(Throwable e);
}
