/*
 * Loads a banner ad, waits for its material, builds one banner view on the first success and then
 * refreshes it on a delayed loop while that view is attached to a window. onAdLoaded takes the
 * first item and loads its material. On success the new item becomes current, the replaced one is
 * kept in previousAd, and adCallback gets a success result; without a callback, release() checks
 * the cached image and renders at once. startDisplayLoop posts loopAdRunnable only after a load
 * and while attached; the runnable either loads again or reposts itself. adClosed, set by the
 * close button or destroyBanner, stops the loop and makes late results be dropped.
 */
package com.vivo.ad.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.vivo.ad.mobilead.AdConstants;
import com.vivo.ad.mobilead.AdDownloadManager;
import com.vivo.ad.mobilead.AdReporter;
import com.vivo.ad.mobilead.AdRequestTasks;
import com.vivo.ad.mobilead.BaseBannerView;
import com.vivo.ad.mobilead.BannerViewImpl;
import com.vivo.ad.mobilead.ClickEyeCallback;
import com.vivo.ad.mobilead.SafeRunnable;
import com.vivo.ad.mobilead.TaskExecutor;
import com.vivo.ad.mobilead.ViewVisibilityUtils;
import com.vivo.ad.model.AdConfig;
import com.vivo.ad.model.AdError;
import com.vivo.ad.model.AdItem2;
import com.vivo.ad.model.AdMaterial;
import com.vivo.ad.view.WidgetClickListener;
import com.vivo.mobilead.appstatus.AppDownloadListener;
import com.vivo.mobilead.appstatus.AppDownloadStateManager;
import com.vivo.mobilead.appstatus.AppInfo;
import com.vivo.mobilead.appstatus.AppDownloadStateMonitor;
import com.vivo.mobilead.banner.BannerAdParams;
import com.vivo.mobilead.listener.AdAreaAware;
import com.vivo.mobilead.manager.CommonParamsManager;
import com.vivo.mobilead.model.AdEventModel;
import com.vivo.mobilead.model.AdLayoutStyle;
import com.vivo.mobilead.util.AdMarkLogoInserter;
import com.vivo.mobilead.util.AdReportUtil;
import com.vivo.mobilead.util.AdShowChecker;
import com.vivo.mobilead.util.AdUtils2;
import com.vivo.mobilead.util.AssetsTool;
import com.vivo.mobilead.util.Logger;
import com.vivo.mobilead.util.NativeAdParams2;
import com.vivo.mobilead.util.SharedPrefsStore;

import java.util.List;

public class BannerAdImp extends BaseBannerAd implements WidgetClickListener {
    private AdItem2 adItem;
    private AdItem2 previousAd;
    private BaseBannerView bannerView;
    /**
     * A floor as well as a value: updateRefreshInterval and setRefreshInterval only ever raise it,
     * so a smaller interval from the caller is ignored.
     */
    private int refreshIntervalSeconds = SharedPrefsStore.getInstance().getBannerRefreshTime();
    private float aspectRatio;
    private int defaultWidth;
    private int defaultHeight;
    private boolean adClosed = false;
    /**
     * This is the delay actually posted for the loop. It is the refresh interval after a successful
     * load and 30 s when a refresh is skipped.
     */
    private int loopIntervalSeconds = SharedPrefsStore.getInstance().getBannerRefreshTime();
    /**
     * The banner style from the ad's config, copied on each successful material load; it stays 0
     * until an ad with a config arrives.
     */
    private int sourceCount = 0;
    /**
     * Set from outside through setAdExposed and cleared by resetNoAd at the start of every loop
     * tick.
     */
    private boolean adShowing = false;
    private boolean adLoaded = false;
    private AppDownloadListener downloadListener;
    private boolean attachedToWindow = false;
    /**
     * The last state passed to setContainerState; because it starts at 0, a first report of 0 is
     * skipped.
     */
    private int containerState = 0;
    /**
     * Runs on TaskExecutor after loopIntervalSeconds. When the banner can't be shown or auto
     * refresh is off, it does not request an ad but reposts itself with 30 s, so the loop keeps
     * polling until a load is allowed.
     */
    private Runnable loopAdRunnable = new SafeRunnable() {
        @Override
        public void safelyRun() {
            Logger.warn("SafeRunnable", "BannerAdImp mLoopAdRunnable mIsClosed : " + BannerAdImp.this.adClosed);
            if (BannerAdImp.this.adClosed) {
                Logger.warn("SafeRunnable", "ad is closed, stop looper!");
                return;
            }
            BannerAdImp.this.resetNoAd();
            if ((!AdShowChecker.canShow(BannerAdImp.this.context, BannerAdImp.this.bannerView)) || !BannerAdImp.this.autoRefresh) {
                Logger.warn("SafeRunnable", "BannerAdImp mLoopAdRunnable do not refresh");
                // Must be set before startDisplayLoop so the repost uses 30 s; the next successful
                // load puts refreshIntervalSeconds back. If the view is detached, startDisplayLoop
                // posts nothing and the reattach listener restarts the loop.
                BannerAdImp.this.loopIntervalSeconds = 30;
                BannerAdImp.this.startDisplayLoop();
                return;
            }
            // On the failure path nothing here reposts the loop; the next post comes from
            // release() after rendering or from a reattach.
            BannerAdImp.this.loadAd();
        }
    };

