/*
 * Adapts the GDT reward video SDK to the VideoAdListener contract. requestAd loads without a
 * token, while loadModel validates a bid item on a background task and loads with its token. SDK
 * callbacks become either dispatchEvent load results or listener events such as start, click,
 * reward and close, and exposure and click also go to AdReporter. getStatus exposes the bid price,
 * and onStatusChanged or onSizeChanged report a single bid result, guarded by the shared reported
 * flag.
 */
package com.vivo.mobilead.video;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;
import com.vivo.ad.mobilead.AdConstants;
import com.vivo.ad.mobilead.ErrorCodeMapper;
import com.vivo.ad.mobilead.SafeRunnable;
import com.vivo.ad.mobilead.TaskExecutor;
import com.vivo.ad.model.AdItem2;
import com.vivo.ad.video.VideoAdListener;
import com.vivo.mobilead.appstatus.AppDownloadListener;
import com.vivo.mobilead.model.AdEventModel;
import com.vivo.mobilead.model.VivoAdError;
import com.vivo.mobilead.util.AdCountUtils;
import com.vivo.mobilead.util.AdReporter;
import com.vivo.mobilead.util.NativeAdParams2;
import com.vivo.mobilead.util.VOpenLog;

import java.util.Map;

public class GdtRewardVideoAdWrap extends VideoAdWrapBase implements RewardVideoADListener {

    /**
     * The same listener passed to super is kept here; notifyAdFailed uses the inherited listener
     * field instead.
     */
    private VideoAdListener videoListener;

    private RewardVideoAD rewardVideoAd;
    private AdItem2 adModel;
    /**
     * Set only by loadModel when the bid item is valid. It drives getStatus and is passed to the
     * exposure and click reports.
     */
    private boolean adReady;

    /**
     * Shared by onStatusChanged, onSizeChanged and reportOnce, so that at most one bid result is
     * sent per wrap.
     */
    private boolean reported;

    public GdtRewardVideoAdWrap(Context context, VideoAdParams params, VideoAdListener listener) {
        super(context, params, listener);
        this.videoListener = listener;
    }

    /**
     * Set by either onReward or onVideoComplete; onADClose reads it to choose which close callback
     * to fire.
     */
    private boolean rewardVerified = false;

    @Override
    public void setDownloadListener(AppDownloadListener downloadListener) {

    }

    /**
     * A null or empty token uses the constructor without a token. The load outcome arrives later
     * through onADLoad or onError. A throw while creating or loading dispatches failure 402116,
     * and a null context dispatches 402127.
     */
    private void loadAd(String token) {
        if (context != null) {
            try {
                if (TextUtils.isEmpty(token)) {
                    rewardVideoAd = new RewardVideoAD(context, adId, this, true);
                } else {
                    rewardVideoAd = new RewardVideoAD(context, adId, this, true, token);
                }
                rewardVideoAd.loadAD();
            } catch (Exception e) {
                NativeAdParams2 postParams = new NativeAdParams2()
                        .setPriority(AdConstants.AdType.GDT)
                        .setToken("暂无广告，请重试")
                        .setPosition(402116)
                        .setCached(false);
                dispatchEvent(postParams);
            }

        } else {
            NativeAdParams2 postParams = new NativeAdParams2()
                    .setToken("广告SDK未初始化")
                    .setPosition(402127)
                    .setCached(false)
                    .setPriority(AdConstants.AdType.GDT);
            dispatchEvent(postParams);
        }
    }

    @Override
    public String getAppPackageName() {
        // Empty until loadModel stores a bid item, so the requestAd path always returns "".
        return adModel != null ? adModel.getPackageName() : "";
    }

    @Override
    protected void requestAd() {
        loadAd(null);
    }

    @Override
    public void onADLoad() {
        NativeAdParams2 postParams = new NativeAdParams2()
                .setPriority(AdConstants.AdType.GDT)
                .setSizes(null)
                .setCached(true);
        dispatchEvent(postParams);
    }

    @Override
    public void onVideoCached() {
        onPlayReady();
    }

    @Override
    public void onADShow() {

    }

    @Override
    public void onADExpose() {
        if (videoListener != null) {
            videoListener.onVideoStart();
        }

        // -999 is the bid type reported when the params carry no bidding data.
        int bidType = -999;
        if (params instanceof BiddingVideoAdParams) {
            bidType = ((BiddingVideoAdParams) params).getBidType();
        }
        // Passes the raw startTime together with adReady, so a bid load (adReady true) is reported
        // differently from a plain requestAd load.
        AdReporter.reportExposure("9", String.valueOf(AdConstants.AdType.GDT), sessionId, positionId, params.getExtraParamsJSON(),
                params.getScene(), requestId, params.getPositionId(), startTime, adReady, bidType);

        AdReporter.reportThirdPartyEvent(adModel, AdEventModel.ActionType.SHOW, "");
    }

    @Override
    public void onReward(Map<String, Object> map) {
        rewardVerified = true;
        if (videoListener != null) {
            videoListener.onRewardVerify();
        }
    }

    @Override
    public void onADClick() {
        if (videoListener != null) {
            videoListener.onAdClick(null);
        }

        int bidType = -999;
        if (params instanceof BiddingVideoAdParams) {
            bidType = ((BiddingVideoAdParams) params).getBidType();
        }
        AdReporter.reportClickEvent("9", String.valueOf(AdConstants.AdType.GDT), sessionId, positionId, params.getExtraParamsJSON(),
                params.getScene(), requestId, params.getPositionId(), adReady, bidType);

        AdReporter.reportThirdPartyEvent(adModel, AdEventModel.ActionType.CLICK, "");
    }

