package com.vivo.mobilead.util;

import com.vivo.ad.mobilead.ReportData;
import android.content.Context;

import com.vivo.ad.model.AdItem2;
import com.vivo.ad.model.ShakeReportData;
import com.vivo.mobilead.BaseAdParams;
import com.vivo.mobilead.insert.InsertAdParams;
import com.vivo.mobilead.model.AdEventModel.ActionType;
import com.vivo.mobilead.model.AdEventModel.ClickType;
import com.vivo.mobilead.model.AdLayoutStyle;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.manager.RequestManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the SDK's event reports and hands them to RequestManager. The names the ad views call
 * stand for the reports of AdReporter and hand on to them.
 */
public class AdReportUtil extends AdReporter {
    // The report host AdReporter sends to; the code gives no other address.
    private static final String REPORT_URL = "https://adsdk.vendor.example";

    /**
     * The host of an ad request could not be resolved through HttpDNS.
     */
    public static void reportHttpDnsFailure(String slotId, String positionId, String token, String extra) {
        Map<String, String> params = new HashMap<>();
        params.put("slotId", slotId);
        params.put("positionId", positionId);
        params.put("token", token);
        params.put("extra", extra);
        ReportData reportData = new ReportData(ReportData.buildUrl(REPORT_URL, params), "vendor");
        reportData.setAdId(token);
        reportData.setMessage("httpdns");
        RequestManager.getInstance().enqueue(reportData);
    }

