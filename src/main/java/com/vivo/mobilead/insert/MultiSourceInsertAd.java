/*
 * Loads one interstitial ad from several ad sources and keeps the one that a UnifiedAdBase arbiter
 * selects. loadAd clears earlier state on a TaskExecutor task and checks the per-position source
 * configs, which must include a VIVO posId. It can add a GDT source, then schedules the arbiter as
 * a timeout and requests ads. onAdLoaded builds a sub-ad for each returned item and makes the
 * arbiter its listener. The arbiter answers through sourceCallback, which either fails the load or
 * sets currentAd and releases the other sub-ads. After that, every public call is forwarded to
 * currentAd and does nothing while it is null.
 */
package com.vivo.mobilead.insert;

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
import com.vivo.mobilead.appstatus.AppDownloadListener;
import com.vivo.mobilead.appstatus.AppInfo;
import com.vivo.mobilead.listener.IAdListener;
import com.vivo.mobilead.model.AdSlotInfo;
import com.vivo.mobilead.model.VivoAdError;
import com.vivo.mobilead.unified.base.UnifiedAdBase;
import com.vivo.mobilead.unified.base.UnifiedAdCallback;
import com.vivo.mobilead.util.AdConfigUtil;
import com.vivo.mobilead.util.AdModeUtils;
import com.vivo.mobilead.util.AdUtils2;
import com.vivo.mobilead.util.AdReportUtil;
import com.vivo.mobilead.util.GdtSdkHelper;
import com.vivo.mobilead.util.JsonUtils;
import com.vivo.mobilead.util.SdkAvailability;
import com.vivo.mobilead.util.ToastHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MultiSourceInsertAd extends AdBase {

    /**
     * The sub-ad picked by onSelected. It is null before selection and after loadAd resets it, and
     * every forwarding method checks for that.
     */
    private InsertAdBase currentAd;
    /**
     * Reset to null by loadAd, then set from the first loaded item or from a non-empty appName
     * reported by onSuccess. It is copied onto the chosen sub-ad.
     */
    private String sessionId;
    private final IAdListener listener;
    /**
     * Makes sure the listener gets at most one onAdFailed per loadAd. It is cleared at the start
     * of each load and set inside the posted failure task.
     */
    private boolean failureReported;
    private final InsertAdParams params;
    /**
     * Read once in the constructor and keyed by source-type constant. A null or empty map makes
     * every load fail with 40212.
     */
    private final HashMap<Integer, AdSourceConfig> configMap;
    /**
     * The arbiter that the sub-ads report to. It shares this ad's requestId and positionId, and it
     * is scheduled as the load timeout.
     */
    private final UnifiedAdBase baseAd;
    private final HashMap<Integer, InsertAdBase> adsBySource;
    private final UnifiedAdCallback sourceCallback = new UnifiedAdCallback() {
        @Override
        public void onError(int errorCode, String errorMessage) {
            // An arbiter error, such as a timeout or no usable source, is reported once. All
            // pending sub-ads are then released (null exempts none) and dropped from the map.
            notifyAdFailed(errorCode, errorMessage);

            AdUtils2.releaseExcept(null, adsBySource);
            adsBySource.clear();
        }

        @Override
        public void onSelected(Integer adSourceType) {
            // Shows a toast with the text that AdConfigUtil.getAdSourceNames maps to the chosen
            // source type.
            reportSourceError(adSourceType);

            currentAd = adsBySource.get(adSourceType);
            if (currentAd == null) {
                // If the arbiter picks a type that has no built sub-ad, the same error path runs,
                // which also releases everything.
                onError(40212, "广告配置未获取，请杀掉进程重新进应用尝试");
                return;
            }

            // The session id may have changed since the sub-ad was built, because onSuccess can
            // replace it with appName, so it is set again here.
            currentAd.setSessionId(sessionId);
            notifyAdReady();

            // Releases every sub-ad except the chosen one, so only currentAd stays alive.
            AdUtils2.releaseExcept(adSourceType, adsBySource);
        }

        @Override
        public void onSuccess(AdSlotInfo adSlotInfo) {
            // An empty appName leaves the earlier session id in place.
            if (!TextUtils.isEmpty(adSlotInfo.appName)) {
                sessionId = adSlotInfo.appName;
            }

            AdReportUtil.reportMaterialResult(
                    "1",
                    adSlotInfo.slotName,
                    String.valueOf(adSlotInfo.width),
                    String.valueOf(adSlotInfo.height),
                    adSlotInfo.extraInfo,
                    adSlotInfo.appName,
                    params.getPositionId(),
                    params.getExtraParamsJSON(),
                    requestId,
                    adSlotInfo.token,
                    -999,
                    -999,
                    true);
        }
    };

    public MultiSourceInsertAd(Context context, InsertAdParams params, IAdListener listener) {
        super(context, params.getPositionId(), params);

        setRequestId(requestId);

        this.listener = listener;
        this.params = params;
        // Built before the configs are read, so it exists even when the configs are missing and
        // the load fails.
        this.baseAd = new UnifiedAdBase(requestId, positionId);
        this.configMap = AdConfigUtil.getAdSourceConfigs(params.getPositionId());
        this.adsBySource = new HashMap<>();
    }

    private void notifyAdReady() {
        if (listener != null) {
            listener.onAdReady();
        }
    }

    public AppInfo getAppInfo() {
        return currentAd == null ? null : currentAd.getAppInfo();
    }

    public void loadAd() {
        // Cleared synchronously, before the task is queued, so a failure from this new load can be
        // reported even if the previous load already reported one.
        failureReported = false;

        TaskExecutor.execute(new SafeRunnable() {
            @Override
            public void safelyRun() {
                // The previous selection is released and the map emptied before a new request, so
                // sub-ads from an older load can't be selected again.
                if (currentAd != null) {
                    currentAd.release();
                    currentAd = null;
                }
                adsBySource.clear();
                sessionId = null;

                // Without any source config there is nothing to request, and the listener gets
                // 40212 once.
                if (configMap == null || configMap.isEmpty()) {
                    notifyAdFailed(40212, "广告配置未获取，请杀掉进程重新进应用尝试");
                    return;
                }

                AdSourceConfig vivoConfig = configMap.get(AdConstants.AdType.VIVO);
                // The VIVO source is required: without its config or a non-empty posId, no request
                // is made, even if other sources are configured.
                if (vivoConfig == null || TextUtils.isEmpty(vivoConfig.posId)) {
                    notifyAdFailed(40212, "广告配置未获取，请杀掉进程重新进应用尝试");
                    return;
                }

                // posIdJson maps each requested source type, as a string, to its posId.
                // sourceBuilder lists the types separated by commas. With GDT also allowed, it
                // becomes the VIVO constant, a comma, then the GDT constant.
                JSONObject posIdJson = new JSONObject();
                StringBuilder sourceBuilder = new StringBuilder();
                sourceBuilder.append(AdConstants.AdType.VIVO);
                JsonUtils.putSafely(
                        posIdJson,
                        String.valueOf(AdConstants.AdType.VIVO),
                        vivoConfig.posId);

                HashMap tokenMap = new HashMap<>();
                AdSourceConfig gdtConfig = configMap.get(AdConstants.AdType.GDT);
                // These are the same conditions createAdForType checks before building a GDT
                // sub-ad. A GDT source is requested only when a returned GDT item could actually
                // become a sub-ad.
                if (AdModeUtils.isAllowedForStyleA(params.getAdSource())
                        && gdtConfig != null
                        && context != null
                        && context instanceof Activity
                        && SdkAvailability.hasInterstitialSdk()) {
                    sourceBuilder.append(",").append(AdConstants.AdType.GDT);
                    JsonUtils.putSafely(
                            posIdJson,
                            String.valueOf(AdConstants.AdType.GDT),
                            gdtConfig.posId);
                    // The GDT SDK's tokens are merged into the map sent with the request. Without
                    // GDT the map stays empty.
                    Map gdtTokenMap = GdtSdkHelper.getAdTokens(gdtConfig.posId);
                    tokenMap.putAll(gdtTokenMap);
                }

                // The callback is set before the arbiter is scheduled, so a timeout or selection
                // can always reach sourceCallback.
                baseAd.setCallback(sourceCallback);
                // The arbiter runs after the timeout configured for key 4, limiting how long the
                // sources have to respond.
                TaskExecutor.schedule(baseAd,
                        AdConfigUtil.getTimeoutMillis(4).longValue());

                requestAds(1, tokenMap);

                AdReportUtil.reportAdRequest(
                        "1",
                        sourceBuilder.toString(),
                        params.getPositionId(),
                        params.getExtraParamsJSON(),
                        params.getScene(),
                        requestId,
                        -1,
                        posIdJson.toString(),
                        -999,
                        true);
            }
        });
    }

    private void reportSourceError(Integer adSourceType) {
        HashMap<Integer, String> errorMessages = AdConfigUtil.getAdSourceNames();
        if (errorMessages != null) {
            ToastHelper.showToast(errorMessages.get(adSourceType));
        }
    }

    /**
     * Builds a sub-ad whose params use that source's own posId together with the caller's params.
     * It returns null for TOUTIAO, for unknown types, and when the config or runtime conditions
     * are missing; onAdLoaded skips those items.
     */
    private SdkInsertAdBase createAdForType(int adSourceType) {
        if (adSourceType == AdConstants.AdType.VIVO) {
            AdSourceConfig adSourceConfig = configMap.get(AdConstants.AdType.VIVO);
            if (adSourceConfig != null) {
                InsertAdParams insertAdParams =
                        new InsertAdParams.Builder(adSourceConfig.posId).setAdParams(params).build();
                return new SingleSourceInsertAd(context, insertAdParams, listener);
            }
        } else if (adSourceType == AdConstants.AdType.TOUTIAO) {
            // NOP
        } else if (adSourceType == AdConstants.AdType.GDT) {
            AdSourceConfig adSourceConfig = configMap.get(AdConstants.AdType.GDT);
            // These checks are repeated here because configuration and context decide whether a
            // GDT wrapper can be built when the item arrives.
            if (adSourceConfig != null
                    && AdModeUtils.isAllowedForStyleA(params.getAdSource())
                    && context != null
                    && context instanceof Activity
                    && SdkAvailability.hasInterstitialSdk()) {
                InsertAdParams insertAdParams =
                        new InsertAdParams.Builder(adSourceConfig.posId).setAdParams(params).build();
                return new GdtInterstitialAdWrap(context, insertAdParams, listener);
            }
        }
        return null;
    }

    @Override
    public void destroy() {
        super.destroy();

        // The chosen sub-ad is released here, or every sub-ad if none was chosen yet. After a
        // selection or an error the others were already released.
        if (currentAd != null) {
            currentAd.release();
        } else {
            AdUtils2.releaseExcept(null, adsBySource);
            adsBySource.clear();
        }
    }

    @Override
    public void onStatusChanged(int status) {
        if (currentAd != null) {
            currentAd.onStatusChanged(status);
        }
    }

    @Override
    public int getStatus() {
        return currentAd == null ? -3 : currentAd.getStatus();
    }

    @Override
    public String getAppPackageName() {
        return currentAd == null ? "" : currentAd.getAppPackageName();
    }

    public void pauseAd() {
        if (currentAd != null) {
            currentAd.close();
        }
    }

    @Override
    protected String getReportType() {
        return "1";
    }

    @Override
    protected int getAdType() {
        return 4;
    }

    public int getSourceType() {
        return currentAd == null ? -1 : currentAd.getSortIndex();
    }

    private void notifyAdFailed(final int errorCode, final String errorMsg) {
        // The failure is posted to TaskExecutor. failureReported is checked and set inside the
        // posted task, so two errors in a row, for example an empty response followed by a
        // timeout, give one callback.
        TaskExecutor.post(new SafeRunnable() {
            @Override
            public void safelyRun() {
                VivoAdError error = new VivoAdError(errorMsg, errorCode);
                // The error carries this load's requestId, which ties the failure to the request
                // that was reported.
                error.setRequestId(requestId);
                if (listener != null && !failureReported) {
                    failureReported = true;
                    listener.onAdFailed(error);
                }
            }
        });
    }

    public void attachActivity(Activity activity) {
        if (currentAd != null) {
            currentAd.show(activity);
        }
    }

    @Override
    protected void onAdLoaded(List<AdItem2> adItemList) {
        // Only the first item is checked for null here; later null items would fail in the loop.
        if (adItemList == null
                || adItemList.isEmpty()
                || adItemList.get(0) == null) {
            onAdLoadFailed(new AdError(40218, "没有广告，建议过一会儿重试", null, null));
            return;
        }

        // 创建子广告对象
        for (int i = 0; i < adItemList.size(); i++) {
            AdItem2 adItem = adItemList.get(i);
            // Takes the session id from the first item that has one and never overwrites it with
            // later items.
            if (sessionId == null) {
                sessionId = adItem.getSessionId();
            }

            int adSourceType = adItem.getAdSourceType();
            SdkInsertAdBase insertAdBase = createAdForType(adSourceType);
            if (insertAdBase != null) {
                // The type is registered with the arbiter and the arbiter becomes the sub-ad's
                // listener before the item is handed over, so the arbiter can see every result it
                // has to choose between.
                baseAd.addAdSource(adSourceType);
                adsBySource.put(adSourceType, insertAdBase);

                insertAdBase.setListener(baseAd);
                insertAdBase.setPositionId(params.getPositionId());
                insertAdBase.setRequestId(requestId);
                insertAdBase.setSessionId(sessionId);
                // The sub-ad gets the item that was already fetched instead of making its own
                // request.
                insertAdBase.onAdReceived(adItem);
            }
        }

        // Covers responses whose items all map to no sub-ad, for example only TOUTIAO items. These
        // fail the same way as an empty list.
        if (adsBySource.size() == 0) {
            onAdLoadFailed(new AdError(40218, "没有广告，建议过一会儿重试", null, null));
            return;
        }

        // Only the first item is reported, with the same report type "1" that getReportType
        // returns.
        AdReportUtil.reportAdItem(adItemList.get(0), params, 1, -1);
    }

    @Override
    protected void onAdLoadFailed(AdError adError) {
        // A null error falls back to code 40215 with a generic message, so the listener always
        // gets a code and a message.
        notifyAdFailed(
                adError != null ? adError.getErrorCode() : 40215,
                adError != null ? adError.getErrorMsg() : "未知情况下导致的错误，请联系广告SDK对接人员处理");

        reportAdLoadFailed(adError, 1, true);
    }

    @Override
    public void onSizeChanged(int width, int height) {
        if (currentAd != null) {
            currentAd.onSizeChanged(width, height);
        }
    }

    public void setDownloadListener(AppDownloadListener listener) {
        if (currentAd != null) {
            currentAd.setDownloadListener(listener);
        }
    }
}
