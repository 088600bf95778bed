/*
 * Adapts the Pangle (TT) reward video SDK to the VideoAdListener contract. loadAd builds an AdSlot
 * from the position id, screen size and orientation, optionally with a bid token, and turns the
 * SDK load callbacks into dispatchEvent results. A shared interaction listener, attached to each
 * loaded ad, forwards playback events to the inherited listener and reports exposure and clicks.
 * release detaches that listener and clears the references, so any events afterwards are dropped.
 */
package com.vivo.mobilead.video;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.vivo.ad.mobilead.AdConstants;
import com.vivo.ad.mobilead.SafeRunnable;
import com.vivo.ad.mobilead.TaskExecutor;
import com.vivo.ad.model.AdItem2;
import com.vivo.ad.video.VideoAdListener;
import com.vivo.mobilead.appstatus.AppDownloadListener;
import com.vivo.mobilead.model.VivoAdError;
import com.vivo.mobilead.util.AdReporter;
import com.vivo.mobilead.util.AdSdkHelper;
import com.vivo.mobilead.util.NativeAdParams2;

public class TtRewardVideoAdWrap extends VideoAdWrapBase {

    private TTRewardVideoAd rewardVideoAd;

    /**
     * Context used for display metrics and for creating the SDK's ad native; it is checked for
     * null before each load.
     */
    private Context loadContext;

    public TtRewardVideoAdWrap(Context context, VideoAdParams params, VideoAdListener listener) {
        super(context, params, listener);
        this.loadContext = context;
    }

    /**
     * Reads the inherited listener through the outer instance on every call, so nulling it in
     * release silences later events.
     */
    private TTRewardVideoAd.RewardAdInteractionListener interactionListener = new TTRewardVideoAd.RewardAdInteractionListener() {
        @Override
        public void onAdShow() {
            if (TtRewardVideoAdWrap.this.listener != null) {
                TtRewardVideoAdWrap.this.listener.onVideoStart();
            }

            int bidType = -999;
            if (params instanceof BiddingVideoAdParams) {
                bidType = ((BiddingVideoAdParams) params).getBidType();
            }
            // Reports elapsed time rather than the raw start time; for example, a startTime of
            // 1000 and a current time of 4500 report 3500.
            AdReporter.reportExposure("9", "" + AdConstants.AdType.TT, sessionId, positionId, params.getExtraParamsJSON(), params.getScene(), requestId, params.getPositionId(), System.currentTimeMillis() - startTime, bidType);
            AdReporter.reportVideoPlayAd("9", "" + AdConstants.AdType.TT, sessionId, positionId, params.getExtraParamsJSON(), requestId);
        }

        @Override
        public void onAdVideoBarClick() {
            int bidType = -999;
            if (params instanceof BiddingVideoAdParams) {
                bidType = ((BiddingVideoAdParams) params).getBidType();
            }
            AdReporter.reportClickEvent("9", "" + AdConstants.AdType.TT, sessionId, positionId, params.getExtraParamsJSON(), params.getScene(), requestId, params.getPositionId(), bidType);
        }

        @Override
        public void onAdClose() {
            // Always sends onVideoCloseAfterComplete, whether or not the video finished, then
            // releases the wrap.
            if (TtRewardVideoAdWrap.this.listener != null) {
                TtRewardVideoAdWrap.this.listener.onVideoCloseAfterComplete();
            }
            release();
        }

        @Override
        public void onVideoComplete() {
            if (listener != null) {
                listener.onVideoCompletion();
            }
        }

        @Override
        public void onVideoError() {
            if (TtRewardVideoAdWrap.this.listener != null) {
                TtRewardVideoAdWrap.this.listener.onVideoError(new VivoAdError("视频播放出错，建议重试", 402119));
            }
            // Releases after the error, so the ad cannot be shown again from this wrap.
            release();
        }

        // Only the SDK's verified flag is used. A verified callback triggers onRewardVerify.
        @Override
        public void onRewardVerify(boolean verified, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
            if (verified && TtRewardVideoAdWrap.this.listener != null) {
                TtRewardVideoAdWrap.this.listener.onRewardVerify();
            }
        }

        @Override
        public void onSkippedVideo() {

        }
    };

    @Override
    protected void requestAd() {
        // A null token is passed to withBid for an ordinary non-bidding request.
        loadAd(null);
    }

