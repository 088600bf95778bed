/*
 * Loads one rewarded video ad, prefetches its materials and starts RewardVideoActivity to play it,
 * reporting each step to the video listener or, in bidding mode, to the bid-result listener. A
 * network load or notifyAdLoaded ends in onAdsLoaded, or in onLoadFailed when no usable item
 * arrives. showVideoAd checks the loaded item's materials, can run a reward check on a worker
 * thread, then hands off to showAdWhenReady, which starts the activity on the main thread. Every
 * method works on the shared adItem, so showing requires a completed load. The global
 * VideoShowTracker flag blocks a second show while one is marked as running.
 */
package com.vivo.ad.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.vivo.ad.mobilead.AdBase;
import com.vivo.ad.mobilead.AdConstants;
import com.vivo.ad.mobilead.AdReporter;
import com.vivo.ad.mobilead.AdRequestTasks;
import com.vivo.ad.mobilead.SafeRunnable;
import com.vivo.ad.mobilead.TaskExecutor;
import com.vivo.ad.model.AdConfig;
import com.vivo.ad.model.AdError;
import com.vivo.ad.model.AdItem2;
import com.vivo.ad.model.AdLinkInfo;
import com.vivo.ad.model.VideoInfo;
import com.vivo.mobilead.GlobalConfig2;
import com.vivo.mobilead.appstatus.AppDownloadListener;
import com.vivo.mobilead.appstatus.AppDownloadStateManager;
import com.vivo.mobilead.appstatus.AppDownloadStateMonitor;
import com.vivo.mobilead.appstatus.AppInfo;
import com.vivo.mobilead.manager.AdManagerHolder;
import com.vivo.mobilead.model.AdEventModel;
import com.vivo.mobilead.model.AdRequestData;
import com.vivo.mobilead.model.VivoAdError;
import com.vivo.mobilead.util.AdReportUtil;
import com.vivo.mobilead.util.Logger;
import com.vivo.mobilead.util.NativeAdParams2;
import com.vivo.mobilead.video.BiddingVideoAdParams;
import com.vivo.mobilead.video.RewardVideoActivity;
import com.vivo.mobilead.video.VideoAdParams;
import com.vivo.mobilead.video.VideoShowTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * 一次激励视频广告对象，封装了一次有效请求接口的请求结果，广告由请求系统回调到用户的{@link VideoAdListener}中。
 */
public class RewardVideoAd extends AdBase {
    /**
     * Bid value taken from BiddingVideoAdParams.getBidType at construction. It stays null for
     * plain VideoAdParams; when set, onAdsLoaded copies it onto the loaded item.
     */
    protected Integer bidPrice;
    private VideoAdListener videoListener;
    private String requestId;
    /**
     * Whether this ad has already started its activity once. It is sent to the activity as
     * is_show, set true after the first successful start and reset to false on every new load.
     */
    private boolean shown = false;

    public RewardVideoAd(final Context context, VideoAdParams params, VideoAdListener listener) {
        super(context, params.getPositionId(), params);
        if (params instanceof BiddingVideoAdParams) {
            bidPrice = ((BiddingVideoAdParams) params).getBidType();
        }
        videoListener = listener;
        // adRequestId is set by the superclass constructor, so it can only be copied after super()
        // has run; the copy keys the listener in GlobalConfig2.
        this.requestId = this.adRequestId;
    }

    /**
     * Non-null only while a listener is registered with AppDownloadStateMonitor for the current
     * item's package; unregisterDownloadListener treats it as that flag.
     */
    private AppDownloadListener downloadListener;

    private void unregisterDownloadListener() {
        if (downloadListener != null) {
            // The monitor entry is keyed by package name, so with no item there is nothing to
            // unregister, but the local reference is still cleared.
            if (adItem != null) {
                AppDownloadStateMonitor.getInstance().unregisterListener(adItem.getPackageName());
            }
            downloadListener = null;
            if (null != adItem && null != adItem.getDownloadStatus()) {
                adItem.getDownloadStatus().setHasListener(false);
            }
        }
    }

    public AppInfo getAppInfo() {
        // Info comes back only when all four checks pass; otherwise the result is null, and
        // getDownloadState passes that null on to the state manager unchanged.
        if (adItem != null && adItem.isAppAd() && adItem.getAppLink() != null && adItem.isDownloadable()) {
            return adItem.getDownloadAppInfo();
        }
        return null;
    }

    public void loadAd() {
        requestAd(2);
    }

