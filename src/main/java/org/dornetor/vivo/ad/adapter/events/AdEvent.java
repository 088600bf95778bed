/*
 * Defines the callback contracts that the ad presenters report to: one shared error callback plus
 * a sub-interface for each of banner, interstitial, native and rewarded video ads. BannerPresenter
 * and InsertPresenter take one of these in their constructors, fire onReady once an ad has loaded,
 * and fire a close callback when it is dismissed.
 */
package org.dornetor.vivo.ad.adapter.events;

import org.dornetor.features.ad.reward.NativeAd.AdItem;

import java.util.List;

public interface AdEvent {
    /**
     * Every sub-interface inherits this, so a single listener gets its format's failures next to
     * its success callbacks.
     */
    public void onError(int code, String msg);

    // banner状态代理
    public interface BannerAdEvent extends AdEvent {
        /**
         * 广告加载完毕，准备好可以进行展示
         */
        public void onReady();

        /**
         * 广告关闭
         */
        public void onClose();

        /**
         * banner尺寸变化
         * @param width 宽度
         * @param height 高度
         */
        public void onSizeChanged(int width, int height);
    }

    // InsertAd状态代理
    public interface InsertAdEvent extends AdEvent {
        /**
         * 插屏广告初始化完毕，准备好可以进行展示
         */
        public void onReady();

        /**
         * 广告关闭
         */
        public void onClosed();
    }
    // NativeAd状态代理
    public interface NativeAdEvent extends AdEvent {
        /**
         * 原生广告加载完成
         */
        public void onAdsLoaded(List<AdItem> ads);
    }

    // VideoAd状态代理
    public interface VideoAdEvent extends AdEvent {
        /**
         * 视频广告初始化完毕，准备好可以进行展示
         */
        public void onReady();

        /**
         * 视频广告关闭
         * @param isEnded true-视频播放完成后关闭， false-提前关闭
         */
        public void onClose(boolean isEnded);
    }

}
