// Stand-in for com.bytedance.sdk.openadsdk.TTAdNative of the Pangle ad SDK, which no registry
// serves. No ad service here: every load is answered, on the main thread, with onError(NO_AD).
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class TTAdNative {

    public static final int NO_AD = 20001;
    private static final String NO_AD_MSG = "no ad: the ad service is not available";

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public void loadInteractionExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        if (listener != null) {
            mHandler.post(() -> listener.onError(NO_AD, NO_AD_MSG));
        }
    }

    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        if (listener != null) {
            mHandler.post(() -> listener.onError(NO_AD, NO_AD_MSG));
        }
    }
}
