package com.vivo.mobilead.banner;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.vivo.ad.mobilead.AdConstants;
import com.vivo.ad.mobilead.TaskExecutor;
import com.vivo.ad.model.AdSourceConfig;
import com.vivo.mobilead.appstatus.AppDownloadListener;
import com.vivo.mobilead.appstatus.AppInfo;
import com.vivo.mobilead.listener.IAdListener;
import com.vivo.mobilead.model.AdSlotInfo;
import com.vivo.mobilead.model.VivoAdError;
import com.vivo.mobilead.unified.ActionUnLock;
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

/**
 * Banner ad that loads every eligible source (the SDK's own and GDT) in parallel and lets
 * AdBidSelector pick one, as ParallelInsertAd does for the interstitial. The pick is shown, which
 * tells the listener it is ready; after the pick every call goes to it, before it the calls do
 * nothing or return defaults.
 */
public class BannerAdSelector extends AbstractBannerAd implements AdBidSelector.SelectionListener {

    /**
     * The banner's ad type, which keys its load timeout.
     */
    private static final int AD_TYPE = 3;

    private final BannerAdParams params;
    private final HashMap<Integer, AbstractBannerAd> adsByType = new HashMap<>(2);
    private AdBidSelector<AbstractBannerAd> adGroup;
    private AbstractBannerAd currentAd;
    private AppDownloadListener downloadListener;
    /**
     * A refresh interval set before the sources exist; each source gets it when it is built.
     */
    private int refreshInterval = -1;

    public BannerAdSelector(Context context, BannerAdParams params, IAdListener listener) {
        super(context, params.getPositionId(), listener);
        this.params = params;
    }

    @Override
    protected void loadAd() {
        HashMap<Integer, AdSourceConfig> configs = AdConfigUtil.getAdSourceConfigs(params.getPositionId());
        // Drops sources left over from a previous load.
        adsByType.clear();
        if (configs == null || configs.isEmpty()) {
            onError(40212, "广告配置未获取，请杀掉进程重新进应用尝试");
            return;
        }
        StringBuilder reportSource = new StringBuilder();
        JSONObject extrasJson = new JSONObject();
        AdSourceConfig vivoConfig = configs.get(AdConstants.AdType.VIVO);
        if (vivoConfig != null) {
            BannerAdParams sourceParams = new BannerAdParams.Builder(vivoConfig.posId).setAdParams(params).build();
            addSource(AdConstants.AdType.VIVO, new VivoBannerAdWrap(context, sourceParams, adListener), reportSource,
                    extrasJson, sourceParams.getPositionId());
        }
        // GDT needs style A, an Activity context and its banner SDK.
        AdSourceConfig gdtConfig = configs.get(AdConstants.AdType.GDT);
        if (gdtConfig != null && AdModeUtils.isAllowedForStyleA(params.getAdSource())
                && context instanceof Activity && SdkAvailability.hasBannerSdk()) {
            BannerAdParams sourceParams = new BannerAdParams.Builder(gdtConfig.posId).setAdParams(params).build();
            addSource(AdConstants.AdType.GDT, new GdtBannerAd(context, sourceParams, adListener), reportSource,
                    extrasJson, sourceParams.getPositionId());
        }
        if (adsByType.isEmpty()) {
            onError(40212, "广告配置未获取，请杀掉进程重新进应用尝试");
            return;
        }

        adGroup = new AdBidSelector<>(configs, adCodes, requestId, params.getPositionId());
        // The callback is set before scheduling so that a timeout still reaches onSelected or
        // onError.
        adGroup.setCallback(this);
        TaskExecutor.schedule(adGroup, AdConfigUtil.getTimeoutMillis(AD_TYPE).longValue());
        for (Map.Entry<Integer, AbstractBannerAd> entry : adsByType.entrySet()) {
            AbstractBannerAd source = entry.getValue();
            source.setListener(adGroup);
            source.setPositionId(params.getPositionId());
            source.setRequestId(requestId);
            source.setUnlockAction(unlockAction);
            source.loadAd();
        }
        AdReportUtil.reportAdRequest("2", reportSource.substring(0, reportSource.length() - 1),
                params.getPositionId(), params.getExtraParamsJSON(), params.getScene(), requestId,
                extrasJson.toString());
    }

    private void addSource(int type, AbstractBannerAd source, StringBuilder reportSource, JSONObject extrasJson,
                           String sourcePositionId) {
        source.setSessionId(sessionId);
        if (refreshInterval >= 0) {
            source.setRefreshInterval(refreshInterval);
        }
        adCodes.add(type);
        adsByType.put(type, source);
        reportSource.append(type).append(",");
        JsonUtils.putSafely(extrasJson, String.valueOf(type), sourcePositionId);
    }

    @Override
    public void onError(int code, String message) {
        notifyAdFailed(new VivoAdError(message, code));
        AdUtils2.releaseExcept(null, adsByType);
    }

    @Override
    public void onSelected(Integer adType) {
        HashMap<Integer, String> errorMessages = this.errorMessages;
        if (errorMessages != null) {
            ToastHelper.showToast(errorMessages.get(adType));
        }
        currentAd = adsByType.get(adType.intValue());
        if (currentAd == null) {
            onError(40212, "广告配置未获取，请杀掉进程重新进应用尝试");
            return;
        }
        currentAd.setSessionId(sessionId);
        if (downloadListener != null) {
            currentAd.setDownloadListener(downloadListener);
        }
        // Showing the pick tells the listener that the banner is ready.
        currentAd.showAd();
        AdUtils2.releaseExcept(adType, adsByType);
    }

    @Override
    public void onSuccess(AdSlotInfo slotInfo) {
        // An empty appName keeps the earlier session id.
        if (!TextUtils.isEmpty(slotInfo.appName)) {
            sessionId = slotInfo.appName;
        }
        AdReportUtil.reportMaterialResult("2", slotInfo.slotName, String.valueOf(slotInfo.width),
                String.valueOf(slotInfo.height), slotInfo.extraInfo, slotInfo.appName, params.getPositionId(),
                params.getExtraParamsJSON(), requestId, slotInfo.token);
    }

    @Override
    public View getAdView() {
        return currentAd == null ? null : currentAd.getAdView();
    }

    @Override
    public void setRefreshInterval(int refreshInterval) {
        this.refreshInterval = refreshInterval;
        if (currentAd != null) {
            currentAd.setRefreshInterval(refreshInterval);
        }
        for (AbstractBannerAd source : adsByType.values()) {
            source.setRefreshInterval(refreshInterval);
        }
    }

    @Override
    public void setDownloadListener(AppDownloadListener downloadListener) {
        this.downloadListener = downloadListener;
        if (currentAd != null) {
            currentAd.setDownloadListener(downloadListener);
        }
    }

    @Override
    public void setUnlockAction(ActionUnLock action) {
        super.setUnlockAction(action);
        if (currentAd != null) {
            currentAd.setUnlockAction(action);
        }
    }

    @Override
    public AppInfo getAppInfo() {
        return currentAd == null ? null : currentAd.getAppInfo();
    }

    @Override
    public int getSortIndex() {
        return currentAd == null ? -1 : currentAd.getSortIndex();
    }

    @Override
    public void release() {
        super.release();
        AdUtils2.releaseExcept(null, adsByType);
        if (currentAd != null) {
            currentAd.release();
            currentAd = null;
        }
    }
}