    /**
     * An ad's web page failed to load.
     */
    public static void reportWebViewError(AdItem2 adItem, String url, int errorType, int scene, int errorCode) {
        if (adItem == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("ptype", adItem.getPtype());
        params.put("id", adItem.getAdId());
        params.put("token", adItem.getToken());
        params.put("url", url);
        params.put("errorType", String.valueOf(errorType));
        params.put("scene", String.valueOf(scene));
        params.put("errorCode", String.valueOf(errorCode));
        ReportData reportData = new ReportData(ReportData.buildUrl(REPORT_URL, params), "vendor");
        reportData.setAdId(adItem.getAdId());
        reportData.setMessage("webview_error");
        RequestManager.getInstance().enqueue(reportData);
    }

    /** A material check of an ad failed: reason, ad type and material type. */
    public static void report(AdItem2 adItem, String positionId, int reason, int adType, int materialType) {
        Map<String, String> params = new HashMap<>();
        params.put("positionId", positionId);
        params.put("reason", String.valueOf(reason));
        params.put("adType", String.valueOf(adType));
        params.put("materialType", String.valueOf(materialType));
        send(adItem, "material_check", params);
    }

    /** A request slot was answered: ten values in the order of reportAdResponse. */
    public static void report(String ptype, String result, String winAdSdk, String actualWinAdSdk, String id, String token,
                              String positionId, String extraParams, String requestId, String exId) {
        reportAdResponse(ptype, result, winAdSdk, actualWinAdSdk, id, token, positionId, extraParams, requestId, exId);
    }

    public static void report(String ptype, String adSdk, String adId, String sessionId, int renderType, String content, String message) {
        reportAdRequest(ptype, adSdk, adId, sessionId, renderType, content, message);
    }

    public static void reportMaterialResult(String ptype, String result, String winAdSdk, String actualWinAdSdk, String id, String token,
                                            String positionId, String extraParams, String requestId, String exId) {
        reportAdResponse(ptype, result, winAdSdk, actualWinAdSdk, id, token, positionId, extraParams, requestId, exId);
    }

    /**
     * The ad closed after the given time on screen, for the given close type; see reportAdEvent.
     */
    public static void reportAdClose(AdItem2 item, BaseAdParams adParams, long stayTime, int closeType) {
        reportAdEvent(item, -1, -1, closeType, adParams == null ? "" : adParams.getExtraParamsJSON(), stayTime);
    }

    public static void reportAction(AdItem2 item, ActionType actionType, String reportTime) {
        reportAdEvent(item, actionType, reportTime);
    }

    public static void reportAdState(AdItem2 item, ActionType actionType, String reportTime) {
        reportAdEvent(item, actionType, reportTime);
    }

    public static void reportStatus(AdItem2 item, ActionType actionType, String reportTime) {
        reportAdEvent(item, actionType, reportTime);
    }

    public static void reportAction(AdItem2 item, ActionType actionType, int realDownX, int realDownY, int realUpX, int realUpY) {
        reportAdEvent(item, actionType, realDownX, realDownY, realUpX, realUpY);
    }

    public static void reportShowPosition(AdItem2 item, ActionType actionType, int left, int top, int right, int bottom) {
        reportAdEvent(item, actionType, left, top, right, bottom);
    }

    public static void reportAction(int width, int height, AdItem2 item, ActionType actionType, int downX, int downY, int upX, int upY,
                                    int realDownX, int realDownY, int realUpX, int realUpY, ClickType clickType, String reportTime) {
        reportAdEvent(width, height, item, actionType, downX, downY, upX, upY, realDownX, realDownY, realUpX, realUpY, clickType, reportTime);
    }

    public static void reportBoxItemEvent(int row, int col, AdItem2 item, ActionType actionType, int downX, int downY, int upX, int upY,
                                          int realDownX, int realDownY, int realUpX, int realUpY, ClickType clickType, String reportTime) {
        reportAdEvent(row, col, item, actionType, downX, downY, upX, upY, realDownX, realDownY, realUpX, realUpY, clickType, reportTime);
    }

    public static void reportBoxItemShow(int row, int col, AdItem2 item, ActionType actionType, int downX, int downY, int upX, int upY,
                                         int realDownX, int realDownY, int realUpX, int realUpY, ClickType clickType, String reportTime) {
        reportAdEvent(row, col, item, actionType, downX, downY, upX, upY, realDownX, realDownY, realUpX, realUpY, clickType, reportTime);
    }

    public static void reportAdClick(boolean dlConfig, AdItem2 adItem, int clickArea, int preturn, int iconStatus, int scene, String extraParams,
                                     int fstScene, int realX, int realY, int x, int y, String displayPage, boolean isCompliant, int materialStyle,
                                     Map<String, String> extraMap, int topCardIndex, AdLayoutStyle layoutStyle) {
        reportVideoClick(dlConfig, adItem, clickArea, preturn, iconStatus, scene, extraParams, fstScene, realX, realY, x, y, displayPage,
                isCompliant, materialStyle, extraMap, topCardIndex, layoutStyle);
    }

    public static void reportAdClose(AdItem2 adItem, int clickPosition, int broadcastTime, int closeType, String extraParams, long expoDur) {
        reportPlayEnd(adItem, clickPosition, broadcastTime, closeType, extraParams, expoDur);
    }

    public static void reportAdEvent(AdItem2 adItem, int clickPosition, int broadcastTime, int closeType, String extraParams, long expoDur) {
        reportPlayEnd(adItem, clickPosition, broadcastTime, closeType, extraParams, expoDur);
    }

    public static void reportCloseClick(AdItem2 adItem, int clickPosition, int broadcastTime, int closeType, String extraParams,
                                        String playStatus, int materialStyle, long expoDur) {
        reportPlayEnd(adItem, clickPosition, broadcastTime, closeType, extraParams, playStatus, materialStyle, expoDur);
    }

    public static void reportClose(AdItem2 adItem, int clickPosition, int broadcastTime, int closeType, String extraParams,
                                   String playStatus, int materialStyle, long expoDur) {
        reportPlayEnd(adItem, clickPosition, broadcastTime, closeType, extraParams, playStatus, materialStyle, expoDur);
    }

    public static void reportAdItem(AdItem2 adItem, InsertAdParams adParams, int reqType, int renderStyle) {
        reportAdLoaded(adItem, adParams, reqType, renderStyle);
    }

    public static void reportAdLayout(AdItem2 adItem, AdParams adParams, int leftTopX, int leftTopY, int rightBottomX, int rightBottomY,
                                      AdLayoutStyle layoutStyle) {
        reportExposure(adItem, adParams, leftTopX, leftTopY, rightBottomX, rightBottomY, layoutStyle);
    }

    public static void reportShow(AdItem2 adItem, BaseAdParams adParams, int leftTopX, int leftTopY, int rightBottomX, int rightBottomY,
                                  int uiVersion, AdLayoutStyle layoutStyle) {
        reportExposure(adItem, adParams, leftTopX, leftTopY, rightBottomX, rightBottomY, uiVersion, layoutStyle);
    }

    public static void reportShow(AdItem2 adItem, int iconStatus, String extraParams, int scene, int materialStyle, int topCardIndex) {
        reportExposure(adItem, iconStatus, extraParams, scene, materialStyle, topCardIndex);
    }

    public static void reportShowWithTiming(AdItem2 adItem, int iconStatus, String extraParams, int scene, int materialStyle,
                                            int reportingStyle, int topCardIndex) {
        reportExposure(adItem, iconStatus, extraParams, scene, materialStyle, reportingStyle, topCardIndex);
    }

    public static void reportAdsReceived(String positionId, List<AdItem2> adItems, BaseAdParams adParams, int extraInfo) {
        reportAdRequestList(positionId, adItems, adParams, extraInfo);
    }

    public static void reportAppStatus(String adId, String sessionId, String ptype, int renderType, String token, String id, int dspId,
                                       int downloadStatus) {
        reportDownloadStatus(adId, sessionId, ptype, renderType, token, id, dspId, downloadStatus);
    }

    public static void reportAppStatus(String adId, String sessionId, String ptype, int renderType, String token, String id, int dspId,
                                       int downloadStatus, boolean globalListener, boolean commonListener) {
        reportDownloadListener(adId, sessionId, ptype, renderType, token, id, dspId, downloadStatus, globalListener, commonListener);
    }

    public static void reportAppStatus(boolean globalListener, AdItem2 adItem) {
        reportListener(globalListener, adItem);
    }

    public static void reportDownloadListenerSet(boolean globalListener, AdItem2 adItem) {
        reportListener(globalListener, adItem);
    }

    public static void reportListenerState(boolean globalListener, AdItem2 adItem) {
        reportListener(globalListener, adItem);
    }

    public static void reportBidNotice(AdItem2 adItem, int bidResult, int winPrice, int lossReason, String biddingSessionId) {
        reportAuctionLoss(adItem, bidResult, winPrice, lossReason, biddingSessionId);
    }

    public static void reportBidNoticeEvent(AdItem2 adItem, int bidResult, int biddingPrice, int biddingAdnId, String biddingSessionId) {
        reportBidding(adItem, bidResult, biddingPrice, biddingAdnId, biddingSessionId);
    }

    public static void reportBiddingEvent(AdItem2 adItem, int bidResult, int biddingPrice, int biddingAdnId, String biddingSessionId) {
        reportBidding(adItem, bidResult, biddingPrice, biddingAdnId, biddingSessionId);
    }

    public static void reportBiddingStats(AdItem2 adItem, int bidResult, int winPrice, int lossReason, String biddingSessionId) {
        reportAuctionLoss(adItem, bidResult, winPrice, lossReason, biddingSessionId);
    }

    public static void reportBoxBannerClose(String adId, String ptype, int adType, String imageUrl, long duration) {
        reportPlayEnd(adId, ptype, adType, imageUrl, duration);
    }

    public static void reportBoxDuration(String adId, String ptype, int adType, String imageUrl, long duration) {
        reportPlayEnd(adId, ptype, adType, imageUrl, duration);
    }

    public static void reportBoxExposure(long exposeStartTime, String requestId, BaseAdParams adParams, String adMsg) {
        reportBatchExposure(exposeStartTime, requestId, adParams, adMsg);
    }

    public static void reportCallSystem(AdItem2 adItem, int plotIndex, int received, String reason, String channel) {
        reportOpenResult(adItem, plotIndex, received, reason, channel);
    }

    public static void reportClick(AdItem2 item, ActionType actionType, int downX, int downY, int upX, int upY, int realDownX, int realDownY,
                                   int realUpX, int realUpY, ShakeReportData eventDetail, ClickType clickType, String reportTime) {
        reportAdEvent(item, actionType, downX, downY, upX, upY, realDownX, realDownY, realUpX, realUpY, eventDetail, clickType, reportTime);
    }

    public static void reportClickAction(AdItem2 item, ActionType actionType, int downX, int downY, int upX, int upY, int realDownX,
                                         int realDownY, int realUpX, int realUpY, ShakeReportData eventDetail, ClickType clickType,
                                         String reportTime) {
        reportAdEvent(item, actionType, downX, downY, upX, upY, realDownX, realDownY, realUpX, realUpY, eventDetail, clickType, reportTime);
    }

    public static void reportClick(String ptype, String adSdk, String token, String positionId, String extraParams, int scene,
                                   String requestId, String exId, int contentProvider) {
        reportClickEvent(ptype, adSdk, token, positionId, extraParams, scene, requestId, exId, contentProvider);
    }

    public static void reportClick(boolean dlConfig, AdItem2 adItem, String extraParams, int clickArea, int preturn, int scene, int realX,
                                   int realY, int x, int y, AdLayoutStyle layoutStyle) {
        reportClickEvent(dlConfig, adItem, extraParams, clickArea, preturn, scene, realX, realY, x, y, layoutStyle);
    }

    public static void reportClick(boolean dlConfig, AdItem2 adItem, String extraParams, int clickArea, int preturn, int scene, int realX,
                                   int realY, int x, int y, boolean isParallel, boolean isCompliant, AdLayoutStyle layoutStyle) {
        reportClickEvent(dlConfig, adItem, extraParams, clickArea, preturn, scene, realX, realY, x, y, isParallel, isCompliant, layoutStyle);
    }

    public static void reportClick(boolean dlConfig, AdItem2 adItem, String extraParams, int clickArea, int preturn, int scene, int realX,
                                   int realY, int x, int y, boolean isParallel, int uiVersion, AdLayoutStyle layoutStyle) {
        reportClickEvent(dlConfig, adItem, extraParams, clickArea, preturn, scene, realX, realY, x, y, isParallel, uiVersion, layoutStyle);
    }

    public static void reportCountdownAction(AdItem2 adItem, AdParams adParams, long closeTime, int orientation) {
        reportClose(adItem, adParams, closeTime, orientation);
    }

    public static void reportEndPageStatus(AdItem2 adItem, String positionId, int assetId, int interactiveStyle, int deeplinkUrl) {
        reportInteractive(adItem, positionId, assetId, interactiveStyle, deeplinkUrl);
    }

    public static void reportInteractiveError(AdItem2 adItem, String positionId, int assetId, int interactiveStyle, int deeplinkUrl) {
        reportInteractive(adItem, positionId, assetId, interactiveStyle, deeplinkUrl);
    }

    /** A slide/shake over-event of an ad, with the sensor values. */
    public static void reportOverEvent(AdItem2 adItem, String extraParams, double sensorX, double sensorY, double sensorZ) {
        Map<String, String> params = new HashMap<>();
        params.put("extraParams", extraParams);
        params.put("sensorX", String.valueOf(sensorX));
        params.put("sensorY", String.valueOf(sensorY));
        params.put("sensorZ", String.valueOf(sensorZ));
        send(adItem, "over_event", params);
    }

    public static void reportEvent(AdItem2 adItem, String positionId, Map<String, String> params) {
        reportCustomEvent(adItem, positionId, params);
    }

    public static void reportFloatLayerExposure(AdItem2 adItem, String positionId, Map<String, String> params) {
        reportCustomEvent(adItem, positionId, params);
    }

    public static void reportFeedback(AdItem2 adItem, String feedbackId, String positionId) {
        Map<String, String> params = new HashMap<>();
        params.put("feedbackId", feedbackId);
        params.put("positionId", positionId);
        send(adItem, "feedback", params);
    }

    /** The result of opening an ad's link: 0 when it was opened. */
    public static void reportLinkUrl(AdItem2 adItem, int result, String reason) {
        reportOpen(adItem, "linkurl", result, reason);
    }

    /** The result of opening an ad's quick-app scheme: 0 when it was opened. */
    public static void reportRpkScheme(AdItem2 adItem, int result, String reason) {
        reportOpen(adItem, "rpk_scheme", result, reason);
    }

    public static void reportLoadFailure(AdItem2 adItem, int status, String extraParams) {
        reportOpen(adItem, "load_failure", status, extraParams);
    }

    public static void reportLoadState(AdItem2 adItem, int status, String scene) {
        reportOpen(adItem, "load_state", status, scene);
    }

    public static void reportPageShow(AdItem2 adItem, String displayPage) {
        reportDisplayPage(adItem, displayPage);
    }

    public static void reportPrivacyClick(AdItem2 adItem, String source) {
        Map<String, String> params = new HashMap<>();
        params.put("source", source);
        send(adItem, "privacy_click", params);
    }

    public static void reportStartPlay(AdItem2 adItem, String positionId) {
        reportVideoPlay(adItem, positionId);
    }

    public static void reportPlayStatus(AdItem2 adItem, int broadcastType, int status, String token) {
        reportBroadcast(adItem, broadcastType, status, token);
    }

    public static void reportRewardVerify(AdItem2 adItem, int rewardMode) {
        reportRewardMode(adItem, rewardMode);
    }

    public static void reportRewardViewShow(int clickReason, int assetId, AdItem2 adItem, String interactiveType, String ptype, String adSdk,
                                            int checkedList) {
        reportBonusView(clickReason, assetId, adItem, interactiveType, ptype, adSdk, checkedList);
    }

    public static void reportUnLockFailed(Context context, AdItem2 item, String message, boolean landingStyle) {
        reportUnlockFailure(context, item, message, landingStyle);
    }

    public static void reportUnlockClick(Context context, AdItem2 item, String message, boolean landingStyle) {
        reportUnlockFailure(context, item, message, landingStyle);
    }

    public static void reportUnlockFail(Context context, AdItem2 item, String message, boolean landingStyle) {
        reportUnlockFailure(context, item, message, landingStyle);
    }

    public static void reportUnlockFailed(Context context, AdItem2 item, String message, boolean landingStyle) {
        reportUnlockFailure(context, item, message, landingStyle);
    }

    public static void reportUnlockSkipped(Context context, AdItem2 item, String message, boolean landingStyle) {
        reportUnlockFailure(context, item, message, landingStyle);
    }

    public static void reportVideoEvent(AdItem2 item, ActionType actionType, int clickSource, String actionValue, String labelValue,
                                        String sceneValue, String sourceValue, ClickType clickType, String reportTime) {
        reportAdEvent(item, actionType, clickSource, actionValue, labelValue, sceneValue, sourceValue, clickType, reportTime);
    }

    public static void reportVideoProgress(AdItem2 item, ActionType actionType, int clickSource, String actionValue, String labelValue,
                                           String sceneValue, String sourceValue, ClickType clickType, String reportTime) {
        reportAdEvent(item, actionType, clickSource, actionValue, labelValue, sceneValue, sourceValue, clickType, reportTime);
    }

    public static void reportVideoStart(String ptype, String adSdk, String token, String sessionId, String extraParams, String adId) {
        reportVideoPlayAd(ptype, adSdk, token, sessionId, extraParams, adId);
    }

    /** The ad was closed by its close button. */
    public static void reportClose(AdItem2 adItem) {
        send(adItem, "close", new HashMap<String, String>());
    }

    public static void reportVideoPlay(AdItem2 item, ActionType actionType, int clickSource, String actionValue, String labelValue,
                                       String sceneValue, String sourceValue, ClickType clickType, String reportTime) {
        reportAdEvent(item, actionType, clickSource, actionValue, labelValue, sceneValue, sourceValue, clickType, reportTime);
    }

    /**
     * The ad was dismissed by a gesture (shake, slide): the gesture's values and the host's extra
     * params go with the report.
     */
    public static void reportDismiss(AdItem2 adItem, String extraParams, Map<String, String> gestureParams) {
        Map<String, String> params = gestureParams == null ? new HashMap<String, String>() : new HashMap<>(gestureParams);
        params.put("extraParams", extraParams);
        send(adItem, "dismiss", params);
    }

    private static void reportOpen(AdItem2 adItem, String message, int result, String reason) {
        Map<String, String> params = new HashMap<>();
        params.put("result", String.valueOf(result));
        params.put("reason", reason);
        send(adItem, message, params);
    }

    private static void send(AdItem2 adItem, String message, Map<String, String> extra) {
        if (adItem == null) {
            return;
        }
        Map<String, String> params = new HashMap<>(extra);
        params.put("ptype", adItem.getPtype());
        params.put("id", adItem.getAdId());
        params.put("token", adItem.getToken());
        ReportData reportData = new ReportData(ReportData.buildUrl(REPORT_URL, params), "vendor");
        reportData.setAdId(adItem.getAdId());
        reportData.setMessage(message);
        RequestManager.getInstance().enqueue(reportData);
    }

    /**
     * The request of a splash position over its sources.
     */
    public static void reportRequest(Context context, String sources, String positionId, String extraParams, int scene,
                                     String requestId, int orientation, String positionIds) {
        reportAdRequest("3", sources, positionId, requestId, scene, extraParams, orientation, positionIds);
    }

    /**
     * A request of a position to several sources, in any format: count -999 sends no count.
     */
    public static void reportRequest(String ptype, String sources, String positionId, String extraParams, int scene,
                                     String requestId, int orientation, String positionIds, int count, boolean isSDKADN) {
        reportAdRequest(ptype, sources, positionId, requestId, scene, extraParams, orientation, positionIds, count, isSDKADN);
    }

    /**
     * The outcome of choosing among a position's sources, in any format, with its counts.
     */
    public static void reportResponse(String ptype, String result, String winAdSdk, String actualWinAdSdk, String id, String token,
                                      String positionId, String extraParams, String requestId, String exId,
                                      int actualAdCount, int adCount, boolean isBidSdk) {
        reportAdResponse(ptype, result, winAdSdk, actualWinAdSdk, id, token, positionId, extraParams, requestId, exId,
                actualAdCount, adCount, isBidSdk);
    }

    public static void reportMaterialResult(String ptype, String result, String winAdSdk, String actualWinAdSdk, String id, String token,
                                            String positionId, String extraParams, String requestId, String exId,
                                            int actualAdCount, int adCount, boolean isBidSdk) {
        reportResponse(ptype, result, winAdSdk, actualWinAdSdk, id, token, positionId, extraParams, requestId, exId,
                actualAdCount, adCount, isBidSdk);
    }

    /**
     * The outcome of choosing among a splash position's sources.
     */
    public static void reportResponse(Context context, String result, String winAdSdk, String actualWinAdSdk, String id, String token,
                                      String positionId, String extraParams, String requestId, int orientation, String exId) {
        reportAdResponse("3", result, winAdSdk, actualWinAdSdk, id, token, positionId, extraParams, requestId, orientation, exId);
    }

    /**
     * The load of the SDK's own splash: status 1 loaded, 0 its material failed with the last error.
     */
    public static void reportLoadResult(AdItem2 adItem, AdParams adParams, int status, long loadCost, String lastError) {
        if (status == 1) {
            reportAdLoaded(adItem, adParams, 1);
        } else {
            reportLoadFailure(adItem, status, lastError);
        }
    }

    public static void reportError(AdParams adParams, com.vivo.ad.model.AdError error, String position, int requestSource, int reqType) {
        int ptype = 0;
        try {
            ptype = Integer.parseInt(position);
        } catch (NumberFormatException e) {
            // an unnumbered position reports as 0
        }
        reportAdRequestError(adParams, error, adParams == null ? null : adParams.getPositionId(), ptype, reqType);
    }

    /**
     * A loaded ad whose material is now asked for.
     */
    public static void reportLoadStart(AdItem2 adItem, AdParams adParams, int reqType, int materialType) {
        reportAdLoaded(adItem, adParams, reqType, materialType);
    }

    /**
     * How long the ad stayed on screen before it closed; see reportAdEvent.
     */
    public static void reportDuration(AdItem2 adItem, int clickPosition, int broadcastTime, int closeType, String extraParams, long stayTime) {
        reportAdEvent(adItem, clickPosition, broadcastTime, closeType, extraParams, stayTime);
    }

    /**
     * A loaded ad about to be shown, as reportLoadStart tells it.
     */
    public static void reportAdShow(AdItem2 adItem, AdParams adParams, int reqType, int materialType) {
        reportLoadStart(adItem, adParams, reqType, materialType);
    }

    /**
     * The answer to a request of the item's position (BannerAdImp, when an ad came).
     */
    public static void reportAdRequest(AdItem2 item, BaseAdParams adParams, int reqType, int renderStyle) {
        if (item == null) {
            return;
        }
        reportAdRequest(adParams, item.getPtype(), item.getAdId(), reqType, item.getRenderType(), renderStyle);
    }

    /**
     * The load of an item's material: status 1 loaded, 0 failed, timed from startTime.
     */
    public static void reportAdLoad(AdItem2 item, BaseAdParams adParams, int status, long startTime, String scene) {
        reportMaterialLoad(item, adParams, status, startTime, scene);
    }
}
