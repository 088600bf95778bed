/*
 * Base for banner ad formats: it keeps the host's BannerAdListener and the banner params, and
 * turns the subclass's view events into listener callbacks and AdReporter reports, while
 * subclasses supply the view, refresh, pause and resume. A click enters through clickWithUnlock,
 * which may wait on actionUnLock before reportClick builds or reuses the click helper, runs the
 * jump, reports it and tells the listener. The exposure and no-ad callbacks each fire at most
 * once, guarded by flags; resetNoAd re-arms the no-ad one. close reports how long the ad was shown
 * since the last exposure, then destroys the banner, dropping the click helper and context.
 */
package com.vivo.ad.banner;

import android.content.Context;
import android.view.View;

import com.vivo.ad.mobilead.AdBase;
import com.vivo.ad.mobilead.ViewVisibilityUtils;
import com.vivo.ad.mobilead.AdClickHelper;
import com.vivo.ad.mobilead.AdDownloadManager;
import com.vivo.ad.model.AdItem2;
import com.vivo.ad.model.AdError;
import com.vivo.mobilead.appstatus.AppDownloadListener;
import com.vivo.mobilead.appstatus.AppInfo;
import com.vivo.mobilead.banner.BannerAdParams;
import com.vivo.mobilead.listener.AdClickInfo;
import com.vivo.mobilead.model.AdEventModel;
import com.vivo.mobilead.model.AdLayoutStyle;
import com.vivo.mobilead.unified.UnLockListener;
import com.vivo.mobilead.util.AdClickComplianceUtil;
import com.vivo.mobilead.util.JumpUtils;
import com.vivo.mobilead.util.Logger;
import com.vivo.mobilead.util.AdTypeChecker;
import com.vivo.mobilead.util.AdReporter;

public abstract class BaseBannerAd extends AdBase {

    protected BannerAdListener listener;
    /**
     * Time of the latest reportExposure call; close subtracts it from the current time to get the
     * shown duration.
     */
    private long showTime;
    /**
     * Keeps onADExposure to one call per instance; nothing in this class clears it.
     */
    private boolean exposureReported;
    /**
     * Keeps onNoAD to one call until resetNoAd clears it.
     */
    private boolean noAdReported = false;
    /**
     * Built on the first click and reused for later clicks until destroyBanner nulls it.
     */
    private AdClickHelper clickListener;
    protected BannerAdParams params;
    private int sourceType;
    /** The host's listener for the load result, when the banner is bid for. */
    protected com.vivo.mobilead.listener.AdEventListener adCallback;
    /** The request type the load reports carry: a request of the server. */
    protected int requestType = 1;

    protected boolean autoRefresh = true;
    /**
     * Set once a click reaches the listener; this class never clears it.
     */
    protected boolean clicked = false;

    public BaseBannerAd(Context context, BannerAdParams adParams, BannerAdListener listener) {
        // params must be non-null, since its position id is read before any field is set.
        super(context, adParams.getPositionId(), adParams);
        this.params = adParams;
        this.listener = listener;
    }

    @Override
    protected String getPositionType() {
        return "2";
    }

    public abstract void refresh();

    public abstract void release();

    public abstract View getAdView();

    public abstract void setAppDownloadListener(AppDownloadListener appDownloadListener);

    public abstract int getAdStyle();

    public abstract AppInfo getAppInfo();

    public abstract void setRefreshInterval(int seconds);

    public abstract void setMuted(boolean muted);

    public abstract void pause();

    public abstract void resume();

    /**
     * Asks the server for a banner; the answer comes to onAdLoaded or onAdFailed.
     */
    public void loadAd() {
        requestAd(1);
    }

    @Override
    public void setListener(com.vivo.mobilead.listener.AdEventListener listener) {
        super.setListener(listener);
        // A second copy is kept so subclasses can reach the load listener directly.
        this.adCallback = listener;
    }

    /**
     * Takes the banner down: the click helper and the format's context go.
     */
    public void destroyBanner() {
        clickListener = null;
        context = null;
    }

    @Override
    public void destroy() {
        // Only destroyBanner runs here; the subclass's release is not called.
        destroyBanner();
    }

    protected void resetNoAd() {
        noAdReported = false;
    }

    public void notifyAdReceive() {
        if (listener != null) {
            listener.onADReceive();
        }
    }

    /**
     * The listener hears of the exposure only once, but the reports and showTime run on every
     * call; adLayoutStyle must be non-null because toJson is called on it.
     */
    public void reportExposure(AdItem2 adItem2, int downX, int downY, int upX, int upY,
                               final AdLayoutStyle adLayoutStyle) {
        if (listener != null && adItem2 != null) {
            if (!exposureReported) {
                Logger.warn("BaseBannerAd", "banner ad real report show!!");
                exposureReported = true;
                listener.onADExposure();
            }
        }

        showTime = System.currentTimeMillis();
        AdReporter.reportExposure(adItem2, params, downX, downY, upX, upY, false, -999, adLayoutStyle);
        // The touch points fill the last four coordinate slots and the first four are left at
        // -999, the opposite of the click report.
        AdReporter.reportAdEvent(adItem2, AdEventModel.ActionType.SHOW, -999, -999, -999, -999, downX, downY, upX, upY, null, adLayoutStyle.toJson());
    }

