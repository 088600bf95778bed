/*
 * Keeps the current box portal ad in a singleton that its holder class creates on the first
 * getInstance call. A single VivoBoxPortalAdInfo slot starts null. getBoxPortalAdInfo reads it and
 * setPortalAdInfo replaces it, both synchronized on the manager instance.
 */
package com.vivo.hybrid.game.feature.ad.utils;

import com.vivo.mobilead.unified.box.UnifiedVivoBoxPortalAd;

public class GameBoxPortalAdManager {

    private GameBoxPortalAdManager(){}

    // 单例模式，提供入口
    public static GameBoxPortalAdManager getInstance() {
        return GameBoxPortalAdManager.InnerClass.gameAdManager;
    }

    /**
     * game  box 互推入口广告管理对象
     */
    private VivoBoxPortalAdInfo mVivoBoxPortalAdInfo;


    public synchronized VivoBoxPortalAdInfo getBoxPortalAdInfo() {
        return mVivoBoxPortalAdInfo;
    }

    public synchronized void setPortalAdInfo(VivoBoxPortalAdInfo vivoPortalAdInfo) {
        mVivoBoxPortalAdInfo = vivoPortalAdInfo;
    }

    // 在内部类被加载和初始化时，才创建instance对象
    private static class InnerClass {
        private static GameBoxPortalAdManager gameAdManager = new GameBoxPortalAdManager();
    }

    public static class VivoBoxPortalAdInfo extends VivoBaseAdInfo {
        /**
         * Holds the SDK's UnifiedVivoBoxPortalAd; setting it replaces any earlier ad, and its
         * accessors take no lock.
         */
        protected UnifiedVivoBoxPortalAd vivoPortalAd;

        public UnifiedVivoBoxPortalAd getVivoBoxPortalAd() {
            return vivoPortalAd;
        }

        public void setVivoBoxPortalAd(UnifiedVivoBoxPortalAd vivoPortalAd) {
            this.vivoPortalAd = vivoPortalAd;
        }

    }
}
