package com.vivo.ad.mobilead;

import android.content.Context;

import com.vivo.ad.model.AdError;
import com.vivo.ad.model.AdItem2;
import com.vivo.mobilead.BaseAdParams;
import com.vivo.mobilead.listener.AdEventListener;
import com.vivo.mobilead.model.AdEventModel;
import com.vivo.mobilead.model.VivoAdError;
import com.vivo.mobilead.unified.ActionUnLock;
import com.vivo.mobilead.util.AdCountUtils;
import com.vivo.mobilead.util.AdReporter;
import com.vivo.mobilead.util.HashUtils;
import com.vivo.mobilead.util.JumpUtils;
import com.vivo.mobilead.util.NativeAdParams2;
import com.vivo.mobilead.util.VOpenLog;

import java.util.HashMap;
import java.util.List;

/**
 * Base of the SDK's own ad formats (reward video, banner, native, interstitial): requestAd asks the
 * ad server for ads of the format's type through AdRequestTask; the answer comes back on the main
 * thread to onAdsLoaded, or for no ad or an error to onLoadFailed. A bidding listener set through
 * setListener/setAdListener gets the load result instead of the format's own listener; the bid
 * result (win price or loss) of a loaded item is reported once.
 */
public abstract class AdBase {
    private static final String TAG = "AdBase";

    /**
     * Told whether a jump (deep link, store, download) the SDK made for an ad succeeded.
     */
    public interface ResultCallback {
        void onSuccess();

        void onFail(String msg);
    }

    protected Context context;
    protected String positionId;
    protected BaseAdParams adParams;
    protected AdItem2 adItem;
    protected String adRequestId;
    protected String requestId;
    /**
     * True while the items handed to onAdsLoaded came from the cache, not from a request.
     */
    protected boolean fromCache = false;
    /**
     * Set by a bidding host: it then gets the load result instead of the format's listener.
     */
    protected AdEventListener bidResultListener;
    /**
     * Whether the show screen reports a bidding error to the host (read back as
     * "ad_bidding_error_callback").
     */
    protected boolean biddingErrorCallback = true;
    protected ActionUnLock actionUnLock;
    protected long loadStartTime;
    /**
     * The first item of the last answer, as the multi-source formats keep it.
     */
    protected AdItem2 adModel;
    /**
     * The ad position the request is made for, as the reports name it.
     */
    protected String adId;
    /**
     * How the last click was made (1 the ad's area, 2 its button), as the click reports write it.
     */
    protected int clickType;
    /**
     * What JumpUtils answered for the last click's jump, as the click reports write it.
     */
    protected int clickId;
    private boolean bidReported = false;

    public AdBase(Context context, String positionId, BaseAdParams adParams) {
        this.context = context;
        this.positionId = positionId;
        this.adId = positionId;
        this.adParams = adParams;
        this.adRequestId = HashUtils.generateUuid();
        this.requestId = adRequestId;
    }

    /**
     * Sends the request of this format's type; the answer comes to onAdLoaded / onAdFailed.
     *
     * @param style the render style asked of the server
     */
    protected void requestAd(int style) {
        loadStartTime = System.currentTimeMillis();
        fromCache = false;
        AdRequestTask task = AdRequestTask.create()
                .setAdParams(adParams)
                .setAdType(getAdType())
                .setStyle(style)
                .setRequestId(requestId)
                .setTimeout(adParams == null ? 0 : adParams.getFetchTimeout())
                .setListener(requestListener);
        TaskExecutor.execute(task);
    }

    /**
     * The request of a format that also asks other ad networks: the networks' tokens (by source
     * type) stay with the format, the server is asked as by requestAd.
     */
    protected void loadAds(int style, HashMap tokens) {
        requestAd(style);
    }

    protected void requestAds(int style, HashMap tokens) {
        loadAds(style, tokens);
    }

    private final AdRequestTask.AdRequestListener requestListener = new AdRequestTask.AdRequestListener() {
        @Override
        public void onAdLoaded(List<AdItem2> ads) {
            AdBase.this.onAdLoaded(ads);
        }

        @Override
        public void onAdFailed(AdError error) {
            AdBase.this.onAdFailed(error);
        }
    };