    @Override
    public void onVideoComplete() {
        // Completion also counts as verified, so a finished video closes with
        // onVideoCloseAfterComplete even if onReward never fired.
        rewardVerified = true;
        VideoAdListener videoAdListener = videoListener;
        if (videoAdListener != null) {
            videoAdListener.onVideoCompletion();
        }
    }

    @Override
    public void onADClose() {
        if (videoListener != null) {
            if (rewardVerified) {
                videoListener.onVideoCloseAfterComplete();
            } else {
                videoListener.onVideoClose(0);
            }
        }
    }

    @Override
    public void onError(AdError error) {
        // Only SDK codes 5002 and 5003 go straight to onVideoError. Every other code is dispatched
        // as a failed load, carrying the mapped vivo code and the SDK message.
        if (error.getErrorCode() == 5002 || error.getErrorCode() == 5003) {
            if (videoListener != null) {
                videoListener.onVideoError(new VivoAdError(error.getErrorMsg(), ErrorCodeMapper.toVivoErrorCode(error.getErrorCode())));
            }
        } else {
            NativeAdParams2 postParams = new NativeAdParams2()
                    .setPriority(AdConstants.AdType.GDT)
                    .setSizes(null)
                    .setCached(false)
                    .setPosition(ErrorCodeMapper.toVivoErrorCode(error.getErrorCode()))
                    .setToken(error.getErrorMsg());
            dispatchEvent(postParams);
        }
    }

    @Override
    public void notifyAdFailed(VivoAdError err) {
        VideoAdListener currentListener = this.listener;
        if (currentListener != null)
            currentListener.onAdFailed(err);
    }

    @Override
    protected void showVideo(Activity activity) {
        // Does nothing if nothing is loaded or the ad was already shown. An invalid ad reports
        // 402113 through onVideoError without marking the tracker as shown.
        if (rewardVideoAd != null && !rewardVideoAd.hasShown()) {
            boolean pass = rewardVideoAd.isValid();
            if (pass) {
                VideoShowTracker.getInstance().setShown(true);
                rewardVideoAd.showAD(activity);
            } else {
                if (videoListener != null) {
                    videoListener.onVideoError(new VivoAdError("广告已经过期，请不要缓存广告过久", 402113));
                }
            }
        }
    }

    /**
     * Returns a negative sentinel in check order: -5 not bid-loaded, -3 no model, -1 bid mode 0,
     * -2 negative price. Otherwise it returns the price; for example, adReady with bid mode 1 and
     * price 150 returns 150.
     */
    @Override
    public int getStatus() {
        if (!adReady) {
            return -5;
        }
        if (adModel == null) {
            return -3;
        }
        if (adModel.getBidMode() == 0) {
            return -1;
        }
        if (adModel.getPrice() < 0) {
            return -2;
        }
        return adModel.getPrice();
    }

    /**
     * statusCode is treated as a price. Bid mode 1 replaces it with the model's own price. Bid
     * mode 2 keeps it as the win price only if AdCountUtils accepts it; otherwise it logs and
     * fails with 402136, but still reports the given value. Any other mode reports statusCode
     * unchanged, always with bid result 1 and size 0.
     */
    @Override
    public void onStatusChanged(int statusCode) {
        if (adModel == null || adModel.getBidMode() == 0 || reported) {
            return;
        }
        int optParam = 0;
        if (adModel.getBidMode() == 1) {
            statusCode = adModel.getPrice();
            adModel.setWinPrice(adModel.getPrice());
        } else if (adModel.getBidMode() == 2) {
            if (AdCountUtils.isWithinAdCount(adModel, statusCode)) {
                adModel.setWinPrice(statusCode);
            } else {
                VOpenLog.w("GDTVideoAdWrap", "Invalid value for parameter 'price'. Current is " + statusCode + ".");
                notifyAdFailed(new VivoAdError("二价计费广告位，未传入价格或传入值无效", 402136));
            }
        }
        reportOnce(adModel, 1, statusCode, optParam);
    }

    @Override
    public void onSizeChanged(int w, int h) {
        if (adModel == null || adModel.getBidMode() == 0 || reported) {
            return;
        }
        // Reports bid result 0, with h passed in the price slot and w in the size slot.
        reportOnce(adModel, 0, h, w);
    }

    private void reportOnce(AdItem2 item2, int adPriceCnst, int price, int size) {
        // Make sure only invoke once
        if (reported) {
            return;
        }
        // The flag is set before either report runs, so a repeat call that arrives while reporting
        // is still skipped.
        reported = true;
        item2.setBidResult(adPriceCnst);
        AdReporter.reportBidResultToDsp(item2, adPriceCnst, price, size, params.getExtraParamsJSON());
        AdReporter.reportBidResult(item2, adPriceCnst, price, size, params.getExtraParamsJSON());
    }

    /**
     * Runs off the calling thread. Only a GDT bid item with a non-empty token is accepted. adReady
     * and adModel are set before loadAd, so getStatus and the reports can see them; anything else
     * dispatches 402116.
     */
    @Override
    public void loadModel(final AdItem2 item2) {
        TaskExecutor.execute(new SafeRunnable() {
            @Override
            public void safelyRun() {
                if (!(item2 == null || item2.getBidInfo() == null) && item2.getBidInfo().getAdType() == AdConstants.AdType.GDT
                        && !TextUtils.isEmpty(item2.getBidInfo().getBidToken())) {
                    GdtRewardVideoAdWrap.this.adReady = true;
                    adModel = item2;
                    loadAd(item2.getBidInfo().getBidToken());
                } else {
                    NativeAdParams2 postParams = new NativeAdParams2()
                            .setPriority(AdConstants.AdType.GDT)
                            .setToken("暂无广告，请重试")
                            .setPosition(402116)
                            .setCached(false);
                    dispatchEvent(postParams);
                }
            }
        });
    }

}
