/*
 * Keeps the current custom ad in a singleton that its holder class creates on the first
 * getInstance call. A single VivoCustomAdInfo slot starts null and is replaced on each set, with
 * reads and writes synchronized on the manager.
 */
package com.vivo.hybrid.game.feature.ad.utils;

import com.vivo.mobilead.unified.nativead.VivoNativeExpressView;

public class GameCustomAdManager {


    public static GameCustomAdManager getInstance() {
        return InnerClass.gameAdManager;
    }

    // 单例模式，提供入口
    private GameCustomAdManager() {
    }


    /**
     * game  VivoCustomAdInfo ad管理对象
     */
    private VivoCustomAdInfo vivoCustomAdInfo;


    public synchronized void setVivoCustomAdInfo(VivoCustomAdInfo vivoCustomAdInfo) {
        this.vivoCustomAdInfo = vivoCustomAdInfo;
    }


    public synchronized VivoCustomAdInfo getVivoCustomAdInfo() {
        return vivoCustomAdInfo;
    }


    public static class VivoCustomAdInfo extends VivoBaseAdInfo {
        /**
         * The SDK's native express view that shows the custom ad; it is set through
         * setVivoCustomAd, and these accessors take no lock.
         */
        private VivoNativeExpressView vivoCustomAdView;

        public VivoNativeExpressView getVivoCustomAdView() {
            return vivoCustomAdView;
        }

        public void setVivoCustomAd(VivoNativeExpressView vivoCustomAdView) {
            this.vivoCustomAdView = vivoCustomAdView;
        }

    }
    // 在内部类被加载和初始化时，才创建instance对象
    private static class InnerClass {
        private static GameCustomAdManager gameAdManager = new GameCustomAdManager();
    }


}