    protected void onAdLoaded(List<AdItem2> ads) {
        onAdsLoaded(ads);
    }

    public void onAdFailed(AdError error) {
        onAdLoadFailed(error);
    }

    protected void onAdLoadFailed(AdError error) {
        onLoadFailed(error);
    }

    /**
     * The formats that take the answer in onAdLoaded keep its first item here.
     */
    protected void onAdsLoaded(List<AdItem2> items) {
        adModel = items == null || items.isEmpty() ? null : items.get(0);
    }

    /**
     * The formats that take the failure in onAdLoadFailed report it here and tell their listener.
     */
    protected void onLoadFailed(AdError error) {
        reportLoadError(error, 1, false);
        if (error != null) {
            notifyAdFailed(new VivoAdError(error.getErrorMsg(), error.getErrorCode()));
        }
    }

    /**
     * The ad type the server is asked for.
     */
    protected abstract int getAdType();

    /**
     * The ad type as the reports write it.
     */
    protected String getAdTypeString() {
        return getAdTypeName();
    }

    protected String getAdTypeName() {
        return String.valueOf(getAdType());
    }

    /**
     * The ad type as the multi-source formats' reports write it.
     */
    protected String getReportType() {
        return getAdTypeString();
    }

    protected String getPositionType() {
        return getAdTypeString();
    }

    protected int getAdStyle() {
        return adItem == null ? -1 : adItem.getAdStyle();
    }

    protected int getAdMode() {
        return -1;
    }

    /**
     * Stamps the request's ids on a loaded item before it is shown.
     */
    protected void prepareAdItem(AdItem2 item) {
        if (item != null && item.getAdTracker() != null) {
            item.getAdTracker().setRequestId(requestId);
        }
    }

    protected void reportLoadResult(AdItem2 item, int reqType, int renderStyle) {
        AdReporter.reportAdLoaded(item, adParams, reqType, renderStyle);
    }

    protected void reportAdLoaded(AdItem2 item, int reqType, int renderStyle) {
        reportLoadResult(item, reqType, renderStyle);
    }

    protected void reportAdFailed(AdError error, int reqType, boolean cached) {
        reportLoadError(error, reqType, cached);
    }

    protected void reportAdLoadFailed(AdError error, int reqType, boolean cached) {
        reportLoadError(error, reqType, cached);
    }

    protected void reportAdEvent(AdItem2 item, AdEventModel.ActionType actionType, String reportTime) {
        AdReporter.reportAdEvent(item, actionType, reportTime);
    }

    /**
     * A cached item that fails is not a request error, so it is not reported.
     */
    protected void reportLoadError(AdError error, int reqType, boolean cached) {
        if (cached || error == null) {
            return;
        }
        int ptype = 0;
        try {
            ptype = Integer.parseInt(getPositionType());
        } catch (NumberFormatException e) {
            VOpenLog.w(TAG, "position type " + getPositionType());
        }
        AdReporter.reportAdRequestError(adParams, error, positionId, ptype, reqType);
    }

    /**
     * Opens what a click on the item leads to (app, store, deep link or page) from the format's
     * context.
     */
    protected void dispatchClick(AdItem2 item, boolean clickable) {
        dispatchContextClick(context, item, clickable);
    }

    protected void dispatchContextClick(Context context, AdItem2 item, boolean clickable) {
        clickId = JumpUtils.handleClick(context, item, positionId, adParams == null ? 0 : adParams.getScene(), clickable);
    }

    /**
     * Tells the format's listener of an error found after loading (a bid price refused).
     */
    public void notifyAdFailed(VivoAdError error) {
        if (bidResultListener != null && error != null) {
            bidResultListener.onResult(new NativeAdParams2().setCached(false)
                    .setErrorCode(error.getErrorCode()).setErrorMsg(error.getErrorMsg()));
        }
    }

    public void setListener(AdEventListener listener) {
        this.bidResultListener = listener;
    }

