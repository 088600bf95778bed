/*
 * Loads up to three interstitial sources (VIVO, TOUTIAO, GDT) at once and shows whichever one an
 * AdBidSelector picks. load adds each source whose config and runtime conditions are met and
 * builds one AdBidSelector over their type codes. It then schedules the selector as the timeout
 * and starts each sub-ad's own load, with the selector as its listener. The selector reports back
 * through the SelectionListener methods. onSelected stores currentAd, signals ready and releases
 * the others, and onError reports the failure and releases all. Status, size, download and show
 * calls are then forwarded to currentAd.
 */
package com.vivo.mobilead.insert;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.vivo.ad.mobilead.AdConstants;
import com.vivo.ad.mobilead.TaskExecutor;
import com.vivo.ad.model.AdSourceConfig;
import com.vivo.mobilead.appstatus.AppDownloadListener;
import com.vivo.mobilead.appstatus.AppInfo;
import com.vivo.mobilead.listener.ClickInfo;
import com.vivo.mobilead.listener.IAdListener;
import com.vivo.mobilead.model.AdSlotInfo;
import com.vivo.mobilead.model.VivoAdError;
import com.vivo.mobilead.util.AdBidSelector;
import com.vivo.mobilead.util.AdConfigUtil;
import com.vivo.mobilead.util.AdModeUtils;
import com.vivo.mobilead.util.AdUtils2;
import com.vivo.mobilead.util.AdReportUtil;
import com.vivo.mobilead.util.JsonUtils;
import com.vivo.mobilead.util.SdkAvailability;
import com.vivo.mobilead.util.ToastHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ParallelInsertAd extends InsertAdBase implements AdBidSelector.SelectionListener {
    /**
     * Kept after each selector error, replacing the previous one.
     */
    private VivoAdError lastError;
    private AdBidSelector<InsertAdBase> adGroup;
    private JSONObject extrasJson = new JSONObject();
    private InsertAdParams params;
    private InsertAdBase currentAd;
    private HashMap<Integer, InsertAdBase> adsByType = new HashMap<>(2);
    /**
     * Listener for the VIVO sub-ad only; TOUTIAO and GDT use the inherited adListener. It passes
     * click, close and show through, ignores ready because readiness comes from the selector, and
     * passes on failures only when the code is 402136.
     */
    private IAdListener innerListener = new IAdListener() {
        @Override
        public void onAdClick(ClickInfo clickInfo) {
            notifyAdClick(clickInfo);
        }

        @Override
        public void onAdClosed() {
            notifyAdClosed();
        }

        @Override
        public void onAdFailed(VivoAdError error) {
            if (listener != null && error != null && error.getErrorCode() == 402136) {
                listener.onAdFailed(error);
            }
        }

        @Override
        public void onAdReady() {
        }

        @Override
        public void onAdShow() {
            notifyAdShow();
        }
    };

    public ParallelInsertAd(Context context, InsertAdParams insertAdParams, IAdListener listener) {
        super(context, insertAdParams.getPositionId(), listener);
        this.params = insertAdParams;
    }

    @Override
    public AppInfo getAppInfo() {
        return currentAd == null ? null : currentAd.getAppInfo();
    }


    @Override
    public int getStatus() {
        return currentAd == null ? -3 : currentAd.getStatus();
    }

    @Override
    public String getAppPackageName() {
        return currentAd == null ? "" : currentAd.getAppPackageName();
    }

    @Override
    protected void close() {
        if (currentAd != null) {
            currentAd.close();
        }
    }



    @Override
    protected void load() {
        HashMap<Integer, AdSourceConfig> configs = AdConfigUtil.getAdSourceConfigs(params.getPositionId());
        // Sub-ads from the previous load are dropped before the new ones are built.
        adsByType.clear();
        StringBuilder reportSource = new StringBuilder();
        // A missing config fails right away through onError, before any sub-ad or selector exists.
        if (configs == null || configs.isEmpty()) {
            onError(40212, "广告配置未获取，请杀掉进程重新进应用尝试");
            return;
        }

        // Here VIVO is optional; if it is missing, loading goes on with whatever other sources
        // qualify.
        if (configs.get(AdConstants.AdType.VIVO) != null) {
            AdSourceConfig config = configs.get(AdConstants.AdType.VIVO);
            InsertAdParams insertAdParams = new InsertAdParams.Builder(config.posId).setAdParams(params).build();
            InsertAdBase insert = new SingleSourceInsertAd(context, insertAdParams, innerListener);
            insert.setSessionId(sessionId);
            adCodes.add(AdConstants.AdType.VIVO);
            adsByType.put(AdConstants.AdType.VIVO, insert);
            // Each added type appends its code and a trailing comma. The report later drops the
            // last character, so VIVO plus GDT gives the two codes separated by a single comma.
            reportSource.append(AdConstants.AdType.VIVO).append(",");
            JsonUtils.putSafely(extrasJson, String.valueOf(AdConstants.AdType.VIVO),
                    insertAdParams.getPositionId());
        }
        // TOUTIAO needs style B, a portrait screen at load time and its SDK present. A landscape
        // screen leaves it out even when it is configured.
        if (AdModeUtils.isAllowedForStyleB(params.getAdSource())) {
            if (configs.get(AdConstants.AdType.TOUTIAO) != null) {
                if (context != null && context.getResources().getConfiguration().orientation
                        == Configuration.ORIENTATION_PORTRAIT && SdkAvailability.hasTTExpressAdSdk()) {
                    AdSourceConfig config = configs.get(AdConstants.AdType.TOUTIAO);
                    InsertAdParams insertAdParams = new InsertAdParams.Builder(config.posId).setAdParams(params).build();
                    InsertAdBase toutiao = new ToutiaoInterstitialAdWrap(context, insertAdParams, adListener);
                    toutiao.setSessionId(sessionId);
                    adCodes.add(AdConstants.AdType.TOUTIAO);
                    adsByType.put(AdConstants.AdType.TOUTIAO, toutiao);
                    reportSource.append(AdConstants.AdType.TOUTIAO).append(",");
                    JsonUtils.putSafely(extrasJson, String.valueOf(AdConstants.AdType.TOUTIAO),
                            insertAdParams.getPositionId());
                }
            }
        }
        // GDT needs style A, an Activity context and its SDK present.
        if (AdModeUtils.isAllowedForStyleA(params.getAdSource())) {
            if (configs.get(AdConstants.AdType.GDT) != null) {
                if (context != null && (context instanceof Activity)
                            && SdkAvailability.hasInterstitialSdk()) {
                    AdSourceConfig config = configs.get(AdConstants.AdType.GDT);
                    InsertAdParams insertAdParams = new InsertAdParams.Builder(config.posId).setAdParams(params).build();
                    InsertAdBase gdt = new GdtInterstitialAdWrap(context, insertAdParams, adListener);
                    gdt.setSessionId(sessionId);
                    adCodes.add(AdConstants.AdType.GDT);
                    adsByType.put(AdConstants.AdType.GDT, gdt);
                    reportSource.append(AdConstants.AdType.GDT).append(",");
                    JsonUtils.putSafely(extrasJson, String.valueOf(AdConstants.AdType.GDT),
                            insertAdParams.getPositionId());
                }
            }
        }

        // The selector is built only when at least one sub-ad exists, so the request report always
        // has at least one code to list.
        if (adsByType.size() > 0) {
            adGroup = new AdBidSelector<>(configs, adCodes, requestId, params.getPositionId());
            adGroup.setCallback(this);
            // The timeout is scheduled before any sub-ad starts loading, so slow sources are cut
            // off after the configured time for key 4.
            TaskExecutor.schedule(adGroup, AdConfigUtil.getTimeoutMillis(4).longValue());
            for (Map.Entry<Integer, InsertAdBase> entry : adsByType.entrySet()) {
                InsertAdBase insert = entry.getValue();
                if (insert != null) {
                    // The selector becomes each sub-ad's listener before its load starts, so no
                    // result can come in before the selector is attached.
                    insert.setListener(adGroup);
                    insert.setPositionId(params.getPositionId());
                    insert.setRequestId(requestId);
                    insert.setUnlockAction(unlockAction);
                    insert.load();
                }
            }

            AdReportUtil.reportAdRequest("1", reportSource.substring(0,
                            reportSource.length() - 1),
                    params.getPositionId(),
                    params.getExtraParamsJSON(),
                    params.getScene(),
                    requestId,
                    extrasJson.toString());
        } else {
            // Every source was configured but none met its runtime conditions, so this fails with
            // the same 40212 as a missing config.
            onError(40212, "广告配置未获取，请杀掉进程重新进应用尝试");
        }
    }

    @Override
    public int getSortIndex() {
        return currentAd == null ? -1 : currentAd.getSortIndex();
    }

    @Override
    protected void show(Activity activity) {
        if (currentAd != null) {
            currentAd.show(activity);
        }
    }

    @Override
    public void onError(int code, String message) {
        // The error goes to the listener, and then every sub-ad is released, including any that
        // might still be loading.
        lastError = new VivoAdError(message, code);
        notifyAdFailed(lastError);

        AdUtils2.releaseExcept(null, adsByType);
    }

    @Override
    public void onSelected(Integer adType) {
        // The toast shows the text that the inherited errorMessages map gives for the chosen type,
        // if that map is present.
        HashMap<Integer, String> errorMessages = this.errorMessages;
        if (errorMessages != null) {
            ToastHelper.showToast(errorMessages.get(adType));
        }

        // If the selector picks a type that has no sub-ad, it is treated as a config failure,
        // which also releases the rest.
        currentAd = adsByType.get(adType.intValue());
        if (currentAd == null) {
            onError(40212, "广告配置未获取，请杀掉进程重新进应用尝试");
            return;
        }

        // The session id may have been replaced by onSuccess since the sub-ad was built, so it is
        // applied again.
        currentAd.setSessionId(sessionId);
        notifyAdReady();

        // Every sub-ad except the winner is released, so later calls reach only currentAd.
        AdUtils2.releaseExcept(adType, adsByType);
    }

    @Override
    public void onSuccess(AdSlotInfo slotInfo) {
        // A non-empty appName becomes the session id that onSelected later copies onto the winner.
        if (!TextUtils.isEmpty(slotInfo.appName)) {
            sessionId = slotInfo.appName;
        }

        AdReportUtil.reportMaterialResult(
                "1",
                slotInfo.slotName,
                String.valueOf(slotInfo.width),
                String.valueOf(slotInfo.height),
                slotInfo.extraInfo,
                slotInfo.appName,
                params.getPositionId(),
                params.getExtraParamsJSON(),
                requestId,
                slotInfo.token);
    }

    @Override
    public void onStatusChanged(int status) {
        if (currentAd != null) {
            currentAd.onStatusChanged(status);
        }
    }

    @Override
    public void onSizeChanged(int width, int height) {
        if (currentAd != null) {
            currentAd.onSizeChanged(width, height);
        }
    }

    @Override
    public void setDownloadListener(AppDownloadListener downloadListener) {
        if (currentAd != null) {
            currentAd.setDownloadListener(downloadListener);
        }
    }
}