    public void notifyNoAd(AdError error) {
        if (listener != null) {
            if (!noAdReported) {
                noAdReported = true;
                listener.onNoAD(error);
            }
        }
    }

    public void close(AdItem2 adItem2) {
        if (listener != null && adItem2 != null) {
            // For example, exposure at 10,000 ms and close at 15,500 ms reports a duration of
            // 5,500 ms.
            AdReporter.reportClose(adItem2, params, System.currentTimeMillis() - showTime, 0);
            listener.onADClosed();
        }
        // Runs even when listener or ad is null, so the banner is torn down either way.
        destroy();
    }

    public void reportClick(AdItem2 adItem2, int downX, int downY, int upX, int upY, boolean isDeepLink,
                            AdEventModel.ClickType clickType, final AdLayoutStyle adLayoutStyle) {
        // With no listener or no ad, nothing happens: no jump, no report, no callback.
        if (listener != null && adItem2 != null) {
            // 2: deep link click, 1: normal click
            sourceType = isDeepLink ? 2 : 1;

            if (clickListener == null) {
                clickListener = new AdClickHelper(context, adItem2);
            }
            AdDownloadManager.register(adItem2, clickListener);

            final boolean isTargetAd = AdTypeChecker.isTargetAd(isDeepLink,adItem2);

            // Stays -1 when the ad is not displayable, so the jump is skipped and the report
            // carries -1.
            int reqResult = -1;
            if (ViewVisibilityUtils.isAdDisplayable(adItem2, adLayoutStyle)) {
                reqResult = JumpUtils.handleClickWithInterceptor(context, adItem2, params.getExtraParamsJSON(), params.getScene(),
                        isTargetAd, null);
            }

            AdReporter.reportClickEvent(isTargetAd, adItem2, params.getExtraParamsJSON(), sourceType, reqResult, params.getScene(),
                    downX, downY, upX, upY, adLayoutStyle);
            AdReporter.reportAdEvent(adItem2, AdEventModel.ActionType.CLICK, downX, downY, upX, upY, -999, -999, -999, -999, clickType, adLayoutStyle.toJson());
            AdClickInfo info = null;
            // info stays null unless the ad asks for click info; it then carries 2 for a deep link
            // and 1 otherwise.
            if (adItem2.needClickInfo()) {
                info = new AdClickInfo(isDeepLink ? 2 : 1);
            }
            listener.onADClicked(info);
            clicked = true;
        }
    }

    public void clickWithUnlock(final AdItem2 adItem2, final int downX, final int downY, final int upX, final int upY,
                                final boolean isDeepLink, final AdEventModel.ClickType clickType, final AdLayoutStyle adLayoutStyle) {

        // A non-deep-link click is dropped unless checkBit8 passes; deep links and a null ad go
        // on.
        if (adItem2 != null && !isDeepLink && !AdClickComplianceUtil.checkBit8(adItem2)) {
            return;
        }
        // With an unlock action set, the click waits for its callback; a refused unlock only
        // reports the failure and tells the listener nothing.
        if (actionUnLock != null) {
            actionUnLock.doAciton(new UnLockListener() {
                @Override
                public void unLock(boolean unLock) {
                    if (unLock) {
                        reportClick(adItem2, downX, downY, upX, upY, isDeepLink, clickType, adLayoutStyle);
                    } else {
                        // Falls back to an empty string when params is null.
                        String extraParams = params == null ? "" : params.getExtraParamsJSON();
                        boolean isTargetAd = AdTypeChecker.isTargetAd(isDeepLink,adItem2);
                        AdReporter.reportUnlockFailure(context, adItem2, extraParams, isTargetAd);
                    }
                }
            });
        } else {
            reportClick(adItem2, downX, downY, upX, upY, isDeepLink, clickType, adLayoutStyle);
        }
    }

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    /**
     * The banner's window gained or lost focus (BannerView): the shown ad pauses while the window
     * is covered and resumes with it.
     */
    public void setWindowFocus(boolean hasWindowFocus) {
        if (hasWindowFocus) {
            resume();
        } else {
            pause();
        }
    }

    /**
     * Reports the shown ad with the share of it that is visible (alphaPercent, 0..100).
     */
    protected void reportAdProgress(AdItem2 adItem2, int alphaPercent) {
        // A null ad sends no report.
        if (adItem2 == null) {
            return;
        }
        // The new style carries only the visible share, so alphaPercent 40 reports currentAlpha 40
        // with every coordinate left at -999.
        AdLayoutStyle style = new AdLayoutStyle();
        style.currentAlpha = alphaPercent;
        AdReporter.reportAdEvent(adItem2, AdEventModel.ActionType.SHOW, -999, -999, -999, -999, -999, -999, -999, -999, null, style.toJson());
    }
}
