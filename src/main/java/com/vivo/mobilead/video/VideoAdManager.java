/*
 * Loads a rewarded video ad for one position by asking for ads across the configured sources and
 * letting a coordinator pick the loader that wins. requestAd checks the config on a background
 * task, gathers extra tokens for the second source when it is allowed, schedules the coordinator,
 * calls loadAds and reports the request. onAdsLoaded builds one loader per returned item and
 * registers it with the coordinator. The coordinator answers with onLoadSuccess or onLoadFailed.
 * The winning loader becomes the delegate that show, status and listener calls are forwarded to.
 * Loader callbacks pass through wrappedListener, which clears the shared shown flag on error or
 * close.
 */
package com.vivo.mobilead.video;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.vivo.ad.mobilead.AdBase;
import com.vivo.ad.mobilead.AdConstants;
import com.vivo.ad.mobilead.SafeRunnable;
import com.vivo.ad.mobilead.TaskExecutor;
import com.vivo.ad.model.AdError;
import com.vivo.ad.model.AdItem2;
import com.vivo.ad.model.AdSourceConfig;
import com.vivo.ad.video.VideoAdListener;
import com.vivo.mobilead.appstatus.AppDownloadListener;
import com.vivo.mobilead.appstatus.AppInfo;
import com.vivo.mobilead.listener.ClickInfo;
import com.vivo.mobilead.model.AdSlotInfo;
import com.vivo.mobilead.model.VivoAdError;
import com.vivo.mobilead.unified.base.AdLoadCallback;
import com.vivo.mobilead.unified.base.AdLoadCoordinator;
import com.vivo.mobilead.util.AdConfigUtil;
import com.vivo.mobilead.util.AdModeUtils;
import com.vivo.mobilead.util.AdReportUtil;
import com.vivo.mobilead.util.AdUtils2;
import com.vivo.mobilead.util.GdtSdkHelper;
import com.vivo.mobilead.util.JsonUtils;
import com.vivo.mobilead.util.SdkAvailability;
import com.vivo.mobilead.util.ToastHelper;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class VideoAdManager extends AdBase implements AdLoadCallback {

    /**
     * Loaders for the current request, keyed by source type; cleared at each requestAd, filled in
     * onAdsLoaded, and all but the winner released in onLoadSuccess.
     */
    private final HashMap<Integer, BaseVideoAdWrap> loadersByType = new HashMap<>();

    /**
     * Winning loader, null until onLoadSuccess; while null, every getter returns a fixed default
     * instead.
     */
    private BaseVideoAdWrap delegate;
    private final VideoAdListener listener;

    /**
     * Session id handed to loaders: the first non-null item token in onAdsLoaded, replaced by a
     * non-empty appName in onAdSlotReport.
     */
    private String adToken;
    /**
     * Receives every loader's callbacks through setListener and reports the chosen source type or
     * failure back to this manager.
     */
    private final AdLoadCoordinator cacheRequest;
    private final VideoAdListener wrappedListener;

    private final HashMap<Integer, String> errorMessages;
    /**
     * Source configs for the position keyed by ad type, read once in the constructor, so later
     * config changes are not seen by this instance.
     */
    private final HashMap<Integer, AdSourceConfig> adModels;

    /**
     * Source posIds for the request report, keyed by the type number as text.
     */
    private final JSONObject reportExtras = new JSONObject();
    /**
     * Keeps onLoadFailed to one onAdFailed per requestAd; reset when requestAd starts.
     */
    private boolean errorReported;

    public VideoAdManager(Context context, VideoAdParams adParams, VideoAdListener adListener) {
        super(context, adParams.getPositionId(), adParams);
        setRequestId(requestId);

        this.listener = adListener;
        errorMessages = AdConfigUtil.getErrorMessages();
        adModels = AdConfigUtil.getAdSourceConfigs(adParams.getPositionId());
        cacheRequest = new AdLoadCoordinator(requestId, adParams.getPositionId());
        // Loaders get this listener, not the caller's; it forwards every event except onAdLoad,
        // which the caller receives only from onLoadSuccess once a winner is chosen.
        wrappedListener = new VideoAdListener() {
            @Override
            public void onAdLoad() {
            }

            @Override
            public void onAdFailed(VivoAdError adError) {
                if (VideoAdManager.this.listener != null) {
                    VideoAdManager.this.listener.onAdFailed(adError);
                }
            }

            @Override
            public void onAdClick(ClickInfo clickInfo) {
                if (VideoAdManager.this.listener != null) {
                    VideoAdManager.this.listener.onAdClick(clickInfo);
                }
            }

            @Override
            public void onVideoCached() {
                if (VideoAdManager.this.listener != null) {
                    VideoAdManager.this.listener.onVideoCached();
                }
            }

            @Override
            public void onVideoStart() {
                if (VideoAdManager.this.listener != null) {
                    VideoAdManager.this.listener.onVideoStart();
                }
            }

            @Override
            public void onVideoError(VivoAdError adError) {
                // Clears the shared shown flag so a later video can be shown after this one fails.
                VideoShowTracker.getInstance().setShown(false);

                if (VideoAdManager.this.listener != null) {
                    VideoAdManager.this.listener.onVideoError(adError);
                }
            }

            @Override
            public void onVideoCompletion() {
                if (VideoAdManager.this.listener != null) {
                    VideoAdManager.this.listener.onVideoCompletion();
                }
            }

            @Override
            public void onRewardVerify() {
                if (VideoAdManager.this.listener != null) {
                    VideoAdManager.this.listener.onRewardVerify();
                }
            }

            @Override
            public void onVideoClose(int type) {
                // Closing ends the showing, so the shown flag is cleared before the caller hears
                // of it.
                VideoShowTracker.getInstance().setShown(false);

                if (VideoAdManager.this.listener != null) {
                    VideoAdManager.this.listener.onVideoClose(type);
                }
            }

            @Override
            public void onVideoCloseAfterComplete() {
                VideoShowTracker.getInstance().setShown(false);

                if (VideoAdManager.this.listener != null) {
                    VideoAdManager.this.listener.onVideoCloseAfterComplete();
                }
            }

            @Override
            public void onRewardVerify(int type) {
                if (VideoAdManager.this.listener != null) {
                    VideoAdManager.this.listener.onRewardVerify(type);
                }
            }
        };
    }

    @Override
    public String getAppPackageName() {
        return delegate == null ? "" : delegate.getAppPackageName();
    }

    public int getSortIndex() {
        return delegate == null ? -1 : delegate.getSortIndex();
    }

    public AppInfo getAppInfo() {
        return delegate == null ? null : delegate.getAppInfo();
    }

    /**
     * Example: with configs for VIVO_VIDEO and GDT_VIDEO, the style check passing and the SDK
     * present, the label becomes both type numbers joined by a comma and both posIds go into
     * reportExtras; otherwise only VIVO_VIDEO is listed.
     */
    public void requestAd() {
        // Reset on the calling thread before the task runs, so a failure from this request is not
        // swallowed by the previous one.
        errorReported = false;

        TaskExecutor.execute(new SafeRunnable() {
            @Override
            public void safelyRun() {
                loadersByType.clear();
                adToken = null;
                if (adModels == null || adModels.isEmpty()) {
                    notifyAdFailed(new VivoAdError("广告配置未获取，请杀掉进程重新进应用尝试", 40212));
                    return;
                }
                AdSourceConfig vivoConfig = adModels.get(AdConstants.AdType.VIVO_VIDEO);
                // A VIVO_VIDEO config with a posId is required even if other sources exist;
                // notifyAdFailed skips the errorReported guard.
                if (vivoConfig == null || TextUtils.isEmpty(vivoConfig.posId)) {
                    notifyAdFailed(new VivoAdError("广告配置未获取，请杀掉进程重新进应用尝试", 40212));
                    return;
                }
                HashMap adTokens = new HashMap<>();
                StringBuilder sourcesLabel = new StringBuilder();
                sourcesLabel.append(AdConstants.AdType.VIVO_VIDEO);
                JsonUtils.putSafely(reportExtras, String.valueOf(AdConstants.AdType.VIVO_VIDEO), vivoConfig.posId);
                AdSourceConfig gdtConfig = adModels.get(AdConstants.AdType.GDT_VIDEO);
                // Same three checks as createAdHandler, so tokens are gathered only for a source
                // that could also be given a loader.
                if (gdtConfig != null && AdModeUtils.isAllowedForStyleA(adParams.getAdSource()) && SdkAvailability.hasRewardVideoSdk()) {
                    adTokens.putAll(GdtSdkHelper.getAdTokens(gdtConfig.posId));
                    sourcesLabel.append(",");
                    sourcesLabel.append(AdConstants.AdType.GDT_VIDEO);
                    JsonUtils.putSafely(reportExtras, String.valueOf(AdConstants.AdType.GDT_VIDEO), gdtConfig.posId);
                }

                // The coordinator is run once the configured load timeout has passed
                cacheRequest.setCallback(VideoAdManager.this);
                TaskExecutor.executeDelayed(cacheRequest, AdConfigUtil.getLoadTimeout(9).longValue());
                // Scheduled before loadAds so the timeout counts from before the request is sent.
                VideoAdManager.this.loadAds(2, adTokens);
                AdReportUtil.reportRequest("9", sourcesLabel.toString(), adId, adParams.getExtraParamsJSON(), adParams.getScene(), requestId, -1, reportExtras.toString(), -999, true);
            }
        });
    }

    /**
     * Goes straight to the wrapped listener: it neither sets errorReported nor releases loaders.
     */
    public void notifyAdFailed(VivoAdError vivoAdError) {
        wrappedListener.onAdFailed(vivoAdError);
    }

    /**
     * Builds the loader for one source type, or null when the type has no config or is not
     * handled. Bidding params are rebuilt through buildAdParams. Plain params get a builder with
     * the source's posId plus the caller's params.
     */
    private VideoAdWrapBase createAdHandler(int adType) {
        if (adType == AdConstants.AdType.VIVO_VIDEO) {
            AdSourceConfig vivoConfig = adModels.get(AdConstants.AdType.VIVO_VIDEO);
            if (vivoConfig != null) {
                VideoAdParams vivoAdParams;
                if (adParams instanceof BiddingVideoAdParams) {
                    vivoAdParams = this.buildAdParams(vivoConfig);
                } else {
                    VideoAdParams.Builder vivoBuilder = new VideoAdParams.Builder(vivoConfig.posId);
                    vivoBuilder.setAdParams(adParams);
                    vivoAdParams = vivoBuilder.build();
                }
                return new RewardVideoAd(context, vivoAdParams, this.wrappedListener);
            }
        } else if (adType == AdConstants.AdType.TT_VIDEO) {
        } else if (adType == AdConstants.AdType.GDT_VIDEO) {
            AdSourceConfig gdtConfig = adModels.get(AdConstants.AdType.GDT_VIDEO);
            // Same gate as in requestAd; if the style or SDK check fails here, GDT_VIDEO items get
            // no loader.
            if (gdtConfig != null && AdModeUtils.isAllowedForStyleA(adParams.getAdSource()) && SdkAvailability.hasRewardVideoSdk()) {
                VideoAdParams gdtAdParams;
                if (adParams instanceof BiddingVideoAdParams) {
                    gdtAdParams = this.buildAdParams(gdtConfig);
                } else {
                    VideoAdParams.Builder gdtBuilder = new VideoAdParams.Builder(gdtConfig.posId);
                    gdtBuilder.setAdParams(adParams);
                    gdtAdParams = gdtBuilder.build();
                }
                return new GdtRewardVideoAdWrap(context, gdtAdParams, wrappedListener);
            }
        }
        return null;
    }

    private void showErrorToast(int type) {
        if (errorMessages != null) {
            ToastHelper.showToast(errorMessages.get(type));
        }
    }

    @Override
    public void destroy() {
        // Only the winner needs releasing; the other loaders were released in onLoadSuccess or
        // onLoadFailed.
        super.destroy();
        if (delegate != null) {
            delegate.release();
        }
    }

    @Override
    public void onStatusChanged(int status) {
        if (delegate != null) {
            delegate.onStatusChanged(status);
        }
    }

    @Override
    public int getStatus() {
        // -3 is returned while no loader has won.
        return delegate == null ? -3 : delegate.getStatus();
    }

    @Override
    protected int getAdType() {
        // Matches the "9" used in reports and the timeout key 9 in requestAd.
        return 9;
    }

    @Override
    protected String getAdTypeName() {
        return "9";
    }

    /**
     * Example: items of types A and B both with handlers give two loaders and one load report. If
     * no item gets a handler, it fails with 40218 as when the list is empty.
     */
    @Override
    protected void onAdsLoaded(List<AdItem2> list) {
        if (list == null || list.size() == 0) {
            onAdLoadFailed(new AdError(40218, "没有广告，建议过一会儿重试", null, null));
            return;
        }
        if (list.get(0) == null) {
            onAdLoadFailed(new AdError(40218, "没有广告，建议过一会儿重试", null, null));
            return;
        }
        // Only the first item is used as adModel for the load report.
        adModel = list.get(0);
        for (int i = 0; i < list.size(); i++) {
            AdItem2 itemData = list.get(i);
            // Takes the first non-null token; later items reuse it.
            if (adToken == null) {
                adToken = itemData.getToken();
            }
            int type = itemData.getSourceType();
            // Items whose type gets no handler are skipped silently.
            VideoAdWrapBase vivoAdHandler = createAdHandler(type);
            if (vivoAdHandler != null) {
                // The type is registered and the coordinator set as listener before loadModel, so
                // a result that arrives at once is not missed.
                cacheRequest.addAdType(type);
                loadersByType.put(type, vivoAdHandler);
                vivoAdHandler.setListener(cacheRequest);
                vivoAdHandler.setPositionId(adParams.getPositionId());
                vivoAdHandler.setRequestId(requestId);
                vivoAdHandler.setSessionId(adToken);
                vivoAdHandler.loadModel(itemData);
            }
        }
        if (loadersByType.isEmpty()) {
            AdError e = new AdError(40218, "没有广告，建议过一会儿重试", null, null);
            onAdLoadFailed(e);
        } else {
            reportAdLoaded(adModel, 1, -999);
        }
    }

    /**
     * Only called when adParams is a BiddingVideoAdParams; copies the caller's bidding and base
     * params but uses the source's posId.
     */
    private VideoAdParams buildAdParams(AdSourceConfig adSourceConfig) {
        BiddingVideoAdParams vivoExpressParams = (BiddingVideoAdParams) adParams;
        VideoAdParams vivoParams;
        BiddingVideoAdParams.ParamsBuilder vivoBuilder = new BiddingVideoAdParams.ParamsBuilder(adSourceConfig.posId);
        vivoBuilder.copyFrom(vivoExpressParams);
        vivoBuilder.setAdParams(vivoExpressParams);
        vivoParams = vivoBuilder.build();

        return vivoParams;
    }

    @Override
    protected void onAdLoadFailed(AdError error) {
        // Notifies the caller through the guarded path, then reports the failure.
        onLoadFailed(error.getErrorCode(), error.getErrorMsg());
        reportAdFailed(error, 1, true);
    }

    /**
     * Does nothing before a loader wins. A thrown exception becomes error 402128, which the caller
     * sees only if no failure was reported yet for this request.
     */
    public void show(Activity activity) {
        try {
            if (delegate != null) {
                delegate.showVideo(activity);
            }
        } catch (Exception exception) {
            onLoadFailed(402128, "视频播放播放出错, 请稍后重试");
            VideoShowTracker.getInstance().setShown(false);
        }
    }

    public void showWithMute(Activity activity, boolean muted) {
        try {
            if (delegate != null) {
                delegate.showVideo(activity, muted);
            }
        } catch (Exception exception) {
            onLoadFailed(402128, "视频播放播放出错, 请稍后重试");
            VideoShowTracker.getInstance().setShown(false);
        }
    }

    @Override
    public void onLoadFailed(int errorCode, String msg) {
        // Example: after a coordinator timeout has reported one failure, a later show exception
        // sets no second onAdFailed.
        VideoAdListener listener = wrappedListener;
        if (listener != null) {
            if (!errorReported) {
                errorReported = true;
                listener.onAdFailed(new VivoAdError(msg, errorCode, requestId));
            }
        }
        // No loader is kept, so all of them are released
        AdUtils2.releaseExcept(null, loadersByType);
    }

    /**
     * Called by the coordinator with the winning source type.
     */
    @Override
    public void onLoadSuccess(Integer type) {
        showErrorToast(type);
        // A winner from an earlier request is released if a different loader now wins.
        BaseVideoAdWrap previous = delegate;
        delegate = loadersByType.get(type);
        if (previous != null && previous != delegate) {
            previous.release();
        }
        if (delegate != null) {
            // Set again because onAdSlotReport may have changed adToken after the loader was
            // created.
            delegate.setSessionId(adToken);
            if (listener != null) {
                listener.onAdLoad();
            }
            // The caller gets onVideoCached right after onAdLoad for RewardVideoAd; other loaders
            // are told through onLoadReady instead.
            if (delegate instanceof RewardVideoAd) {
                if (listener != null) {
                    listener.onVideoCached();
                }
            } else {
                delegate.onLoadReady();
            }
            AdUtils2.releaseExcept(type, loadersByType);
        } else {
            // A type without a stored loader is treated as a config failure.
            onLoadFailed(40212, "广告配置未获取，请杀掉进程重新进应用尝试");
        }
    }

    @Override
    public void onAdSlotReport(AdSlotInfo slotInfo) {
        // A non-empty appName replaces the session id used by onLoadSuccess; the response is
        // reported either way.
        if (!TextUtils.isEmpty(slotInfo.appName)) {
            adToken = slotInfo.appName;
        }
        AdReportUtil.reportResponse(
                "9",
                slotInfo.slotName,
                String.valueOf(slotInfo.width),
                String.valueOf(slotInfo.height),
                slotInfo.extraInfo,
                slotInfo.appName,
                slotInfo.message,
                adParams.getExtraParamsJSON(),
                requestId,
                slotInfo.token,
                -999,
                -999,
                true);
    }

    @Override
    public void onSizeChanged(int width, int height) {
        // Forwarded only once a loader has won; earlier calls are dropped.
        if (delegate != null) {
            delegate.onSizeChanged(width, height);
        }
    }

    public void setDownloadListener(AppDownloadListener downloadListener) {
        if (delegate != null) {
            delegate.setDownloadListener(downloadListener);
        }
    }
}