    /**
     * Each non-empty URL among cover, app link, extra link, video preview image and logo gets its
     * own background prefetch. Missing or empty ones are skipped, so an item with none starts no
     * tasks.
     */
    private void cacheMaterials(AdItem2 item) {
        //广告物料的缓存的重要逻辑
        if (!TextUtils.isEmpty(item.getCoverUrl())) {
            prefetchUrl(item.getCoverUrl());
        }

        AdLinkInfo interactUrl = item.getAppLink();
        if (interactUrl != null && !TextUtils.isEmpty(interactUrl.getUrl())) {
            prefetchUrl(interactUrl.getUrl());
        }

        AdLinkInfo roUrl = item.getExtraLink();
        if (roUrl != null && !TextUtils.isEmpty(roUrl.getUrl())) {
            prefetchUrl(roUrl.getUrl());
        }

        VideoInfo videoInfo = item.getVideoInfo();
        if (videoInfo != null && !TextUtils.isEmpty(videoInfo.getPreviewImgUrl())) {
            prefetchUrl(videoInfo.getPreviewImgUrl());
        }

        if (!TextUtils.isEmpty(item.getLogoUrl())) {
            prefetchUrl(item.getLogoUrl());
        }
    }

    /**
     * Feeds an item obtained outside a network request into the normal load path on the main
     * thread. fromCache is set first so onAdsLoaded skips reportLoadResult.
     */
    public void notifyAdLoaded(final AdItem2 adItem) {
        TaskExecutor.runOnMainThread(new SafeRunnable() {
            @Override
            public void safelyRun() {
                // 保证集合里只有一个对象
                fromCache = true;
                List<AdItem2> items = new ArrayList<>(1);
                items.add(adItem);
                RewardVideoAd.this.onAdsLoaded(items);
            }
        });
    }

    public int getDownloadState() {
        return AppDownloadStateManager.getInstance().getAppDownloadState(getAppInfo());
    }

    private void startRewardActivity(Activity activity) {
        try {
            // Registered under requestId, the same value sent as the adRequestId extra, and
            // removed again if the start throws.
            GlobalConfig2.getInstance().putVideoAdListener(requestId, videoListener);
            Intent intent = new Intent(activity, RewardVideoActivity.class);
            // Needed because the activity is started from the application context rather than from
            // an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("adData", adItem);
            intent.putExtra("ad_bidding_error_callback", biddingErrorCallback);
            intent.putExtra("extraParams", adParams.getExtraParamsJSON());
            intent.putExtra("adRequestId", requestId);
            // False on the first launch of this ad and true on any repeat, since shown flips only
            // after the start below.
            intent.putExtra("is_show", shown);
            intent.putExtra("scene", adParams.getScene());
            activity.getApplicationContext().startActivity(intent);
            // Marks a show as running for the whole process; showVideoAd refuses every ad while
            // this stays true.
            VideoShowTracker.getInstance().setShown(true);
            if (!shown) {
                shown = true;
            }
        } catch (Exception e) {
            // Undoes both registrations so a later showVideoAd is not blocked and no stale
            // listener stays keyed by requestId.
            VideoShowTracker.getInstance().setShown(false);
            GlobalConfig2.getInstance().removeVideoAdListener(requestId);

            if (videoListener != null) {
                videoListener.onVideoError(new VivoAdError("视频播放播放出错, 请稍后重试", 402128));
            }
        }
    }

    private void showAdWhenReady(final Activity activity) {
        TaskExecutor.runOnMainThread(new SafeRunnable() {
            @Override
            public void safelyRun() {
                // Only status code 1 lets the activity start. Any other status goes to onAdFailed
                // with code 40218 rather than to onVideoError.
                if (RewardVideoAd.this.adItem.getAdStatusCode() == 1) {
                    startRewardActivity(activity);
                } else {
                    if (null != videoListener) {
                        videoListener.onAdFailed(new VivoAdError("没有广告，建议过一会儿重试", 40218));
                    }
                }
            }
        });
    }

    @Override
    protected int getAdType() {
        return 9;
    }

    @Override
    protected String getAdTypeString() {
        return "9";
    }

