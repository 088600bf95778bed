package com.vivo.mobilead.unified.base;

import android.content.Context;

import com.vivo.ad.mobilead.AdRequestTask;
import com.vivo.ad.mobilead.DataMaterialRequestTask;
import com.vivo.ad.mobilead.TaskExecutor;
import com.vivo.ad.model.AdError;
import com.vivo.ad.model.AdItem2;
import com.vivo.mobilead.BaseAdParams;
import com.vivo.mobilead.unified.ActionUnLock;
import com.vivo.mobilead.util.AdCountUtils;
import com.vivo.mobilead.util.AdReporter;
import com.vivo.mobilead.util.HashUtils;
import com.vivo.mobilead.util.VOpenLog;

import java.util.List;

/**
 * Base of the unified ad formats: loadAd() asks the ad server for ads of the format's type through
 * AdRequestTask, within the params' fetch timeout; the answer comes back to onAdsLoaded or, for no
 * ad or an error, to onLoadFailed. release() lets go of the context.
 */
public abstract class UnifiedReleasable implements AdRequestTask.AdRequestListener,
        DataMaterialRequestTask.DataMaterialListener {
    private static final String TAG = "UnifiedReleasable";

    protected Context context;
    protected Context hostContext;
    protected AdParams adParams;
    /**
     * The same params and their position, under the names the formats read them by.
     */
    protected AdParams params;
    protected String positionId;
    /**
     * How the request was made, as the reports tell it: 1 by the app's own call.
     */
    protected int requestFrom = 1;
    protected int requestSource = 1;
    protected int requestMode = 1;
    protected int reportTag = 1;
    /**
     * The render style asked of the server; a format sets its own in setRenderType().
     */
    protected int renderType = 1;
    /**
     * When the ad's material was asked for.
     */
    protected long requestTime;
    protected BaseAdParams baseAdParams;
    protected ActionUnLock actionUnLock;
    protected String requestId;
    protected String reqId;
    protected AdItem2 adItem;
    protected long loadStartTime;
    private long startTime;
    private boolean bidReported;

    public UnifiedReleasable(Context context, AdParams adParams) {
        this.context = context;
        this.hostContext = context;
        this.adParams = adParams;
        this.params = adParams;
        this.positionId = adParams == null ? null : adParams.getPositionId();
        this.baseAdParams = adParams;
        this.requestId = HashUtils.generateUuid();
        this.reqId = requestId;
    }

    public void setActionUnLock(ActionUnLock actionUnLock) {
        this.actionUnLock = actionUnLock;
    }

    /**
     * Starts loading: the start time is taken, then onRequestStarted asks for the ads.
     */
    public void loadAd() {
        startTime = System.currentTimeMillis();
        markLoadStart();
        setRenderType();
        onRequestStarted();
    }

    /**
     * Asks for the ads in the format's render style.
     */
    protected void onRequestStarted() {
        requestAds(renderType);
    }

    /**
     * Lets a format set its render style before the request.
     */
    public void setRenderType() {
    }

    public void setRenderType(int renderType) {
        this.renderType = renderType;
    }

    /**
     * Readies the loaded ad before its material is asked for: it carries this request's id.
     */
    protected void prepareRequest() {
        if (adItem != null && adItem.getAdTracker() != null) {
            adItem.getAdTracker().setRequestId(requestId);
        }
    }

    /**
     * Sends the ad request of this format's type and position off the caller's thread.
     *
     * @param renderStyle the render style the server is asked for
     */
    protected void requestAds(int renderStyle) {
        final AdRequestTask task = AdRequestTask.create()
                .setAdParams(baseAdParams)
                .setAdType(getAdType())
                .setStyle(renderStyle)
                .setRequestId(requestId)
                .setTimeout(getTimeout())
                .setListener(this);
        TaskExecutor.execute(task);
    }

    @Override
    public void onAdLoaded(List<AdItem2> ads) {
        onAdsLoaded(ads);
    }

    @Override
    public void onAdFailed(AdError error) {
        onLoadFailed(error);
    }

    /**
     * Keeps the first ad.
     */
    public void onAdsLoaded(List<AdItem2> ads) {
        if (ads != null && !ads.isEmpty()) {
            adItem = ads.get(0);
        }
    }

    public void onLoadFailed(AdError adError) {
        VOpenLog.w(TAG, "load failed: " + (adError == null ? "" : adError.getErrorCode() + " " + adError.getErrorMsg()));
        onAdError(adError);
    }

    /*
     * The formats take the outcome of the request and of the ad's material under their own names:
     * each name hands on to the next, so a format gets it under the name it overrides.
     */

    /**
     * The request failed or brought no ad.
     */
    public void onAdError(AdError error) {
        onError(error);
    }

    public void onError(AdError error) {
    }

    /**
     * The material of the loaded ad is ready: the ad may be shown.
     */
    @Override
    public void onSuccess(AdItem2 item) {
        onAdReady(item);
    }

    public void onAdReady(AdItem2 item) {
        renderAd(item);
    }

    public void renderAd(AdItem2 item) {
        onAdReceived(item);
    }

    public void onAdReceived(AdItem2 item) {
        onLoaded(item);
    }

    public void onLoaded(AdItem2 item) {
    }

    /**
     * The material of the loaded ad failed, the given time after the load began.
     */
    @Override
    public void onError(AdError error, long time) {
        onAdError(error, time);
    }

    public void onAdError(AdError error, long time) {
        onAdErrorDelayed(error, time);
    }

    public void onAdErrorDelayed(AdError error, long time) {
    }

    /**
     * The time the material load begins.
     */
    public void markLoadStart() {
        loadStartTime = System.currentTimeMillis();
    }

    /**
     * The ad type asked of the server; a format gives it here or as getAdSourceType().
     */
    protected int getAdType() {
        return getAdSourceType();
    }

    protected int getAdSourceType() {
        return 0;
    }

    /**
     * The position type the request is made from.
     */
    protected String getSourceType() {
        return getPosition();
    }

    protected String getPosition() {
        return getAdSourceId();
    }

    protected String getAdSourceId() {
        return getAdPosition();
    }

    protected String getAdPosition() {
        return String.valueOf(getAdType());
    }

    /**
     * The time allowed for the load, from the params' fetch timeout.
     */
    protected long getTimeout() {
        return adParams == null ? 0 : adParams.getFetchTimeout();
    }

    protected long getRequestTimeout() {
        return getTimeout();
    }

    protected long getTimeoutMillis() {
        return getTimeout();
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * The loaded ad's price, -1 with no ad.
     */
    public int getPrice() {
        return adItem == null ? -1 : adItem.getPrice();
    }

    public String getPriceLevel() {
        return adItem == null ? null : adItem.getPriceLevel();
    }

    /**
     * The host's bid won at this price. A bidding ad reports once: bid mode 1 takes the ad's own
     * price; bid mode 2 the host's, which must lie within the ad's repeat count, else nothing is
     * reported.
     */
    public void sendWinNotification(int price) {
        if (adItem == null || adItem.getBidMode() == 0 || bidReported) {
            return;
        }
        if (adItem.getBidMode() == 1) {
            price = adItem.getPrice();
        } else if (adItem.getBidMode() == 2 && !AdCountUtils.isWithinAdCount(adItem, price)) {
            VOpenLog.w(TAG, "Invalid value for parameter 'price'. Current is " + price + ".");
            return;
        }
        adItem.setWinPrice(price);
        reportBid(1, price, 0);
    }

    /**
     * The host's bid lost to the given price, for the reason given.
     */
    public void sendLossNotification(int reason, int winPrice) {
        if (adItem == null || adItem.getBidMode() == 0 || bidReported) {
            return;
        }
        reportBid(0, winPrice, reason);
    }

    private void reportBid(int bidResult, int price, int reason) {
        bidReported = true;
        adItem.setBidResult(bidResult);
        AdReporter.reportAuctionLoss(adItem, bidResult, price, reason, requestId);
    }

    public void destroy() {
        release();
    }

    public void release() {
        context = null;
        hostContext = null;
    }
}
