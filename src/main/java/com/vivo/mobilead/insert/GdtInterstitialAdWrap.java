/*
 * Wraps the GDT UnifiedInterstitialAD as an interstitial ad. load() or onAdReceived hands a bid
 * token, or none, to loadGdtAd, which builds the SDK ad with this object as its listener and
 * starts loading. The SDK then calls back into the listener methods here: load results become
 * NativeAdParams2 events through dispatchEvent, and show, click and close become notify calls plus
 * AdReporter reports. adModel and adValid are set only after onAdReceived accepts a bid, and they
 * feed getStatus, getAppPackageName and the bidding paths. The reported flag lets at most one win
 * or loss result reach reportResult.
 */
package com.vivo.mobilead.insert;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;
import com.vivo.ad.mobilead.AdConstants;
import com.vivo.ad.mobilead.ErrorCodeMapper;
import com.vivo.ad.mobilead.SafeRunnable;
import com.vivo.ad.mobilead.TaskExecutor;
import com.vivo.ad.model.AdItem2;
import com.vivo.mobilead.appstatus.AppDownloadListener;
import com.vivo.mobilead.listener.ClickInfo;
import com.vivo.mobilead.listener.IAdListener;
import com.vivo.mobilead.model.AdEventModel;
import com.vivo.mobilead.model.VivoAdError;
import com.vivo.mobilead.util.AdCountUtils;
import com.vivo.mobilead.util.AdReporter;
import com.vivo.mobilead.util.NativeAdParams2;
import com.vivo.mobilead.util.VOpenLog;

/**
 * 封装优量汇插屏广告.
 */
public class GdtInterstitialAdWrap extends SdkInsertAdBase implements UnifiedInterstitialADListener {

    private InsertAdParams params;
    /**
     * Built anew on each loadGdtAd call; show does nothing while it is null, and release destroys
     * it and sets it back to null.
     */
    private UnifiedInterstitialAD gdtAd;
    /**
     * Bid returned by onAdReceived; it stays null when loading starts from load(), so the bidding
     * methods then return early.
     */
    private AdItem2 adModel;
    /**
     * Becomes true only once onAdReceived accepts a bid; until then getStatus returns -5, and
     * exposure and click reports pass this flag along.
     */
    private boolean adValid;
    /**
     * Set by reportResult so that only the first win or loss notice is reported; later notices
     * return early.
     */
    private boolean reported;

    public GdtInterstitialAdWrap(Context context, InsertAdParams params, IAdListener listener) {
        super(context, params.getPositionId(), listener);
        this.params = params;
    }

    /**
     * A null or empty bid loads without a token. The SDK needs an Activity, so any other context
     * fails at once with an error event. Exceptions from the constructor or loadAD are caught
     * and dispatch an error event.
     */
    private void loadGdtAd(String bid) {
        if (context == null || !(context instanceof Activity)) {
            dispatchEvent(new NativeAdParams2()
                    .setToken("\u5e7f\u544aSDK\u672a\u521d\u59cb\u5316")
                    .setPosition(402127)
                    .setCached(false)
                    .setPriority(AdConstants.AdType.GDT));
            return;
        }

        try {
            if (TextUtils.isEmpty(bid)) {
                gdtAd = new UnifiedInterstitialAD((Activity) context, adId, this);
            } else {
                // With a bid token the longer constructor is used, passing the token last and null
                // as the fourth argument.
                gdtAd = new UnifiedInterstitialAD((Activity) context, adId, this, null, bid);
            }
            gdtAd.loadAD();
        } catch (Exception e) {
            dispatchEvent(new NativeAdParams2()
                    .setToken("\u6682\u65e0\u5e7f\u544a\uff0c\u8bf7\u91cd\u8bd5")
                    .setPosition(402116)
                    .setCached(false)
                    .setPriority(AdConstants.AdType.GDT));
        }
    }


    @Override
    public void setDownloadListener(AppDownloadListener listener) {
    }

    @Override
    public String getAppPackageName() {
        // VivoInsertAd.getPriceLevel passes this on, so it returns the stored bid's price level,
        // or "" before onAdReceived stores a model.
        return adModel != null ? adModel.getPriceLevel() : "";
    }

    @Override
    protected void close() {

    }

    @Override
    protected void load() {
        // A plain load carries no bid token, so loadGdtAd uses the constructor without one.
        loadGdtAd(null);
    }

    @Override
    public void onAdReceived(final AdItem2 adItem) {
        // Runs through TaskExecutor; the bid must carry bid info from the GDT source and a
        // non-empty token, otherwise an error event is dispatched instead of loading.
        TaskExecutor.execute(new SafeRunnable() {
            @Override
            public void safelyRun() {
                if (adItem == null
                        || adItem.getBidInfo() == null
                        || adItem.getBidInfo().getAdSource() != AdConstants.AdType.GDT.intValue()
                        || TextUtils.isEmpty(adItem.getBidInfo().getBidToken())) {
                    dispatchEvent(new NativeAdParams2()
                            .setPriority(AdConstants.AdType.GDT)
                            .setToken("\u6682\u65e0\u5e7f\u544a\uff0c\u8bf7\u91cd\u8bd5")
                            .setPosition(402116)
                            .setCached(false));
                    return;
                }

                // adValid and adModel are stored before loading starts, so getStatus and the
                // reports see the bid even if the SDK load later fails.
                adValid = true;
                adModel = adItem;
                loadGdtAd(adItem.getBidInfo().getBidToken());
            }
        });
    }

    @Override
    public void onADReceive() {
        // The SDK's load success becomes the cached-true event that marks the ad as ready.
        dispatchEvent(new NativeAdParams2()
                .setPriority(AdConstants.AdType.GDT)
                .setCached(true));
    }

    @Override
    public void onVideoCached() {

    }

