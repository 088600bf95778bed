/*
 * Loads interstitial ads, queues those whose material is ready, shows one at a time in a dialog,
 * and reports each stage. onAdLoaded checks the first returned ad and starts the material load. On
 * success the ad is added to pendingAds and the bid listener hears of it. showAd then takes the
 * oldest pending ad into the inherited adItem, builds an InterstitialMaterial from it and hands
 * one of two dialog types to showDialog. Dismissal runs through onDismiss, which reports the
 * close, resets dismissReason and dialogClosing, and releases the dialog and download listener.
 * Clicks go through clickListener, which registers adItem with the download manager before
 * handleClick.
 */
package com.vivo.ad.mobilead;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;

import com.vivo.ad.model.AdConfig;
import com.vivo.ad.model.AdError;
import com.vivo.ad.model.AdItem2;
import com.vivo.ad.model.AdMaterial2;
import com.vivo.ad.model.UrlStatus;
import com.vivo.ad.view.AbstractWidgetClickListener;
import com.vivo.mobilead.appstatus.AppDownloadListener;
import com.vivo.mobilead.appstatus.AppDownloadStateManager;
import com.vivo.mobilead.appstatus.AppDownloadStateMonitor;
import com.vivo.mobilead.appstatus.AppInfo;
import com.vivo.mobilead.insert.InsertAdParams;
import com.vivo.mobilead.listener.DismissListenerWrapper;
import com.vivo.mobilead.model.AdEventModel;
import com.vivo.mobilead.model.VivoAdError;
import com.vivo.mobilead.util.AdActionUtils;
import com.vivo.mobilead.util.AdClickComplianceUtil;
import com.vivo.mobilead.util.AdMarkLogoInserter;
import com.vivo.mobilead.util.AdReportUtil;
import com.vivo.mobilead.util.AdUtils2;
import com.vivo.mobilead.util.AssetsTool;
import com.vivo.mobilead.util.Logger;
import com.vivo.mobilead.util.NativeAdParams2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import static com.vivo.mobilead.util.StringTruncator.truncate;

public class InsertAdImpl extends BaseAdImpl implements DialogInterface.OnDismissListener{

    /**
     * Holds ads in load order. The load callback appends to it and showAd takes index 0. The
     * synchronized wrapper makes each single add, get or remove atomic.
     */
    private List<AdItem2> pendingAds = Collections.synchronizedList(new ArrayList<AdItem2>());
    /**
     * Replaced by showDialog for every ad shown. onDismiss calls release on it.
     */
    private InsertAdDialog dialog;
    /**
     * Reset to null in showAd. It is built on the first click of each shown ad.
     */
    private AdClickHelper clickTracker;
    /**
     * Close reason passed to reportAdClose in onDismiss. dismissOnAction switches it to 14, and
     * onDismiss sets it back to 15 after reporting.
     */
    private int dismissReason = 15;
    /**
     * Non-null only while registered with AppDownloadStateMonitor under adItem's download key.
     */
    private AppDownloadListener downloadListener;
    /**
     * Set by dismissDialog before dismissing. onDismiss or an exception during dismissal clears it
     * again, so that a later call can proceed.
     */
    private AtomicBoolean dialogClosing = new AtomicBoolean(false);

    public InsertAdImpl(Context context, InsertAdParams adParams,
                        AdEventListener eventListener) {
        super(context, adParams, eventListener);
    }

