/*
 * Checks whether optional third-party ad SDK classes are present by loading them with
 * Class.forName, returning true when the class loads and false on ClassNotFoundException. Only
 * that exception is caught, so other errors raised while loading a class propagate to the caller.
 * Each method probes one class except hasNativeSdk, which needs two.
 */
package com.vivo.mobilead.util;

public class SdkAvailability {

    public static boolean hasBannerSdk() {
        try {
            Class.forName("com.qq.e.ads.banner2.UnifiedBannerView");
            return true;
        } catch (ClassNotFoundException e) {
        }
        return false;
    }

    public static boolean hasGdtSdk() {
        try {
            Class.forName("com.qq.e.comm.managers.GDTAdSdk");
            return true;
        } catch (ClassNotFoundException e) {
        }
        return false;
    }

    public static boolean hasInterstitialSdk() {
        try {
            Class.forName("com.qq.e.ads.interstitial2.UnifiedInterstitialAD");
            return true;
        } catch (ClassNotFoundException e) {
        }
        return false;
    }

    public static boolean hasNativeSdk() {
        try {
            // Both classes must load; if the first is missing, the second is never tried.
            Class.forName("com.qq.e.ads.nativ.NativeUnifiedAD");
            Class.forName("com.qq.e.ads.nativ.NativeUnifiedADData");
            return true;
        } catch (ClassNotFoundException e) {
        }
        return false;
    }

    public static boolean hasRewardVideoSdk() {
        try {
            Class.forName("com.qq.e.ads.rewardvideo.RewardVideoAD");
            return true;
        } catch (ClassNotFoundException e) {
        }
        return false;

    }


    /**
     * Probes the same class as hasTTExpressAdSdk, so the two always agree.
     */
    public static boolean hasTTNativeExpressSdk() {
        try {
            Class.forName("com.bytedance.sdk.openadsdk.TTNativeExpressAd");
            return true;
        } catch (ClassNotFoundException e) {
        }
        return false;

    }

    public static boolean hasTTFeedSdk() {
        try {
            Class.forName("com.bytedance.sdk.openadsdk.TTFeedAd");
            return true;
        } catch (ClassNotFoundException e) {
        }
        return false;

    }

    public static boolean hasTTExpressAdSdk() {
        try {
            Class.forName("com.bytedance.sdk.openadsdk.TTNativeExpressAd");
            return true;
        } catch (ClassNotFoundException e) {
        }
        return false;

    }

    public static boolean hasTTRewardVideoSdk() {
        try {
            Class.forName("com.bytedance.sdk.openadsdk.TTRewardVideoAd");
            return true;
        } catch (ClassNotFoundException e) {
        }
        return false;

    }
}
