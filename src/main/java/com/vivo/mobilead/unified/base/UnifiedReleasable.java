package com.vivo.mobilead.unified.base;

import android.content.Context;

import com.vivo.ad.mobilead.AdRequestTask;
import com.vivo.ad.mobilead.TaskExecutor;
import com.vivo.ad.model.AdError;
import com.vivo.ad.model.AdItem2;
import com.vivo.mobilead.BaseAdParams;
import com.vivo.mobilead.unified.ActionUnLock;
import com.vivo.mobilead.util.HashUtils;
import com.vivo.mobilead.util.VOpenLog;

import java.util.List;

/**
 * Base of the unified ad formats: loadAd() asks the ad server for ads of the format's type through
 * AdRequestTask, within the params' fetch timeout; the answer comes back to onAdsLoaded or, for no
 * ad or an error, to onLoadFailed. release() lets go of the context.
 */
public abstract class UnifiedReleasable implements AdRequestTask.AdRequestListener {
    private static final String TAG = "UnifiedReleasable";

    protected Context context;
    protected Context hostContext;
    protected AdParams adParams;
    protected BaseAdParams baseAdParams;
    protected ActionUnLock actionUnLock;
    protected String requestId;
    protected String reqId;
    protected AdItem2 adItem;
    protected long loadStartTime;
    private long startTime;

    public UnifiedReleasable(Context context, AdParams adParams) {
        this.context = context;
        this.hostContext = context;
        this.adParams = adParams;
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
        onRequestStarted();
    }

    /**
     * Asks for the ads in the format's default render style.
     */
    protected void onRequestStarted() {
        requestAds(1);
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
    }

    /**
     * The ad type asked of the server.
     */
    protected abstract int getAdType();

    /**
     * The position type the request is made from.
     */
    protected String getSourceType() {
        return getPosition();
    }

    protected String getPosition() {
        return String.valueOf(getAdType());
    }

    /**
     * The time allowed for the load, from the params' fetch timeout.
     */
    protected long getTimeout() {
        return adParams == null ? 0 : adParams.getFetchTimeout();
    }

    public long getStartTime() {
        return startTime;
    }

    public void destroy() {
        release();
    }

    public void release() {
        context = null;
        hostContext = null;
    }
}
