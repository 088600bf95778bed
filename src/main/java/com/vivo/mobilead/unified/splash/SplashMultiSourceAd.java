/*
 * Loads a splash ad by creating a child splash ad per configured source, which in this code is
 * only the SPLASH type, and then picking one child to show. loadAd reads the request data for the
 * token and orientation, builds the child's parameters and records its position id. It then gives
 * every child one shared AdBidSelector, posts that selector with the slot's timeout, and starts
 * each child's load. The selector calls back onSelected, which shows the chosen child and releases
 * the rest. If no child is created, or the chosen type has no child, onError tells the listener
 * and releases the children.
 */
package com.vivo.mobilead.unified.splash;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.ad.mobilead.AdConstants;
import com.vivo.ad.mobilead.TaskExecutor;
import com.vivo.ad.model.AdSourceConfig;
import com.vivo.mobilead.appstatus.AppInfo;
import com.vivo.mobilead.manager.AdManagerHolder;
import com.vivo.mobilead.model.AdRequestData;
import com.vivo.mobilead.model.AdSlotInfo;
import com.vivo.mobilead.model.VivoAdError;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.util.AdBidSelector;
import com.vivo.mobilead.util.AdConfigUtil;
import com.vivo.mobilead.util.AdReportUtil;
import com.vivo.mobilead.util.AdUtils2;
import com.vivo.mobilead.util.ToastHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashMultiSourceAd extends AbstractSplashAd
        implements AdBidSelector.SelectionListener {

    /**
     * Maps each source type, as a string, to its child's position id; it is sent as a JSON string
     * in the request report.
     */
    private JSONObject positionJson;
    private HashMap<Integer, AdSourceConfig> adInfoMap;
    /**
     * Stays empty unless the request data supplies an adId. It is used as the child's position id
     * and passed to every report.
     */
    private String token = "";
    /**
     * Defaults to 1 and is replaced by the request data's maxLoadCount when that data has an adId.
     */
    private int orientation = 1;
    /**
     * Holds the children keyed by source type. loadAd fills it, onSelected picks one from it, and
     * the release calls receive the whole map.
     */
    private HashMap<Integer, AbstractSplashAd> adSources;
    private AdBidSelector adLoadTask;
    /**
     * Stays null until onSelected finds a child, so the two getters return -1 and null before a
     * selection.
     */
    private AbstractSplashAd currentAd;

    public SplashMultiSourceAd(Context context, AdParams params, UnifiedVivoSplashListener listener) {
        super(context, params, listener);
        positionJson = new JSONObject();
        adSources = new HashMap<>(3);
    }

    @Override
    public void onError(int code, String msg) {
        if (adListener != null) {
            adListener.onAdFailed(new VivoAdError(msg, code));
        }
        // Passes null where onSelected passes the chosen type to keep.
        AdUtils2.releaseExceptUnified(null, adSources);
    }

    @Override
    public void loadAd() {
        StringBuilder usedSource = new StringBuilder();
        AdRequestData adInfo = AdManagerHolder.getInstance().getRequestData();
        // With no request data, or an empty adId, the default configs are used and the child is
        // always created, using whatever token the field already holds.
        if (adInfo == null || TextUtils.isEmpty(adInfo.adId)) {
            adInfoMap = AdConfigUtil.getDefaultSourceConfigs(token);
            AdParams vivoParam = buildAdParams(params, token, orientation);
            ReportingSplashAd vivo = new ReportingSplashAd(context, vivoParam, adListener);
            adSources.put(AdConstants.AdType.SPLASH, vivo);

            usedSource.append(AdConstants.AdType.SPLASH).append("");
            adIds.add(AdConstants.AdType.SPLASH);
            try {
                positionJson.put(String.valueOf(AdConstants.AdType.SPLASH), vivoParam.getPositionId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            token = adInfo.adId;
            // The orientation comes from maxLoadCount here, not from the caller's params.
            orientation = adInfo.maxLoadCount;
            adInfoMap = AdConfigUtil.getSourceConfigs(token);
            // A child is created only when the configs have a SPLASH entry; otherwise adSources
            // stays empty and the load ends with error 40212.
            if (!adInfoMap.isEmpty() && adInfoMap.get(AdConstants.AdType.SPLASH) != null) {
                AdParams vivoParam = buildAdParams(params, token, orientation);
                ReportingSplashAd vivo = new ReportingSplashAd(context, vivoParam, adListener);
                adSources.put(AdConstants.AdType.SPLASH, vivo);

                usedSource.append(AdConstants.AdType.SPLASH).append("");
                adIds.add(AdConstants.AdType.SPLASH);
                try {
                    positionJson.put(String.valueOf(AdConstants.AdType.SPLASH), vivoParam.getPositionId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (adSources.size() > 0) {
            // The selector is built before any child loads so that each child can be handed the
            // same instance.
            adLoadTask = new AdBidSelector<>(adInfoMap, adIds, adType, params.getPositionId());
            adLoadTask.setCallback(this);
            long timeout = AdConfigUtil.getTimeout(getSlotId());
            // The selector runs after the slot's timeout. By then the children have had that long
            // to load.
            TaskExecutor.postDelayed(adLoadTask, timeout);

            for (Map.Entry<Integer, AbstractSplashAd> entry : adSources.entrySet()) {
                AbstractSplashAd ad = entry.getValue();
                // These setters run before loadAd so that the child already holds the listener,
                // selector, type and token when it starts loading.
                ad.setAdEventListener(adEventListener);
                ad.setBidSelector(adLoadTask);
                ad.setAdType(adType);
                ad.setToken(token);
                ad.loadAd();
            }
            AdReportUtil.reportRequest(getContext(), usedSource.substring(0, usedSource.length() - 1), token, params.getExtraParamsJSON(), params.getScene(), adType, orientation, positionJson.toString());
        } else {
            // No source could be created, so the load fails with code 40212 and an empty message.
            onError(40212, "");
        }
    }

    @Override
    public int getAppDownloadState() {
        return currentAd == null ? -1 : currentAd.getAppDownloadState();
    }

    @Override
    public AppInfo getAppInfo() {
        return currentAd == null ? null : currentAd.getAppInfo();
    }

    @Override
    public void onSelected(Integer type) {
        if (errorMessages != null) {
            // The toast shows whatever message errorMessages holds for the selected type, if that
            // map exists.
            ToastHelper.showToast(errorMessages.get(type));
        }
        currentAd = adSources.get(type);
        if (currentAd != null) {
            currentAd.setAppName(appName);
            // The app name from onSuccess is passed on before showAd, so the shown child has it.
            currentAd.showAd();
            // The other children are released only after the chosen one has been told to show.
            AdUtils2.releaseExceptUnified(type, adSources);
        } else {
            onError(40212, "");
        }
    }

    @Override
    public void onSuccess(AdSlotInfo info) {
        if (!TextUtils.isEmpty(info.appName)) {
            // The app name is replaced only by a non-empty value, so an earlier name survives a
            // response that lacks one.
            appName = info.appName;
        }

        AdReportUtil.reportResponse(getContext(), info.slotName, String.valueOf(info.width), String.valueOf(info.height), info.extraInfo, info.appName, token, params.getExtraParamsJSON(),
                adType, orientation, info.token);
    }

    private AdParams buildAdParams(AdParams params, String posId, int orientation) {
        // The token is used as the position id of the child's params. With null params, only the
        // position id and orientation are set.
        AdParams.Builder builder = new AdParams.Builder(posId);
        builder.setOrientation(orientation);

        if (params != null) {
            builder.setBottomView(params.getBottomView());
            builder.setAppDesc(params.getAppDesc());
            builder.setAppTitle(params.getAppTitle());
            builder.setExtraParamsJSON(params.getExtraParamsJSON());
            builder.setScene(params.getScene());
        }
        return builder.build();
    }
}
