/*
 * Keeps the current box banner ad in a singleton created by its holder class on the first
 * getInstance call. One VivoBoxBannerAdInfo slot, null until set, is read through
 * getBoxBannerAdInfo and replaced through setBannerAdInfo. Both accessors are synchronized on the
 * manager.
 */
package com.vivo.hybrid.game.feature.ad.utils;

import com.vivo.mobilead.unified.box.UnifiedVivoBoxBannerAd;

public class GameBoxBannerAdManager {

    // 单例模式，提供入口
    private GameBoxBannerAdManager() {
    }

    public static GameBoxBannerAdManager getInstance() {
        return InnerClass.gameAdManager;
    }

    /**
     * game  box banner ad管理对象
     */
    private VivoBoxBannerAdInfo mVivoBoxBannerAdInfo;


    public synchronized VivoBoxBannerAdInfo getBoxBannerAdInfo() {
        return mVivoBoxBannerAdInfo;
    }

    public synchronized void setBannerAdInfo(VivoBoxBannerAdInfo vivoBannerAdInfo) {
        mVivoBoxBannerAdInfo = vivoBannerAdInfo;
    }

    // 在内部类被加载和初始化时，才创建instance对象
    private static class InnerClass {
        private static GameBoxBannerAdManager gameAdManager = new GameBoxBannerAdManager();
    }

    public static class VivoBoxBannerAdInfo extends VivoBaseAdInfo {
        /**
         * Holds the SDK's UnifiedVivoBoxBannerAd; its own accessors take no lock.
         */
        protected UnifiedVivoBoxBannerAd vivoBannerAd;

        public UnifiedVivoBoxBannerAd getVivoBoxBannerAd() {
            return vivoBannerAd;
        }

        public void setVivoBoxBannerAd(UnifiedVivoBoxBannerAd vivoBannerAd) {
            this.vivoBannerAd = vivoBannerAd;
        }

    }
}