    @Override
    public void onNoAD(AdError adError) {
        // The SDK error code is translated by ErrorCodeMapper, and the SDK message is passed on
        // unchanged.
        dispatchEvent(new NativeAdParams2()
                .setToken(adError.getErrorMsg())
                .setPosition(ErrorCodeMapper.mapErrorCode(adError.getErrorCode()))
                .setCached(false)
                .setPriority(AdConstants.AdType.GDT));
    }

    @Override
    public void onADOpened() {

    }

    @Override
    public void onRenderSuccess() {

    }

    @Override
    public void onRenderFail() {
        dispatchEvent(new NativeAdParams2()
                .setToken("\u6e32\u67d3\u89c6\u56fe\u51fa\u73b0\u5f02\u5e38")
                .setPosition(402126)
                .setCached(false)
                .setPriority(AdConstants.AdType.GDT));
    }

    @Override
    public void onADExposure() {
        // The listener is notified first; the exposure report then carries adValid, and
        // reportAdEvent receives adModel, which is null when loading started from load().
        notifyAdShow();
        AdReporter.reportExposure("1",
                String.valueOf(AdConstants.AdType.GDT),
                sessionId,
                positionId,
                params.getExtraParamsJSON(),
                params.getScene(),
                requestId,
                params.getPositionId(),
                startTime,
                adValid,
                -999);
        AdReporter.reportAdEvent(adModel, AdEventModel.ActionType.SHOW, "");
    }

    @Override
    public void onADClicked() {
        notifyAdClick((ClickInfo) null);

        AdReporter.reportClickEvent("1",
                String.valueOf(AdConstants.AdType.GDT),
                sessionId,
                positionId,
                params.getExtraParamsJSON(),
                params.getScene(),
                requestId,
                params.getPositionId(),
                adValid,
                -999);
        AdReporter.reportAdEvent(adModel, AdEventModel.ActionType.CLICK, "");
    }

    @Override
    public void onADClosed() {
        // Notifies the close first, because release then clears the listener and destroys the SDK
        // ad.
        notifyAdClosed();

        release();
    }

    @Override
    public void onADLeftApplication() {

    }

    @Override
    protected void show(Activity activity) {
        // Nothing is shown if no ad has been built yet, or if the activity is null or finishing;
        // no event reports the skipped show.
        if (gdtAd != null) {
            if (activity != null && !activity.isFinishing()) {
                gdtAd.show(activity);
            }
        }
    }

    @Override
    public void release() {
        // Calls super.release first, then destroys the SDK ad and drops the listener, so later
        // bidding errors reach no one; any exception is swallowed.
        try {
            super.release();
            if (gdtAd != null) {
                gdtAd.destroy();
                gdtAd = null;
            }
            listener = null;
        } catch (Exception e) {
        }
    }


    @Override
    public int getStatus() {
        // Checks run in order. No valid bid gives -5, a missing model gives -3, bidding type 0
        // gives -1, a negative price gives -2, and otherwise the price itself is returned. For
        // example, bidding type 2 with price 150 returns 150, and with price -10 returns -2.
        if (!adValid) {
            return -5;
        }

        if (adModel == null) {
            return -3;
        }

        if (adModel.getBiddingType() == 0) {
            return -1;
        }

        return adModel.getPrice() < 0 ? -2 : adModel.getPrice();
    }

    @Override
    public void onStatusChanged(int price) {
        // Handles the win notice and returns early when there is no model, the bidding type is 0,
        // or a result was already reported.
        if (adModel == null
                || adModel.getBiddingType() == 0
                || reported) {
            return;
        }

        // For type 2 the caller's price becomes the settlement price only if AdCountUtils accepts
        // it. Otherwise the error goes to the listener, but the result is still reported with that
        // price.
        if (adModel.getBiddingType() == 2) {
            // 需要计费的广告位传入的价格
            if (AdCountUtils.isWithinAdCount(adModel, price)) {
                adModel.setSettlementPrice(price);
            } else {
                VOpenLog.w("GDTInterstitialAdWrap", "Invalid value for parameter 'price'. Current is " + price + ".");
                noticeBiddingPriceError(new VivoAdError("\u4e8c\u4ef7\u8ba1\u8d39\u5e7f\u544a\u4f4d\uff0c\u672a\u4f20\u5165\u4ef7\u683c\u6216\u4f20\u5165\u503c\u65e0\u6548", 402136));
            }
        } else if (adModel.getBiddingType() == 1) {
            // For type 1 the caller's price is replaced by the bid's own price; with a model price
            // of 300 and a caller price of 250, the settlement and the reported price are both
            // 300.
            price = adModel.getPrice();
            adModel.setSettlementPrice(adModel.getPrice());
        }

        reportResult(adModel, 1, price, 0);
    }

    @Override
    public void onSizeChanged(int feedPrice, int type) {
        if (adModel == null
                || adModel.getBiddingType() == 0
                || reported) {
            return;
        }

        // For a loss, result 0 is reported with type in the status slot and feedPrice in the token
        // slot.
        reportResult(adModel, 0, type, feedPrice);
    }

    @Override
    public void noticeBiddingPriceError(VivoAdError error) {
        // After release the listener is null, so this call then does nothing.
        if (listener != null) {
            listener.onAdFailed(error);
        }
    }

    private void reportResult(AdItem2 adItem,
                              int result, int status, int token) {
        if (reported) {
            return;
        }

        // The flag is set before reporting, so a second win or loss call returns early even if the
        // reporting calls throw.
        reported = true;

        adItem.setBiddingResult(result);

        AdReporter.reportBidding(adItem, result, status, token, params.getExtraParamsJSON());

        AdReporter.reportAuctionLoss(adItem, result, status, token, params.getExtraParamsJSON());
    }
}