    public BannerAdImp(Context context, BannerAdParams params, BannerAdListener listener) {
        super(context, params, listener);
        // The interval from the params can only raise the stored default, never lower it.
        updateRefreshInterval(params.getRefreshIntervalSeconds());
    }

    @Override
    protected int getAdType() {
        return 3;
    }

    /**
     * Ties the loop to window attachment: attaching marks the view attached and starts the loop
     * unless closed, and detaching cancels the pending tick. It runs once, as initBannerView
     * creates the view only once.
     */
    private void setupAttachListener() {
        if (bannerView == null) {
            return;
        }
        bannerView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                Logger.warn("BannerAdImp", "onViewAttachedToWindow");
                if (BannerAdImp.this.adClosed) {
                    return;
                }
                BannerAdImp.this.attachedToWindow = true;
                BannerAdImp.this.startDisplayLoop();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                Logger.warn("BannerAdImp", "onViewDetachedFromWindow");
                BannerAdImp.this.attachedToWindow = false;
                TaskExecutor.remove(BannerAdImp.this.loopAdRunnable);
            }
        });
    }

    /**
     * Both a loaded ad and an attached view are needed. Removing before posting keeps at most one
     * tick pending, so repeated calls restart the countdown rather than stack ticks; 30 seconds
     * becomes a 30000 ms delay.
     */
    private void startDisplayLoop() {
        Logger.warn("BannerAdImp", "BannerAdImp initAdDisplayLooper");
        if (!adLoaded || !attachedToWindow) {
            return;
        }
        TaskExecutor.remove(loopAdRunnable);
        TaskExecutor.postDelayed(loopAdRunnable, loopIntervalSeconds * 1000);
    }

    private void initBannerView() {
        // The view is created on the first successful load only; later ads reuse it, so the view
        // class picked by the first ad's style stays for the banner's life.
        if (adItem == null || bannerView != null) {
            return;
        }
        // A style of 32 selects BannerViewImpl; any other style selects BannerAdView.
        if (adItem.getAdStyle() == 32) {
            bannerView = new BannerViewImpl(context);
        } else {
            bannerView = new BannerAdView(context);
        }
        defaultWidth = bannerView.getDefaultWidth();
        defaultHeight = bannerView.getDefaultHeight();
        // Height over width, the ratio computeLayoutState compares with; a 600 by 100 default
        // gives 0.1667.
        aspectRatio = ((float) defaultHeight) / ((float) defaultWidth);
        bannerView.setSourceAppend(params == null ? "" : params.getExtraParamsJSON());
        bannerView.setBannerClickListener(new ClickEyeCallback() {
            @Override
            public void onClick(View view, int xPos, int yPos, int xInch, int yInch, AdEventModel.ClickType clickType) {
                // Plain clicks are tagged source 1; slide clicks below are tagged 2 and passed on
                // with isAutoClick true.
                adItem.setClickSource(1);
                onWidgetClick(view, xPos, yPos, xInch, yInch, false, clickType);
            }

            @Override
            public void onSlideClick(View view, int xPos, int yPos, int xInch, int yInch, AdEventModel.ClickType clickType) {
                adItem.setClickSource(2);
                onWidgetClick(view, xPos, yPos, xInch, yInch, true, clickType);
            }

            @Override
            public void onClose() {
                // adClosed is set before close() so the loop and any in-flight material callback
                // stop at their adClosed checks.
                adClosed = true;
                close(adItem);
            }

        });
        setupAttachListener();
    }

    private void unregisterDownloadListener() {
        if (downloadListener != null) {
            AppDownloadStateMonitor.getInstance().removeListener(downloadListener);
            downloadListener = null;
        }
    }

    @Override
    public void onAdFailed(AdError adError) {
        Logger.warn("BannerAdImp", "BannerAdImp fetchAd failure");
        // The load error is reported even after closing; only the listener and callback
        // notification is skipped then.
        reportLoadError(adError, requestType, false);
        if (adClosed) {
            return;
        }
        reportError(adError);
    }

    /**
     * Tells the listener through notifyNoAd, with the error built against the current adItem, then
     * mirrors the failure to adCallback with the error's token and show priority.
     */
    private void reportError(AdError adError) {
        notifyNoAd(buildError(adItem, adError));
        if (adCallback != null) {
            String tip = adError.getErrorMsg();
            int code = adError.getErrorCode();
            String token = adError.getToken();
            int[] otherPriority = adError.getShowPriority();
            adCallback.onResult(
                    new NativeAdParams2().setAdType(AdConstants.AdType.BANNER)
                            .setToken(token)
                            .setShowPriority(otherPriority)
                            .setSuccess(false)
                            .setErrorCode(code).setErrorMsg(tip));
        }
    }

    @Override
    protected void onAdLoaded(List<AdItem2> ads) {
        // An empty list, a null first item or an item without material are all turned into error
        // 40218 and sent down the normal failure path.
        if (ads == null || ads.size() == 0 || (ads.get(0)) == null || (ads.get(0)).getMaterial() == null) {
            onAdFailed(new AdError(40218, "没有广告，建议过一会儿重试", null, null));
            return;
        }
        Logger.warn("BannerAdImp", "BannerAdImp fetchAd success");
        // Only the first item is used; any others in the list are ignored.
        final AdItem2 item = ads.get(0);
        AdReporter.reportAdReceived(item);
        AdReportUtil.reportAdRequest(item, params, requestType, item.getAdStyle());
        // Start time for the load report, which both the success and the error callback send with
        // their duration.
        final long startTime = System.currentTimeMillis();
        loadMaterial(item, new AdRequestTasks.AdLoadCallback() {

            @Override
            public void onResult(AdItem2 result) {
                Logger.warn("BannerAdImp", "BannerAdImp fetchAdMaterial success");
                // A close during material loading drops the result, so the ad already shown stays
                // current.
                if (adClosed) {
                    return;
                }
                adLoaded = true;
                // The replaced ad is kept so its download state can be released here and its
                // download registration dropped at the next exposure in applyAlphaCoordinates.
                previousAd = adItem;
                adItem = item;
                adItem.setLoadTime(System.currentTimeMillis());
                AdReportUtil.reportAdState(adItem, AdEventModel.ActionType.LOADED, "");
                AdReportUtil.reportAdLoad(adItem, params, 1,
                        startTime, String.valueOf(params.getScene()));
                AdConfig adConfig = adItem.getAdConfig();
                if (adConfig != null) {
                    sourceCount = adConfig.getBannerStyle();
                }
                // Restores the normal delay after a tick that was skipped with 30 s.
                loopIntervalSeconds = refreshIntervalSeconds;
                unregisterDownloadState(previousAd);
                initBannerView();
                notifyAdReceive();
                // Only re-attaches a listener set earlier through setAppDownloadListener; with
                // none set this does nothing.
                registerDownloadListener(adItem);
                if (adCallback != null) {
                    adCallback.onResult(
                            new NativeAdParams2().setAdType(AdConstants.AdType.BANNER)
                                    .setSuccess(true)
                                    .setErrorCode(adItem.getCode())
                                    .setToken(adItem.getToken())
                                    .setShowPriority(adItem.getShowPriority()));
                } else {
                    // With no callback the ad is rendered now; with one, this method renders
                    // nothing and leaves that to a later release() call.
                    release();
                }
            }

            @Override
            public void onError(AdError adError, long consumeTime) {
                AdReportUtil.reportAdLoad(item, params, 0,
                        startTime, String.valueOf(params.getScene()));
                if (adClosed) {
                    return;
                }
                reportError(buildError(item, adError));
            }
        });
        // The mark logo insertion runs alongside the material load; its outcome is only logged and
        // does not affect loading or rendering.
        if (TextUtils.isEmpty(item.getAdMarkLogo())) {
            return;
        }

        AdMarkLogoInserter.insertMarkLogo(item, item.getAdMarkLogo(), 800L, new AdRequestTasks.SimpleAdCallback() {
            @Override
            public void onSuccess() {
                Logger.warn("BannerAdImp", "insert ad download ad mark logo success");
            }

            @Override
            public void onError(AdError adError) {
                Logger.warn("BannerAdImp", "insert ad download ad mark logo failed");
            }
        });
    }

    /**
     * A previous ad that was clicked keeps its download listener, as its download may still be
     * running. The clicked flag is then cleared so it applies only to the new ad.
     */
    private void unregisterDownloadState(AdItem2 ad) {
        if (ad != null && !clicked) {
            AppDownloadStateMonitor.getInstance().unregisterListener(ad.getDownloadKey());
        }
        clicked = false;
    }

    /**
     * With a stored value of 30, passing 20 keeps 30 and passing 60 sets 60.
     */
    private void updateRefreshInterval(int bannerRefreshTime) {
        if (bannerRefreshTime > this.refreshIntervalSeconds) {
            this.refreshIntervalSeconds = bannerRefreshTime;
        }
    }

    @Override
    public void destroyBanner() {
        super.destroyBanner();
        Logger.warn("BannerAdImp", "BannerAdImp destroy banner");
        this.listener = null;
        adClosed = true;
        if (bannerView != null) {
            ViewParent v = bannerView.getParent();
            if (v instanceof ViewGroup) {
                ((ViewGroup) v).removeAllViews();
            }
        }
        TaskExecutor.remove(loopAdRunnable);
        AdDownloadManager.unregister(adItem);
        unregisterDownloadListener();
    }

    @Override
    protected void resetNoAd() {
        super.resetNoAd();
        adShowing = false;
    }

    @Override
    public void setRefreshInterval(int bannerRefreshTime) {
        if (bannerRefreshTime > this.refreshIntervalSeconds) {
            this.refreshIntervalSeconds = bannerRefreshTime;
        }
    }

    public void pause() {
        if (bannerView != null) {
            bannerView.pause();
        }
    }

    @Override
    public void refresh() {
        loadAd();
    }

    public void reportProgress(int alphaPercent) {
        reportAdProgress(adItem, alphaPercent);
    }

    @Override
    public View getAdView() {
        return bannerView;
    }

    public int getSourceCount() {
        return sourceCount;
    }

    @Override
    public void release() {
        AdMaterial adMaterial = adItem.getMaterial();
        if (adMaterial == null
                || adMaterial.getImageUrls() == null
                || adMaterial.getImageUrls().isEmpty()
                || TextUtils.isEmpty(adMaterial.getImageUrls().get(0))){
            reportError(new AdError(40219, "没有广告素材，建议重试", adItem.getRequestId(), adItem.getToken(), adItem.getShowPriority()));
            return;
        }
        String path = AdUtils2.getMaterialFilePath(adMaterial.getImageUrls().get(0));
        // BitmapFactory.decodeFile returns null when the file is missing or can't be decoded,
        // which the next check catches.
        Bitmap bitmap = BitmapFactory.decodeFile(path, AssetsTool.getOptions());
        if (bitmap == null) {
            reportError(new AdError(40219, "没有广告素材，建议重试", adItem.getRequestId(), adItem.getToken(), adItem.getShowPriority()));
            return;
        }
        if (bannerView != null) {
            bannerView.render(adItem);
            startDisplayLoop();
        }
    }

    /**
     * The banner's close button and feedback entry along the top edge, for a container in the
     * upper half of the screen; alignBottom puts them along the bottom.
     */
    public void alignTop() {
        if (bannerView != null) {
            bannerView.alignWidgetsTop();
        }
    }

    public void alignBottom() {
        if (bannerView != null) {
            bannerView.alignWidgetsBottom();
        }
    }

    public boolean isAdShowing() {
        return adShowing;
    }

    public void setAdExposed(boolean adExposed) {
        adShowing = adExposed;
    }

    /**
     * Reports an exposure with the banner's on-screen corners; alpha, coordinate and cover details
     * are added only when the view implements AdAreaAware, otherwise a default style goes out.
     * Nothing is reported if either location lookup returns fewer than two values.
     */
    public void applyAlphaCoordinates() {
        if (bannerView == null) {
            return;
        }
        int[] leftTop = CommonParamsManager.getLocationOnScreen(bannerView);
        int[] rightBottom = CommonParamsManager.getVisibleRightBottom(bannerView);
        if (leftTop == null || leftTop.length <= 1 || rightBottom == null || rightBottom.length <= 1) {
            return;
        }
        AdLayoutStyle style = new AdLayoutStyle();
        if (bannerView instanceof AdAreaAware) {
            AdAreaAware view = (AdAreaAware) bannerView;
            style.adAlpha = view.getAdAlpha();
            style.btnAlpha = view.getBtnAlpha();
            style.closeAlpha = view.getCloseAlpha();
            style.adCoordinate = view.getAdCoordinate();
            style.btnCoordinate = view.getBtnCoordinate();
            style.adAreaCover = view.getAdAreaCover();
            style.closeAreaCover = view.getCloseAreaCover();
            style.closeCoordinate = view.getCloseCoordinate();
        }
        reportExposure(adItem, leftTop[0], leftTop[1], rightBottom[0], rightBottom[1], style);
        // Now that the new ad has been exposed, the replaced ad's download registration is
        // released.
        AdDownloadManager.unregister(previousAd);
    }

    public void resume() {
        if (bannerView != null) {
            bannerView.resume();
        }
    }

    public void resetLayoutParams() {
        if (bannerView != null) {
            // Fills the parent in both directions; the params are RelativeLayout ones.
            bannerView.setLayoutParams(new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    private void registerDownloadListener(AdItem2 adItem) {
        // Returns unless a listener is already set and the item is an app ad with app details and
        // download support.
        if ((downloadListener == null) || (adItem == null) || !adItem.isAppAd() || (adItem.getAppDetail() == null) || !adItem.supportsDownload()) {
            return;
        }
        AppDownloadStateMonitor.getInstance().addListener(adItem.getDownloadKey(), downloadListener);
        AdReportUtil.reportAppStatus(false, adItem);
        if (adItem.getDownloadStatus() != null) {
            // Marks the item's download status as having a listener.
            adItem.getDownloadStatus().setHasListener(true);
        }
    }

    /**
     * Compares the visible size of the container with the banner's default size:
     * 0 when it matches (or has no area), 1 when it differs slightly, 2 when the
     * aspect ratio or the size is too far off.
     */
    public int computeLayoutState(ViewGroup adView) {
        // Example with a 600 by 100 default (ratio 0.1667): a visible 600 by 110 gives 0.1833, and
        // |0.1833 − 0.1667| / 0.1833 = 0.091 > 0.07, so 2. A visible 660 by 110 keeps the ratio,
        // its size differences are 60/660 and 10/110 (both 0.09, under 0.5), and the sizes differ,
        // so 1.
        int[] rightBottom = CommonParamsManager.getVisibleRightBottom(adView);
        int[] leftTop = CommonParamsManager.getLocationOnScreen(adView);
        if (leftTop != null && leftTop.length > 1 && rightBottom != null && rightBottom.length > 1) {
            int absWidth = Math.abs(leftTop[0] - rightBottom[0]);
            int absHeight = Math.abs(leftTop[1] - rightBottom[1]);
            // With zero width or height this division gives NaN or infinity, but the next check
            // returns 0 before the ratio is used.
            float aspectRatioView = ((float) absHeight) / ((float) absWidth);
            if (absHeight == 0 || absWidth == 0) {
                return 0;
            }
            if (aspectRatioView != 0.0f && Math.abs(aspectRatioView - aspectRatio) / aspectRatioView > 0.07d) {
                return 2;
            }

            // The differences are relative to the visible size, not to the default size.
            float widthDiff = Math.abs(absWidth - defaultWidth) / ((float) absWidth);
            float heightDiff = Math.abs(absHeight - defaultHeight) / ((float) absHeight);
            if (widthDiff > 0.5f || heightDiff > 0.5f) {
                return 2;
            }
            if (defaultWidth != absWidth || defaultHeight != absHeight) {
                return 1;
            }
            return 0;
        }
        // When either location lookup fails, the result is 1, not 0.
        return 1;
    }

    @Override
    public int getAdStyle() {
       // Returns the download state of the current app ad, not a visual style; getAppInfo is null
       // for items that aren't downloadable app ads.
       return AppDownloadStateManager.getInstance().getAppDownloadState(getAppInfo());
    }

    @Override
    public void setMuted(boolean isMuting) {
        // The flag goes only to setShowCloseButton; nothing here touches audio.
        if (bannerView != null) {
            bannerView.setShowCloseButton(isMuting);
        }
    }

    @Override
    public void setAppDownloadListener(AppDownloadListener appDownloadListener) {
        // A null listener removes the current one. A non-null listener is stored only when the
        // current item supports download; otherwise it is ignored and any earlier listener stays.
        if (appDownloadListener == null) {
            unregisterDownloadListener();
        } else if (adItem != null && adItem.supportsDownload()) {
            downloadListener = appDownloadListener;
            registerDownloadListener(adItem);
        }
        if (adItem != null && adItem.getDownloadStatus() != null) {
            // Keeps the item's hasListener flag in step with whether a listener is now stored.
            adItem.getDownloadStatus().setHasListener(downloadListener != null);
        }
    }

    @Override
    public AppInfo getAppInfo() {
        // Null unless the current item is an app ad with app details and download support.
        if (adItem != null && adItem.isAppAd() && adItem.getAppDetail() != null && adItem.supportsDownload()) {
            return adItem.getDownloadAppInfo();
        }
        return null;
    }

    @Override
    public void onWidgetClick(View view, int xPos, int yPos, int xInch, int yInch, boolean isAutoClick,
                              AdEventModel.ClickType clickType) {
        // Clicks that arrive before any ad has loaded are ignored.
        if (adItem == null) {
            Logger.debug("BannerAdImp", "ad item data is null!!!");
            return;
        }
        // Besides the AdAreaAware details, the style records the clicked view's alpha and screen
        // bounds; without AdAreaAware a default style is passed.
        AdLayoutStyle style = new AdLayoutStyle();
        if ((bannerView != null) && (bannerView instanceof AdAreaAware)) {
            AdAreaAware aav = (AdAreaAware) bannerView;
            style.adAlpha = aav.getAdAlpha();
            style.btnAlpha = aav.getBtnAlpha();
            style.closeAlpha = aav.getCloseAlpha();
            style.currentAlpha = ViewVisibilityUtils.getAlphaPercent(view);
            style.adCoordinate = aav.getAdCoordinate();
            style.btnCoordinate = aav.getBtnCoordinate();
            style.clickCoordinate = ViewVisibilityUtils.getScreenBounds(view);
            style.adAreaCover = aav.getAdAreaCover();
            style.closeAreaCover = aav.getCloseAreaCover();
            style.closeCoordinate = aav.getCloseCoordinate();
        }
        clickWithUnlock(adItem, xPos, yPos, xInch, yInch, isAutoClick, clickType, style);
    }

    /**
     * The banner's container as BannerView checks it (1: smaller than the banner asks); reported
     * once per state with the shown ad.
     */
    public void setContainerState(int state) {
        // Only changes are reported: the states 1, 0, 1 give three reports, and a first 0 gives
        // none.
        if (containerState == state) {
            return;
        }
        containerState = state;
        AdReportUtil.reportLoadState(adItem, state, params == null ? "" : params.getExtraParamsJSON());
    }
}
