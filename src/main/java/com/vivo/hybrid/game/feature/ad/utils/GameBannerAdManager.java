/*
 * Holds the current banner ad state in a lazily created singleton. The nested holder class builds
 * the one instance on the first getInstance call. The synchronized getter and setter share a
 * single VivoBannerAdInfo slot, which starts null and is replaced, not merged, on each set.
 */
package com.vivo.hybrid.game.feature.ad.utils;

import com.vivo.mobilead.banner.VivoBannerAd;

public class GameBannerAdManager {

    // 单例模式，提供入口
    private GameBannerAdManager() {
    }

    public static GameBannerAdManager getInstance() {
        return InnerClass.gameAdManager;
    }

    /**
     * game  banner ad管理对象
     */
    private VivoBannerAdInfo mVivoBannerAdInfo;


    public synchronized VivoBannerAdInfo getBannerAdInfo() {
        return mVivoBannerAdInfo;
    }

    public synchronized void setBannerAdInfo(VivoBannerAdInfo vivoBannerAdInfo) {
        mVivoBannerAdInfo = vivoBannerAdInfo;
    }

    // 在内部类被加载和初始化时，才创建instance对象
    private static class InnerClass {
        private static GameBannerAdManager gameAdManager = new GameBannerAdManager();
    }

    public static class VivoBannerAdInfo extends VivoBaseAdInfo {
        /**
         * The SDK banner object; this accessor pair is not synchronized, and only the manager's
         * slot is guarded.
         */
        protected VivoBannerAd vivoBannerAd;

        public VivoBannerAd getVivoBannerAd() {
            return vivoBannerAd;
        }

        public void setVivoBannerAd(VivoBannerAd vivoBannerAd) {
            this.vivoBannerAd = vivoBannerAd;
        }

    }
}
