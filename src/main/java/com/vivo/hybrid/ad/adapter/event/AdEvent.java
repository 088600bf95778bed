/*
 * Callback contracts through which ad presenters report load, show, click, close, download and
 * error events back to the page, with one nested interface per ad format. Each nested interface
 * extends AdEvent, so each also carries onError.
 */
package com.vivo.hybrid.ad.adapter.event;

import java.util.List;

/**
 * 描述：广告事件接口
 */

public interface AdEvent {
    /**
     * BannerAdPresenter calls onAdLoad with a 32-character request id, calls onDownloadStatus with
     * that same id, calls onClick with 0, 1 or 2, and calls onClose when the SDK closes the
     * banner.
     */
    interface BannerAdEvent extends AdEvent{
        /**
         * 广告关闭
         */
        void onClose();

        /**
         * 广告被点击
         *
         * @param clickArea 点击区域
         */
        void onClick(int clickArea);

        /**
         * 广告布局大小被调整
         *
         * @param width  新的显示宽度
         * @param height 新的显示高度
         */
        void onLayoutChanged(int width, int height);

        /**
         * 广告加载成功.
         *
         * @param requestId 广告请求ID
         */
        void onAdLoad(String requestId);

        /**
         * 下载状态改变事件.
         *
         * @param status    下载状态
         * @param requestId 广告请求ID
         */
        void onDownloadStatus(String status, String requestId);

    }

    interface SplashAdEvent extends AdEvent{
        void onAdClose(String source);

        void onAdShow(String source);

        void onFailed(int result, String msg);

        void onReady(int result, String msg);

        void onAdClick(int clickArea, String source);
    }

    /**
     * Native status changes are keyed by requestId, like banner download status.
     */
    interface NativeAdEvent extends AdEvent{
        void onAdLoad(String requestId);

        void onAdStatusChange(String status, String requestId);

        /**
         * 广告被点击
         * @param clickArea 点击区域
         */
        void onAdClick(int clickArea);

        void onAdClose(boolean isEnded);
    }

    interface InterstitialAdEvent extends AdEvent{
        void onAdShow(String adId);

        void onAdStatusChange(String status, String adId);

        void onVideoError(String adId);

        void onFailed(int result, String msg);

        void onAdFailed(int errorCode, String errorMsg);

        void onAdClose(boolean isEnded, String adId);

        void onAdClick(int clickArea, String adId);
    }

    interface RewardVideoAdEvent extends AdEvent{
        void onAdClick(int clickArea);

        void onAdLoad(String requestId);

        void onAdClose();
    }

    /**
     * Delivers a whole batch of ads in one call rather than one load event per ad.
     */
    interface AppListAdEvent extends AdEvent{
        void onAdLoad(List<org.brivirel.a.NativeAdEntity> ads);
    }

    /**
     *
     * @param result 错误码
     * @param message 错误信息
     */
    void onError(int result, String message);
}