    public void setAdListener(AdEventListener listener) {
        setListener(listener);
    }

    public void setPositionId(String positionId) {
        this.positionId = positionId;
    }

    public void setActionUnlock(ActionUnLock actionUnLock) {
        this.actionUnLock = actionUnLock;
    }

    public void setRequestId(String requestId) {
        if (requestId != null && requestId.length() > 0) {
            this.requestId = requestId;
            this.adRequestId = requestId;
        }
    }

    public void setBiddingErrorCallback(boolean biddingErrorCallback) {
        this.biddingErrorCallback = biddingErrorCallback;
    }

    /**
     * 1 when an item is loaded and may be shown, 0 otherwise.
     */
    public int getStatus() {
        return adItem == null ? 0 : 1;
    }

    public String getAppPackageName() {
        return adItem == null ? null : adItem.getPackageName();
    }

    /**
     * The host's bid won with this price. Only a bidding item reports, and only once: bid mode 1
     * takes the item's own price, bid mode 2 the host's price, which must lie within the item's
     * repeat count, or the format is told of the refused price.
     */
    public void onStatusChanged(int price) {
        if (adItem == null || adItem.getBidMode() == 0 || bidReported) {
            return;
        }
        if (adItem.getBidMode() == 1) {
            price = adItem.getPrice();
            adItem.setWinPrice(price);
        } else if (adItem.getBidMode() == 2) {
            if (AdCountUtils.isWithinAdCount(adItem, price)) {
                adItem.setWinPrice(price);
            } else {
                VOpenLog.w(TAG, "Invalid value for parameter 'price'. Current is " + price + ".");
                notifyAdFailed(new VivoAdError("二价计费广告位，未传入价格或传入值无效", 402136));
                return;
            }
        }
        reportBid(1, price, 0);
    }

    /**
     * The host's bid lost, at the winning price and for the reason given.
     */
    public void onSizeChanged(int winPrice, int reason) {
        if (adItem == null || adItem.getBidMode() == 0 || bidReported) {
            return;
        }
        reportBid(0, winPrice, reason);
    }

    /**
     * A bidding item was shown before the host told its bid result: the result given is reported,
     * once, at the given price.
     */
    public void reportBiddingShow(AdItem2 item, int bidResult, int price, int reason) {
        if (item == null || item.getBidMode() == 0 || bidReported) {
            return;
        }
        bidReported = true;
        item.setBidResult(bidResult);
        AdReporter.reportAuctionLoss(item, bidResult, price, reason, requestId);
    }

    private void reportBid(int bidResult, int price, int reason) {
        bidReported = true;
        adItem.setBidResult(bidResult);
        AdReporter.reportAuctionLoss(adItem, bidResult, price, reason, requestId);
    }

    /**
     * The error of a loaded item, with the item's request id, token and show priority.
     */
    protected AdError buildError(AdItem2 item, AdError error) {
        if (item == null || error == null) {
            return error;
        }
        return new AdError(error.getErrorCode(), error.getErrorMsg(), item.getRequestId(), item.getToken(),
                item.getShowPriority());
    }

    /**
     * Fetches the item's material files into the material cache in the background; the result
     * comes back on the main thread.
     */
    protected void loadMaterial(AdItem2 item, final AdRequestTasks.AdLoadCallback callback) {
        TaskExecutor.submit(new AdRequestTasks.AdMaterialDownloadTask(item, new AdRequestTasks.AdLoadCallback() {
            @Override
            public void onResult(final AdItem2 result) {
                TaskExecutor.runOnMainThread(new SafeRunnable() {
                    @Override
                    public void safelyRun() {
                        callback.onResult(result);
                    }
                });
            }

            @Override
            public void onError(final AdError error, final long elapsedMillis) {
                TaskExecutor.runOnMainThread(new SafeRunnable() {
                    @Override
                    public void safelyRun() {
                        callback.onError(error, elapsedMillis);
                    }
                });
            }
        }));
    }

    public void destroy() {
        release();
    }

    public void release() {
        context = null;
    }
}