    /**
     * Does nothing unless a listener is held, so repeated calls are harmless. It unregisters by
     * the current adItem's download key and clears the item's hasListener flag, undoing what
     * setDownloadListener set.
     */
    private void releaseDownloadListener() {
        if (downloadListener != null) {
            if (adItem != null) {
                AppDownloadStateMonitor.getInstance().unregisterListener(adItem.getDownloadKey());
            }
            downloadListener = null;
            if (adItem != null && adItem.getDownloadStatus() != null) {
                adItem.getDownloadStatus().setHasListener(false);
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Logger.debug("InsertAdImp", "AD Dialog Dismiss");

        if (adParams != null) {
            adParams.getExtraParamsJSON();
        }

        AdDownloadManager.unregister(adItem);

        // The duration is the time since startTime. For example, a dialog closed by an ad action
        // 5000 ms after startTime reports reason 14 and 5000. A plain close reports 15.
        AdReportUtil.reportAdClose(adItem, 0, -1, dismissReason, "", System.currentTimeMillis() - startTime);
        dismissReason = 15;
        dialogClosing.set(false);
        notifyDismissed();
        this.dialog.release();
        releaseDownloadListener();
    }

    /**
     * 手动关闭dialog
     */
    public void dismissDialog() {
        try {
            if (dialog != null && !dialogClosing.get()) {
                dialogClosing.set(true);
                dialog.dismiss();
            }
        } catch (Exception e) {
            dialogClosing.set(false);
        }

    }

    /**
     * Passes whatever getAppInfo returns, including null for ads that are not download ads.
     */
    public int getDownloadState() {
        return AppDownloadStateManager.getInstance().getAppDownloadState(getAppInfo());
    }

    /**
     * Checks that adItem has app info, but returns the separate download app info, and only when
     * the ad is both an app ad and a download ad.
     */
    public AppInfo getAppInfo() {
        if (adItem != null && adItem.isAppAd() && adItem.getAppInfo() != null && adItem.isDownloadAd()) {
            return adItem.getDownloadAppInfo();
        }
        return null;
    }

    public void handleAdClick() {
        performAdClick();
    }

    /**
     * After notifyNoAd, sends the bid listener an uncached result built from the error. The token
     * becomes the package name, the show priority the sizes, the error code the position and the
     * message the token.
     */
    private void notifyAdFailed(AdError error) {
        notifyNoAd(error);
        if (this.bidResultListener != null) {
            String msg = error.getErrorMsg();
            int code = error.getErrorCode();

            String pkgName = error.getToken();
            int[] ourPriority = error.getShowPriority();

            this.bidResultListener.onResult(new NativeAdParams2().setState(AdConstants.AdType.INSERT)
                    .setPackageName(pkgName)
                    .setSizes(ourPriority)
                    .setCached(false)
                    .setPosition(code)
                    .setToken(msg));
        }
    }

    /**
     * The base handling runs first. Only a dialog that is still showing is dismissed, and it gets
     * reason 14, which onDismiss reports and then resets. If the dialog is already gone, the
     * reason stays unchanged.
     */
    @Override
    protected void dismissOnAction(AdItem2 adItem,
                                   int clickArea, int clickX, int clickY, int keyWord,
                                   double backPlayTime, double duration,
                                   boolean isInteractedWithAd, View interactiveView,
                                   AdEventModel.ClickType clickType) {
        super.dismissOnAction(adItem, clickArea, clickX, clickY, keyWord,
                backPlayTime, duration, isInteractedWithAd, interactiveView, clickType);

        if (dialog != null) {
            if (dialog.isShowing()) {
                dismissReason = 14;
                dialog.dismiss();
            }
        }
    }

    /**
     * Requires a live activity, no dialog currently showing, and at least one ad whose material
     * has loaded. Each successful call consumes exactly one pending ad.
     */
    public void showAd(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (dialog != null && dialog.isShowing()) {
            Logger.error("InsertAdImp", "InsertAd is showing");
            return;
        }

        if (pendingAds.size() == 0) {
            Logger.error("InsertAdImp", "showAd must be in onADReceive");
            return;
        }

        // From here adItem is the ad being shown, which clicks, dismissal and the download
        // listener all use. Clearing clickTracker makes the next click build a helper for this ad.
        this.adItem = pendingAds.remove(0);
        clickTracker = null;

        com.vivo.ad.model.AdMaterial adMaterial = adItem.getMaterial();

        InterstitialMaterial interstitialMaterial = new InterstitialMaterial();
        // These first limits, 8 and 15, are kept for the simple dialog. The download view
        // truncates again to 5 and 8 further down.
        interstitialMaterial.setTitle(truncate(adMaterial.getTitle(), 8));
        interstitialMaterial.setDeepLink(truncate(adMaterial.getDesc(), 15));
        interstitialMaterial.setVisible(adItem.isAppAd());
        interstitialMaterial.setSkippable(adItem.isQuickAppAd());
        interstitialMaterial.setPaused(adItem.isH5Ad());
        interstitialMaterial.setDuration(adItem.getCountdownSeconds());
        interstitialMaterial.setAdMarkUrl(adItem.getAdMarkUrl());
        interstitialMaterial.setMuted(adItem.isDeepLinkType());
        interstitialMaterial.setFinished(adItem.hasDeepLinkMaterial());
        interstitialMaterial.setFinished(adItem.isAppointmentAd());

        UrlStatus clickUrlStatus = adItem.getUrlStatus();
        UrlStatus deepLinkUrlStatus = adItem.getDeepLinkStatus();

        // Each flag is true only when its status object exists and reports exactly 1.
        boolean interactive = clickUrlStatus != null && 1 == clickUrlStatus.getStatus();
        interstitialMaterial.setInteractive(interactive);
        boolean directDp = deepLinkUrlStatus != null && 1 == deepLinkUrlStatus.getStatus();
        interstitialMaterial.setDirectDeepLink(directDp);

        interstitialMaterial.setProgress(adItem.getAdStyle());

        String url = "";

        // The material URL is the deep-link URL when the ad has deep-link material, otherwise the
        // first image URL. It stays "" when the image list is empty.
        if (adItem.hasDeepLinkMaterial()) {
            url = AdActionUtils.getDeepLinkUrl(adItem);
        } else {
            List<String> urlList = adMaterial.getImageUrls();
            if (!urlList.isEmpty()) {
                url = urlList.get(0);
            }
        }

        try {
            // If the cached material file is missing, the show fails with 40219 and no dialog
            // appears. The ad removed above is not put back. Exceptions while resolving the path
            // are swallowed, and showing continues.
            File file = new File(AdUtils2.getMaterialFilePath(url));

            if (!file.exists()) {
                onAdFailed(new AdError(40219,
                        "\u6ca1\u6709\u5e7f\u544a\u7d20\u6750\uff0c\u5efa\u8bae\u91cd\u8bd5", adItem.getRequestId(),
                        adItem.getToken(), adItem.getShowPriority()));
                return;
            }
        } catch (Exception e) {
            // ignore exception
        }

        Bitmap bitmap = null;
        // GIF material is never decoded here, so bitmap stays null for it.
        if (!AdUtils2.isGifUrl(url)) {
            bitmap = BitmapFactory.decodeFile(AdUtils2.getMaterialFilePath(url),
                    AssetsTool.getOptions());
        }

        // For app, quick-app and appointment ads of style 20, the material URL is the image URL
        // and its bitmap is used as the icon. Every other case uses it as the video URL with the
        // bitmap as the main image. In those cases the deep-link URL becomes the image URL and is
        // decoded as the icon unless it is a GIF.
        if (adItem.isAppAd() || adItem.isQuickAppAd() || adItem.isAppointmentAd()) {
            if (adItem.getAdStyle() == 20) {
                interstitialMaterial.setImageUrl(url);
                interstitialMaterial.setIconBitmap(bitmap);
            } else {
                interstitialMaterial.setVideoUrl(url);
                interstitialMaterial.setImageBitmap(bitmap);
                url = AdActionUtils.getDeepLinkUrl(adItem);
                interstitialMaterial.setImageUrl(url);
                if (!AdUtils2.isGifUrl(url)) {
                    interstitialMaterial.setIconBitmap(BitmapFactory.
                            decodeFile(AdUtils2.getMaterialFilePath(url),
                                    AssetsTool.getOptions()));
                }
            }
        } else {
            interstitialMaterial.setVideoUrl(url);
            interstitialMaterial.setImageBitmap(bitmap);
            url = AdActionUtils.getDeepLinkUrl(adItem);
            interstitialMaterial.setImageUrl(url);
            if (!AdUtils2.isGifUrl(url)) {
                interstitialMaterial.setIconBitmap(BitmapFactory.
                        decodeFile(AdUtils2.getMaterialFilePath(url),
                                AssetsTool.getOptions()));
            }
        }

        final AdMaterial2 adMaterial2 = adItem.getAppInfo();

        // Falls back to the simple dialog when the title or description is empty, there is no main
        // image bitmap, or there is no icon bitmap and the material is not a GIF. For example, an
        // empty description gives the simple dialog with the title cut to 8 and the description to
        // 15.
        if (TextUtils.isEmpty(adMaterial.getTitle())
                || TextUtils.isEmpty(adMaterial.getDesc())
                || interstitialMaterial.getImageBitmap() == null
                || (interstitialMaterial.getIconBitmap() == null
                && !interstitialMaterial.isGif())) {
            interstitialMaterial.setTitle(truncate(adMaterial.getTitle(), 8));
            interstitialMaterial.setDeepLink(truncate(adMaterial.getDesc(), 15));
            showDialog(activity, new SimpleInsertAdDialog(activity, adItem,
                    adMaterial2, interstitialMaterial, clickListener, adParams));
        } else {
            // The download view gets tighter limits, 5 for the title and 8 for the description.
            interstitialMaterial.setTitle(
                    truncate(adMaterial.getTitle(), 5));
            interstitialMaterial.setDeepLink(
                    truncate(adMaterial.getDesc(), 8));
            showDialog(activity, new AppDownloadAdView(activity, adItem, adMaterial2,
                    interstitialMaterial, clickListener, adParams));
        }

    }

    /**
     * Runs on TaskExecutor. Setting preloaded first makes onAdLoaded skip reportAdLoaded, and
     * later reports receive true. The single ad is wrapped in a one-element list to match
     * onAdLoaded.
     */
    public void preloadAd(final AdItem2 ad) {
        TaskExecutor.post(new SafeRunnable() {
            @Override
            public void safelyRun() {
                preloaded = true;
                List<AdItem2> temp = new ArrayList<>(1);
                temp.add(ad);
                InsertAdImpl.this.onAdLoaded(temp);
            }
        });
    }

    /**
     * Wires the dismiss and action listeners before show, so no event is missed. The style is
     * applied only when the ad has a config. If the activity finished in the meantime, the dialog
     * is configured but never shown.
     */
    private void showDialog(final Activity activity, InsertAdDialog insertAdDialog) {
        this.dialog = insertAdDialog;

        dialog.setOnDismissListener(new DismissListenerWrapper<>(this));
        dialog.setOnActionListener(new InsertAdDialog.OnActionListener() {
            @Override
            public void onAction(DialogInterface dialogInterface, int clickArea, int upX, int upY, int touchEventType) {
                // Reads the adItem field when the action happens, not when the dialog was built.
                InsertAdImpl.this.reportDialogAction(adItem, clickArea, upX, upY,
                        touchEventType, preloaded);
                InsertAdImpl.this.notifyDialogAction();
            }
        });
        dialog.bindAd(adItem, adParams.getExtraParamsJSON());

        dialog.setAdItem(adItem);

        AdConfig config = adItem.getConfig();
        if (config != null) {
            dialog.setInterstitialStyle(config.getInterstitialStyle());
        }

        if (activity != null && !activity.isFinishing()) {
            dialog.show();
        }

    }

    @Override
    protected void onAdLoaded(List<AdItem2> ads) {
        if (ads == null || ads.size() == 0 || ads.get(0) == null
                || ads.get(0).getMaterial() == null) {
            onAdFailed(new AdError(40218,
                    "\u6ca1\u6709\u5e7f\u544a\uff0c\u5efa\u8bae\u8fc7\u4e00\u4f1a\u513f\u91cd\u8bd5", null, null));
            return;
        }

        final AdItem2 ad = ads.get(0);

        AdReporter.reportAdReceived(ad);

        // Preloaded ads have already been delivered, so the loaded report is skipped for them.
        if (!preloaded) {
            reportAdLoaded(ad, 1, -1);
        }

        AdMarkLogoInserter.prepare(ad);

        // Start time for the duration in the material load report, which is sent with 1 on success
        // and 0 on failure.
        final long loadStart = System.currentTimeMillis();
        loadMaterial(ad, new AdRequestTasks.AdLoadCallback() {
            @Override
            public void onResult(AdItem2 adItem) {
                // The ad is queued before anything is reported, so showAd can use it as soon as
                // listeners are told. The bid result uses pendingAds.get(0), the oldest queued ad,
                // which also becomes adItem. When several ads are queued, that may not be the one
                // just loaded.
                pendingAds.add(adItem);
                adItem.setLoadedTime(System.currentTimeMillis());

                AdReportUtil.reportAdEvent(ad, AdEventModel.ActionType.LOADED, "");

                com.vivo.mobilead.util.AdReporter.reportMaterialLoad(ad, adParams,
                        1,
                        loadStart,
                        requestId);
                finishLoading();

                if (bidResultListener != null && pendingAds.size() > 0) {
                    AdItem2 it = pendingAds.get(0);
                    InsertAdImpl.this.adItem = it;
                    bidResultListener.onResult(new NativeAdParams2()
                            .setState(AdConstants.AdType.INSERT)
                            .setCached(true)
                            .setTag(it.getTag())
                            .setPackageName(it.getToken())
                            .setSizes(it.getShowPriority()));
                }
            }

            @Override
            public void onError(AdError error, long duration) {
                // Goes to notifyAdFailed directly rather than onAdFailed, so no load error is
                // reported. Listeners are told even when other ads are already queued.
                com.vivo.mobilead.util.AdReporter.reportMaterialLoad(ad, adParams,
                        0,
                        loadStart,
                        requestId);
                notifyAdFailed(
                        InsertAdImpl.this.buildError(ad, error));

            }
        });

        // Downloads the ad mark logo with an 800L argument. Either outcome is only logged and does
        // not affect pendingAds.
        if (!TextUtils.isEmpty(ad.getAdMarkUrl())) {
            AdMarkLogoInserter.insertMarkLogo(ad,
                    ad.getAdMarkUrl(), 800L,
                    new AdRequestTasks.SimpleAdCallback() {
                        @Override
                        public void onSuccess() {
                            Logger.warn("InsertAdImp", "insert ad download ad mark logo success");
                        }

                        @Override
                        public void onError(AdError error) {
                            Logger.warn("InsertAdImp", "insert ad download ad mark logo failed");
                        }
                    });
        }
        // Runs after the material and logo loads have been started.
        prepareAdItem(ad);
    }

    @Override
    public void onAdFailed(AdError error) {
        reportLoadError(error, 1, preloaded);
        if (pendingAds != null && pendingAds.size() > 0) {
            finishLoading();
        } else {
            this.notifyAdFailed(error);
        }
    }

    @Override
    public void onVivoAdError(VivoAdError error) {
        notifyNoAd(new AdError(error.getErrorCode(),
                error.getErrorMsg(), null, null));
    }

    /**
     * A compliance block stops the click before any tracking or registration. Each click registers
     * adItem with the download manager again, and onDismiss unregisters it.
     */
    private AbstractWidgetClickListener clickListener = new AbstractWidgetClickListener() {
        @Override
        public void onWidgetClickAt(View view,
                                    int clickArea, int clickX, int clickY,
                                    int keyWord, double backPlayTime, double duration,
                                    boolean isDeeplink, AdEventModel.ClickType clickType) {
            if (AdClickComplianceUtil.shouldBlockClick(view, InsertAdImpl.this.adItem)) {
                return;
            }
            if (clickTracker == null) {
                // Created with the adItem current at the first click on each shown ad, then reused
                // for later clicks.
                clickTracker = new AdClickHelper(context, adItem);
            }
            AdDownloadManager.register(adItem, clickTracker);
            InsertAdImpl.this.handleClick(adItem,
                    clickArea, clickX, clickY,
                    keyWord, backPlayTime, duration, isDeeplink, view, clickType);
        }
    };

    /**
     * A null listener releases the current one. A non-null listener is accepted only once adItem
     * is a download ad, so a call made before any ad is loaded or shown returns without
     * registering. Registering also reports the listener was set and marks the item's download
     * status.
     */
    public void setDownloadListener(AppDownloadListener downloadListener) {

        if (downloadListener == null) {
            releaseDownloadListener();
        } else {
            if (adItem == null || !adItem.isDownloadAd()) {
                return;
            }

            this.downloadListener = downloadListener;
            AppDownloadStateMonitor.getInstance().addListener(adItem.getDownloadKey(),
                    this.downloadListener);
            AdReportUtil.reportDownloadListenerSet(false, adItem);
            if (adItem.getDownloadStatus() != null) {
                adItem.getDownloadStatus().setHasListener(true);
            }
        }
    }

    @Override
    protected int getAdType() {
        return 4;
    }

}