    /**
     * Runs an AdMarkLogoTask for the URL on a pool thread and waits up to 800 ms for it. Timeouts
     * and task errors are swallowed, so a failed prefetch never reaches the listener.
     */
    private void prefetchUrl(final String url) {
        TaskExecutor.runInBackground(new SafeRunnable() {
            @Override
            public void safelyRun() {
                Future<Integer> future = TaskExecutor.submit(new AdRequestTasks.AdMarkLogoTask(adItem.getAdId(), url, null));
                try {
                    // 最多等待800毫秒
                    future.get(800, TimeUnit.MILLISECONDS);
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    protected void onAdsLoaded(final List<AdItem2> items) {
        // A null or empty list, or a null first element, counts as no ad. Only the first element
        // is ever used.
        if (items != null && items.size() != 0 && items.get(0) != null) {
            AdItem2 firstItem = items.get(0);
            adItem = firstItem;
            if (null != bidPrice) {
                firstItem.setBidPrice(bidPrice);
            }
            adItem.setLoadTime(System.currentTimeMillis());
            AdReporter.reportAdReceived(adItem);
            cacheMaterials(adItem);
            prepareAdItem(adItem);
            // Load results are reported only for network loads; items from notifyAdLoaded set
            // fromCache and skip this report.
            if (!fromCache) {
                reportLoadResult(adItem, 1, -999);
            }
            reportAdEvent(adItem, AdEventModel.ActionType.LOADED, "");
            if (null != videoListener) {
                videoListener.onAdLoad();
            }
            // A fresh load resets the repeat-show flag, so the next launch sends is_show false.
            shown = false;
            // In bidding mode the bid-result listener gets the cached notice instead of
            // onVideoCached. onAdLoad above still goes to the video listener in both modes.
            if (bidResultListener != null) {
                bidResultListener.onResult(new NativeAdParams2().setState(AdConstants.AdType.REWARD_VIDEO).setCached(true).setTag(adItem.getAdId()).setPackageName(adItem.getToken()).setSizes(adItem.getShowPriority()));
            } else if (videoListener != null) {
                videoListener.onVideoCached();
            }
        } else {
            AdError error = new AdError(40218, "没有广告，建议过一会儿重试", null, null);
            onLoadFailed(error);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // Also removes any download listener registered through setDownloadListener.
        unregisterDownloadListener();
    }

    @Override
    protected void onLoadFailed(AdError error) {
        reportLoadError(error, 1, fromCache);
        VivoAdError ae = new VivoAdError(error.getErrorMsg(), error.getErrorCode());
        ae.setRequestId(error.getRequestId());
        ae.setMaterialsIDs(error.getMaterialsIDs());
        ae.setADID(error.getADID());
        // Bidding callers get the failure packed into NativeAdParams2: cached false, the error
        // code as position and the message as token. The VivoAdError built above goes only to the
        // video listener.
        if (bidResultListener != null) {
            int errorCode = error.getErrorCode();
            String errorMsg = error.getErrorMsg();
            String token = error.getToken();
            int[] showPriority = error.getShowPriority();
            bidResultListener.onResult(new NativeAdParams2().setState(AdConstants.AdType.REWARD_VIDEO).setPackageName(token).setSizes(showPriority).setCached(false).setPosition(errorCode).setToken(errorMsg));
        } else if (null != videoListener) {
            videoListener.onAdFailed(ae);
        }
    }

    public void showVideoAd(final Activity activity, boolean showShake) {
        // Three preconditions: a loaded item, an activity, and no show marked in VideoShowTracker.
        // If any fails, the listener gets a video error with code 402128.
        if (adItem != null && activity != null && !VideoShowTracker.getInstance().isShown()) {
            // Material checks by ad style: style 7 needs a video URL, 44 an interactive URL and 45
            // both. Other styles skip the check.
            if (7 == adItem.getAdStyle()) {
                if (adItem.getVideoInfo() == null || TextUtils.isEmpty(adItem.getVideoInfo().getVideoUrl())) {
                    Logger.error("VideoAd", "AdMaterial is null ");
                    if (videoListener != null) {
                        videoListener.onVideoError(new VivoAdError("视频播放播放出错, 请稍后重试", 402128));
                    }
                    return;
                }
            } else if (44 == adItem.getAdStyle()) {
                if (adItem.getInteractiveInfo() == null || TextUtils.isEmpty(adItem.getInteractiveInfo().getUrl())) {
                    Logger.error("VideoAd", "InteractUrl is null");
                    if (videoListener != null) {
                        videoListener.onVideoError(new VivoAdError("视频播放播放出错, 请稍后重试", 402128));
                    }
                    return;
                }
            } else if (45 == adItem.getAdStyle()) {
                if (adItem.getVideoInfo() == null || TextUtils.isEmpty(adItem.getVideoInfo().getVideoUrl()) || adItem.getInteractiveInfo() == null || TextUtils.isEmpty(adItem.getInteractiveInfo().getUrl())) {
                    Logger.error("VideoAd", "AdMaterial is null  or InteractUrl is null ");
                    if (videoListener != null) {
                        videoListener.onVideoError(new VivoAdError("视频播放播放出错, 请稍后重试", 402128));
                    }
                    return;
                }
            }

            final AdConfig adConfig = adItem.getAdConfig();
            final String token = adItem.getToken();//获取唯一标识
            // The reward check runs only when the item's config asks for it and the caller passed
            // showShake true; showVideo always passes false.
            if (adConfig != null && adConfig.needRewardVerify() && showShake) {
                TaskExecutor.runOnWorker(new SafeRunnable() {
                    @Override
                    public void safelyRun() {
                        Future<Integer> future = TaskExecutor.submit(new AdRequestTasks.DeviceIdReportTask(token, new AdRequestTasks.IntegerCallback() {
                            @Override
                            public void onResult(Integer result) {

                            }

                            @Override
                            public void onError(int code, String msg) {

                            }
                        }));//开始去尝试获取激励信息
                        String videoid = "";
                        if (adItem.getVideoInfo() != null) {
                            videoid = adItem.getVideoInfo().getVideoId();
                        }

                        try {
                            AdRequestData adRequestData = AdManagerHolder.getInstance().getRequestData();
                            // Waits retryInterval ms from the request data, or 300 ms when there
                            // is none. A timeout, a task failure or a null result (unboxing
                            // throws) all land in the catch block.
                            final int intValue = future.get(adRequestData != null ? adRequestData.retryInterval : 300, TimeUnit.MILLISECONDS);
                            // A positive result goes to onRewardVerify and the activity is not
                            // started; zero or below starts the show and reports 0. For example, a
                            // result of 5 gives onRewardVerify(5) and a removal report carrying 5.
                            if (intValue > 0) {
                                TaskExecutor.runOnMainThread(new SafeRunnable() {
                                    @Override
                                    public void safelyRun() {
                                        if (videoListener != null) {
                                            videoListener.onRewardVerify(intValue);
                                        }
                                    }
                                });

                                AdReportUtil.reportAdRemoval("9", adItem.getToken(), adItem.getAdId(), String.valueOf(adItem.getAdSourceType()), videoid, "1", "0", intValue);
                            } else {
                                showAdWhenReady(activity);
                                AdReportUtil.reportAdRemoval("9", adItem.getToken(), adItem.getAdId(), String.valueOf(adItem.getAdSourceType()), videoid, "1", "0", 0);
                            }
                        } catch (Exception e) {

                            // On any failure the listener gets onRewardVerify(-1), the report
                            // carries -1 and nothing is shown.
                            TaskExecutor.runOnMainThread(new SafeRunnable() {
                                @Override
                                public void safelyRun() {
                                    if (videoListener != null) {
                                        videoListener.onRewardVerify(-1);
                                    }
                                }
                            });
                            AdReportUtil.reportAdRemoval("9", adItem.getToken(), adItem.getAdId(), String.valueOf(adItem.getAdSourceType()), videoid, "0", "1", -1);
                        }
                    }
                });
            } else {
                showAdWhenReady(activity);
            }
        } else {
            if (null != videoListener) {
                videoListener.onVideoError(new VivoAdError("视频播放播放出错, 请稍后重试", 402128));
            }
        }
    }

    public void showVideo(Activity activity) {
        showVideoAd(activity, false);
    }

    @Override
    public void notifyAdFailed(VivoAdError ae) {
        if (null != videoListener) {
            videoListener.onAdFailed(ae);
        }
    }

    /**
     * Null removes any registered listener. Otherwise the listener is kept only when a
     * downloadable item is loaded; before a load it is silently ignored.
     */
    public void setDownloadListener(AppDownloadListener downloadListener) {
        if (null == downloadListener) {
            unregisterDownloadListener();
        } else if (adItem != null && adItem.isDownloadable()) {
            this.downloadListener = downloadListener;
            AppDownloadStateMonitor.getInstance().addListener(adItem.getPackageName(), RewardVideoAd.this.downloadListener);
            AdReportUtil.reportListener(false, adItem);
            if (null != adItem && adItem.getDownloadStatus() != null) {
                adItem.getDownloadStatus().setHasListener(true);
            }
        }
    }
}
