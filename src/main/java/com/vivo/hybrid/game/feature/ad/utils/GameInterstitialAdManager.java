/*
 * Keeps the current interstitial ad in a singleton that its holder class creates on the first
 * getInstance call. A single VivoInterstitialAdInfo slot starts null. The synchronized getter and
 * setter read it and replace it whole.
 */
package com.vivo.hybrid.game.feature.ad.utils;

import com.vivo.mobilead.insert.VivoInsertAd;

public class GameInterstitialAdManager {


    public static GameInterstitialAdManager getInstance() {
        return InnerClass.gameAdManager;
    }

    // 单例模式，提供入口
    private GameInterstitialAdManager() {
    }


    /**
     * game  VivoInsertAd ad管理对象
     */
    private VivoInterstitialAdInfo mVivoInterstitialAdInfo;


    public synchronized VivoInterstitialAdInfo getInterstitialAdInfo() {
        return mVivoInterstitialAdInfo;
    }

    public synchronized void setInterstitialAdInfo(VivoInterstitialAdInfo vivoInterstitialAdInfo) {
        mVivoInterstitialAdInfo = vivoInterstitialAdInfo;
    }

    // 在内部类被加载和初始化时，才创建instance对象
    private static class InnerClass {
        private static GameInterstitialAdManager gameAdManager = new GameInterstitialAdManager();
    }

    public static class VivoInterstitialAdInfo extends VivoBaseAdInfo {
        /**
         * The SDK's VivoInsertAd for this interstitial; its accessors are not synchronized, unlike
         * the manager's slot.
         */
        private VivoInsertAd vivoInsertAd;

        public VivoInsertAd getVivoInsertAd() {
            return vivoInsertAd;
        }

        public void setVivoInsertAd(VivoInsertAd vivoInsertAd) {
            this.vivoInsertAd = vivoInsertAd;
        }

    }
}
