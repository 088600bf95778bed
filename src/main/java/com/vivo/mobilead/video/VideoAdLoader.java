/*
 * Requests a rewarded video from each ad source that the position's configuration enables, lets an
 * AdBidSelector choose one, then routes show, status and download calls to the chosen wrapper.
 * requestAd fills adsByType with one wrapper per source, wiring each wrapper's video events to
 * innerListener and its load events to the selector. The selector calls back onSelected, which
 * stores activeAd, reports load and cache to the caller's listener and releases the other
 * wrappers. Until a selection arrives, the delegating methods return defaults or do nothing.
 * Failures go through onError, which notifies the caller and releases the stored wrappers.
 */
package com.vivo.mobilead.video;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.vivo.ad.mobilead.AdConstants;
import com.vivo.ad.mobilead.TaskExecutor;
import com.vivo.ad.model.AdSourceConfig;
import com.vivo.ad.video.VideoAdListener;
import com.vivo.mobilead.BaseAdWrap;
import com.vivo.mobilead.appstatus.AppDownloadListener;
import com.vivo.mobilead.appstatus.AppInfo;
import com.vivo.mobilead.listener.ClickInfo;
import com.vivo.mobilead.model.AdSlotInfo;
import com.vivo.mobilead.model.VivoAdError;
import com.vivo.mobilead.util.AdBidSelector;
import com.vivo.mobilead.util.AdConfigUtil;
import com.vivo.mobilead.util.AdModeUtils;
import com.vivo.mobilead.util.AdReportUtil;
import com.vivo.mobilead.util.AdUtils2;
import com.vivo.mobilead.util.JsonUtils;
import com.vivo.mobilead.util.SdkAvailability;
import com.vivo.mobilead.util.ToastHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VideoAdLoader extends BaseVideoAdWrap implements AdBidSelector.SelectionListener {

    /**
     * 存放SDK内部使用，当前要展示的广告
     */
    private BaseVideoAdWrap activeAd;
    /**
     * 存放所有聚合请求的广告，以广告类型为key
     */
    private HashMap<Integer, BaseVideoAdWrap> adsByType = new HashMap<Integer, BaseVideoAdWrap>();
    /**
     * Maps each source type, written as a string key, to the position id configured for it. It is
     * sent as JSON in the request report.
     */
    private JSONObject adIdsJson = new JSONObject();

    public VideoAdLoader(Context context, VideoAdParams params, VideoAdListener listener) {
        super(context, params, listener);
    }

    @Override
    protected void showVideo(Activity activity) {
        // Showing before a source is selected does nothing, because activeAd stays null until
        // onSelected sets it.
        if (activeAd != null) {
            try {
                activeAd.showVideo(activity);
            } catch (Exception e) {
                // A failure while showing is reported through onError with code 402128. The
                // VideoShowTracker shown flag is then cleared, as the close and error callbacks in
                // innerListener also do.
                onError(402128, "视频播放播放出错, 请稍后重试");
                VideoShowTracker.getInstance().setShown(false);
            }
        }
    }


    @Override
    public int getSortIndex() {
        return activeAd == null ? -1 : activeAd.getSortIndex();
    }


    @Override
    public AppInfo getAppInfo() {
        return activeAd == null ? null : activeAd.getAppInfo();
    }


    @Override
    public int getStatus() {
        // Before a selection, the status is -3, the package name is empty, the sort index is -1
        // and the app info is null.
        return activeAd == null ? -3 : activeAd.getStatus();
    }


    @Override
    public String getAppPackageName() {
        return activeAd == null ? "" : activeAd.getAppPackageName();
    }

    @Override
    protected void requestAd() {
        HashMap<Integer, AdSourceConfig> sourceConfigs = AdConfigUtil.getSourceConfigs(params.getPositionId());
        // Wrappers from an earlier request are cleared before the map is filled again.
        adsByType.clear();
        StringBuilder sources = new StringBuilder();
        // A missing or empty configuration ends the request with error 40212 before any wrapper is
        // built.
        if (sourceConfigs == null || sourceConfigs.isEmpty()) {
            onError(40212, "广告配置未获取，请杀掉进程重新进应用尝试");
            return;
        }
        // Each source block derives per-source params from the caller's params with that source's
        // posId. When the caller passed BiddingVideoAdParams, the bidding variant is kept through
        // copyFrom and setAdParams. Otherwise the plain builder with setAdParams is used.
        if (sourceConfigs.get(AdConstants.AdType.TYPE_VIVO) != null) {
            String posId = sourceConfigs.get(AdConstants.AdType.TYPE_VIVO).posId;
            VideoAdParams aParams = null;
            if (params instanceof BiddingVideoAdParams) {
                BiddingVideoAdParams biddingParams = (BiddingVideoAdParams) params;
                BiddingVideoAdParams.ParamsBuilder paramsBuilder = new BiddingVideoAdParams.ParamsBuilder(posId);
                paramsBuilder.copyFrom(biddingParams);
                paramsBuilder.setAdParams(biddingParams);
                aParams = paramsBuilder.build();
            } else {
                VideoAdParams.Builder paramsBuilder = new VideoAdParams.Builder(posId);
                paramsBuilder.setAdParams(params);
                aParams = paramsBuilder.build();
            }
            // Each wrapper receives innerListener, so its video events flow back to the caller's
            // listener through this loader.
            RewardVideoAd rewardVideoAd = new RewardVideoAd(context, aParams, innerListener);
            adsByType.put(AdConstants.AdType.TYPE_VIVO, rewardVideoAd);
            adCodes.add(AdConstants.AdType.TYPE_VIVO);
            sources.append(AdConstants.AdType.TYPE_VIVO).append(",");
            JsonUtils.putSafely(adIdsJson, String.valueOf(AdConstants.AdType.TYPE_VIVO), posId);
        }
        // This source is added only when three checks pass: AdModeUtils allows it for the ad
        // source, a config entry exists, and SdkAvailability reports its SDK present. The next
        // block uses the same three-part gate with the other style check.
        if (AdModeUtils.isAllowedForStyleB(params.getAdSource()) && sourceConfigs.get(AdConstants.AdType.TYPE_TT) != null && SdkAvailability.hasTTRewardVideoSdk()) {
            String posId = sourceConfigs.get(AdConstants.AdType.TYPE_TT).posId;
            VideoAdParams Params = null;
            if (params instanceof BiddingVideoAdParams) {
                BiddingVideoAdParams biddingParams = (BiddingVideoAdParams) params;
                BiddingVideoAdParams.ParamsBuilder paramsBuilder = new BiddingVideoAdParams.ParamsBuilder(posId);
                paramsBuilder.copyFrom(biddingParams);
                paramsBuilder.setAdParams(biddingParams);
                Params = paramsBuilder.build();
            } else {
                VideoAdParams.Builder paramsBuilder = new VideoAdParams.Builder(posId);
                paramsBuilder.setAdParams(params);
                Params = paramsBuilder.build();
            }
            BaseAdWrap ttRewardVideoAd = new TtRewardVideoAdWrap(context, Params, innerListener);
            // This wrapper gets the session id at creation. The RewardVideoAd wrapper gets it only
            // on selection.
            ttRewardVideoAd.setSessionId(sessionId);
            ((HashMap) adsByType).put(AdConstants.AdType.TYPE_TT, ttRewardVideoAd);
            adCodes.add(AdConstants.AdType.TYPE_TT);
            sources.append(AdConstants.AdType.TYPE_TT).append(",");
            JsonUtils.putSafely(adIdsJson, String.valueOf(AdConstants.AdType.TYPE_TT), posId);
        }

        if (AdModeUtils.isAllowedForStyleA(params.getAdSource()) && sourceConfigs.get(AdConstants.AdType.TYPE_GDT) != null && SdkAvailability.hasRewardVideoSdk()) {
            String posId = sourceConfigs.get(AdConstants.AdType.TYPE_GDT).posId;
            VideoAdParams Params = null;
            if (params instanceof BiddingVideoAdParams) {
                BiddingVideoAdParams biddingParams = (BiddingVideoAdParams) params;
                BiddingVideoAdParams.ParamsBuilder paramsBuilder = new BiddingVideoAdParams.ParamsBuilder(posId);
                paramsBuilder.copyFrom(biddingParams);
                paramsBuilder.setAdParams(biddingParams);
                Params = paramsBuilder.build();
            } else {
                VideoAdParams.Builder paramsBuilder = new VideoAdParams.Builder(posId);
                paramsBuilder.setAdParams(params);
                Params = paramsBuilder.build();
            }
            BaseAdWrap gdtRewardVideoAd = new GdtRewardVideoAdWrap(context, Params, innerListener);
            gdtRewardVideoAd.setSessionId(sessionId);
            ((HashMap) adsByType).put(AdConstants.AdType.TYPE_GDT, gdtRewardVideoAd);
            adCodes.add(AdConstants.AdType.TYPE_GDT);
            sources.append(AdConstants.AdType.TYPE_GDT).append(",");
            JsonUtils.putSafely(adIdsJson, String.valueOf(AdConstants.AdType.TYPE_GDT), posId);
        }

        // An empty map here means no source passed its gate, which is also reported as error
        // 40212.
        if (adsByType.size() > 0) {
            // The selector is built from all configs and the codes of the created sources, with
            // this loader as its callback. It is handed to TaskExecutor with
            // AdConfigUtil.getDuration(9) before any wrapper starts its request.
            AdBidSelector selector = new AdBidSelector(sourceConfigs, adCodes, requestId, params.getPositionId());
            selector.setCallback(this);
            TaskExecutor.execute(selector, AdConfigUtil.getDuration(9));
            for (Map.Entry<Integer, BaseVideoAdWrap> entry : adsByType.entrySet()) {
                BaseAdWrap temp = entry.getValue();
                // Each wrapper's event listener is replaced by the selector before requestAd runs,
                // so its load outcome goes to the selector rather than to the caller.
                entry.getValue().setListener(selector);
                temp.setPositionId(params.getPositionId());
                temp.setRequestId(requestId);
                entry.getValue().requestAd();
            }
            // The trailing comma is cut off. With two sources appended, the builder holds "a,b,",
            // and substring(0, length - 1) gives "a,b". An empty builder yields "".
            AdReportUtil.report("9", sources.length() <= 0 ? "" : sources.substring(0, sources.length() - 1), params.getPositionId(), params.getExtraParamsJSON(), params.getScene(), requestId, adIdsJson.toString());
        } else {
            onError(40212, "广告配置未获取，请杀掉进程重新进应用尝试");
        }

    }

    @Override
    protected void showVideo(Activity activity, boolean mute) {
        if (activeAd != null) {
            try {
                activeAd.showVideo(activity, mute);
            } catch (Exception e) {
                onError(402128, "视频播放播放出错, 请稍后重试");
                VideoShowTracker.getInstance().setShown(false);
            }
        }
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        if (listener != null) {
            listener.onAdFailed(new VivoAdError(errorMsg, errorCode));
        }
        // releaseExcept is passed a null key here, whereas onSelected passes the chosen key to
        // keep that one wrapper.
        AdUtils2.releaseExcept(null, adsByType);
    }

    @Override
    public void onSelected(Integer key) {
        // When an errorMessages map exists, its entry for the chosen key is shown as a toast.
        if (errorMessages != null) {
            ToastHelper.showToast(errorMessages.get(key));
        }
        // A key with no stored wrapper leaves activeAd null and ends in onError with 40212.
        activeAd = adsByType.get(key);
        if (activeAd != null) {
            activeAd.setSessionId(sessionId);
            if (listener != null) {
                listener.onAdLoad();
            }
            // The caller sees onAdLoad first. If the chosen wrapper is a RewardVideoAd,
            // onVideoCached follows at once; any other wrapper is asked through onLoadReady
            // instead.
            if (activeAd instanceof RewardVideoAd) {
                if (listener != null) {
                    listener.onVideoCached();
                }
            } else {
                activeAd.onLoadReady();
            }
            // Only the chosen wrapper is kept; the others are handed to releaseExcept along with
            // its key.
            AdUtils2.releaseExcept(key, adsByType);
        } else {
            onError(40212, "广告配置未获取，请杀掉进程重新进应用尝试");
        }

    }

    @Override
    public void onSuccess(AdSlotInfo slotInfo) {
        // A non-empty appName from the slot info replaces sessionId, which onSelected later sets
        // on the chosen wrapper.
        if (!TextUtils.isEmpty(slotInfo.appName)) {
            this.sessionId = slotInfo.appName;
        }
        AdReportUtil.report("9", slotInfo.slotName, String.valueOf(slotInfo.width), String.valueOf(slotInfo.height), slotInfo.extraInfo, slotInfo.appName, slotInfo.message, params.getExtraParamsJSON(), requestId, slotInfo.token);
    }

    /**
     * Receives video events from every wrapper built in requestAd and forwards each one to the
     * caller's listener when one is set.
     */
    private VideoAdListener innerListener = new VideoAdListener() {
        @Override
        public void onAdClick(ClickInfo clickInfo) {
            if (listener != null) {
                listener.onAdClick(clickInfo);
            }
        }

        @Override
        public void onAdFailed(VivoAdError vivoAdError) {
            if (listener != null) {
                listener.onAdFailed(vivoAdError);
            }
        }

        // The caller's onAdLoad comes from onSelected once a source is chosen, so per-wrapper load
        // events stop here.
        @Override
        public void onAdLoad() {

        }

        @Override
        public void onRewardVerify() {
            if (listener != null) {
                listener.onRewardVerify();
            }
        }

        @Override
        public void onVideoCached() {
            if (listener != null) {
                listener.onVideoCached();
            }
        }

        @Override
        public void onVideoClose(int mediaPlayTime) {
            // Closing, closing after completion and video errors all clear the shown flag before
            // forwarding.
            VideoShowTracker.getInstance().setShown(false);
            if (listener != null) {
                listener.onVideoClose(mediaPlayTime);
            }
        }

        @Override
        public void onVideoCloseAfterComplete() {
            VideoShowTracker.getInstance().setShown(false);
            if (listener != null) {
                listener.onVideoCloseAfterComplete();
            }
        }

        @Override
        public void onVideoCompletion() {
            if (listener != null) {
                listener.onVideoCompletion();
            }
        }

        @Override
        public void onVideoError(VivoAdError vivoAdError) {
            VideoShowTracker.getInstance().setShown(false);
            if (listener != null) {
                listener.onVideoError(vivoAdError);
            }
        }

        @Override
        public void onVideoStart() {
            if (listener != null) {
                listener.onVideoStart();
            }
        }

        @Override
        public void onRewardVerify(int count) {
            if (listener != null) {
                listener.onRewardVerify(count);
            }
        }
    };

    @Override
    public void onStatusChanged(int downloadStatus) {
        // Download status and size updates are dropped until a source has been selected.
        if (activeAd != null) {
            activeAd.onStatusChanged(downloadStatus);
        }
    }

    @Override
    public void onSizeChanged(int downPx, int totalPx) {
        if (activeAd != null) {
            activeAd.onSizeChanged(downPx, totalPx);
        }
    }

    @Override
    public void setDownloadListener(AppDownloadListener appDownloadListener) {
        if (activeAd != null) {
            activeAd.setDownloadListener(appDownloadListener);
        }
    }

    @Override
    public void release() {
        // Base resources are released first, then every stored wrapper is passed with a null key,
        // then activeAd itself is released.
        super.release();
        AdUtils2.releaseExcept(null, adsByType);
        if (activeAd != null) {
            activeAd.release();
        }
    }

}