    private void loadAd(String token) {
        // All three checks must hold; otherwise the load fails with 402118. The full screen pixel
        // size is offered as the accepted image size.
        if (AdSdkHelper.isInitialized() && loadContext != null && params != null) {
            DisplayMetrics dm = loadContext.getResources().getDisplayMetrics();
            int deviceWidth = dm.widthPixels;
            int deviceHeight = dm.heightPixels;
            AdSlot slot = new AdSlot.Builder()
                    .setCodeId(params.getPositionId())
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(deviceWidth, deviceHeight)
                    .setOrientation(loadContext.getResources().getConfiguration().orientation)
                    .withBid(token)
                    .build();
            AdSdkHelper.getAdManager().createAdNative(loadContext).loadRewardVideoAd(slot, new TTAdNative.RewardVideoAdListener() {

                @Override
                public void onError(int code, String message) {
                    // The SDK's code is passed through unmapped as the failure position.
                    NativeAdParams2 postParams = new NativeAdParams2()
                            .setPriority(AdConstants.AdType.TT)
                            .setSizes(null)
                            .setCached(false)
                            .setPosition(code)
                            .setToken(message);
                    dispatchEvent(postParams);
                }

                @Override
                public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                    // A null ad counts as no fill and is reported as 402114.
                    if (ttRewardVideoAd == null) {
                        NativeAdParams2 postParams = new NativeAdParams2()
                                .setPriority(AdConstants.AdType.TT)
                                .setPosition(402114)
                                .setToken("暂无广告，请重试")
                                .setCached(false);
                        dispatchEvent(postParams);
                    } else {
                        // If attaching the listener throws, rewardVideoAd is not assigned, yet
                        // success is still dispatched below; showVideo then does nothing.
                        try {
                            ttRewardVideoAd.setRewardAdInteractionListener(interactionListener);
                            rewardVideoAd = ttRewardVideoAd;
                        } catch (Exception ignored) {
                        }
                        NativeAdParams2 postParams = new NativeAdParams2()
                                .setPriority(AdConstants.AdType.TT)
                                .setCached(true);
                        dispatchEvent(postParams);
                    }
                }

                @Override
                public void onRewardVideoCached() {
                    // Playback readiness is reported separately from load success.
                    onPlayReady();
                }
            });
        } else {
            NativeAdParams2 postParams = new NativeAdParams2()
                    .setToken("广告SDK未初始化")
                    .setPosition(402118)
                    .setCached(false)
                    .setPriority(AdConstants.AdType.TT);
            dispatchEvent(postParams);
        }
    }

    @Override
    public void setDownloadListener(AppDownloadListener downloadListener) {

    }

    @Override
    protected void showVideo(Activity activity) {
        // Marks the process-wide tracker as shown just before handing the ad to the SDK.
        if (rewardVideoAd != null && activity != null) {
            VideoShowTracker.getInstance().setShown(true);
            rewardVideoAd.showRewardVideoAd(activity);
        }
    }

    @Override
    public void release() {
        // super.release runs first. Any exception, including from the base release, is swallowed,
        // which leaves the remaining fields uncleared.
        try {
            super.release();
            if (rewardVideoAd != null) rewardVideoAd.setRewardAdInteractionListener(null);
            interactionListener = null;
            rewardVideoAd = null;
            listener = null;
        } catch (Exception ignored) {
        }
    }

    @Override
    public void loadModel(AdItem2 adModel) {
        // Runs off the calling thread. Only a TT bid item with a non-empty token loads; otherwise
        // it fails with 402114. Unlike the GDT wrap, the item itself is not stored.
        final AdItem2 item2 = adModel;
        TaskExecutor.execute(new SafeRunnable() {
            @Override
            public void safelyRun() {
                if (!(item2 == null || item2.getBidInfo() == null) && item2.getBidInfo().getAdType() == AdConstants.AdType.TT
                        && !TextUtils.isEmpty(item2.getBidInfo().getBidToken())) {
                    loadAd(item2.getBidInfo().getBidToken());
                } else {
                    NativeAdParams2 postParams = new NativeAdParams2()
                            .setPriority(AdConstants.AdType.TT)
                            .setToken("暂无广告，请重试")
                            .setPosition(402114)
                            .setCached(false);
                    dispatchEvent(postParams);
                }
            }
        });
    }

}
