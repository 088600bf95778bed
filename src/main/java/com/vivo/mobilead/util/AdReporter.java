/*
 * Builds and queues analytics reports for an ad's lifecycle: requests, responses, loads,
 * exposures, clicks, playback, downloads, installs, deep-link results and bidding outcomes. Most
 * methods fill a string map whose cfrom entry names the event, turn it into a ReportData with
 * ReportData.buildUrl, and hand it to RequestManager's queue, usually through the private send
 * overloads. Many wrap that work in a SafeRunnable on TaskExecutor; the rest build on the caller's
 * thread. reportAdEvent instead fills the ad's own monitor URL templates, after isSkippedAction
 * flags shows and clicks on the render info. Short overloads pass sentinels (-999, -1,
 * Integer.MAX_VALUE) that the full versions read as absent.
 */
package com.vivo.mobilead.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.vivo.ad.mobilead.AdConstants;
import com.vivo.ad.mobilead.HttpUtils;
import com.vivo.ad.mobilead.ReportData;
import com.vivo.ad.mobilead.ReportDispatcher;
import com.vivo.ad.mobilead.ReportInfoHolder;
import com.vivo.ad.mobilead.SafeRunnable;
import com.vivo.ad.mobilead.TaskExecutor;
import com.vivo.ad.model.AdConfig;
import com.vivo.ad.model.AdContent;
import com.vivo.ad.model.AdError;
import com.vivo.ad.model.AdItem2;
import com.vivo.ad.model.AdMaterial;
import com.vivo.ad.model.AdMaterial2;
import com.vivo.ad.model.ShakeReportData;
import com.vivo.ad.model.AdLinkInfo;
import com.vivo.ad.model.MaterialEntry;
import com.vivo.ad.model.StoreAwardConfig;
import com.vivo.ad.model.UrlStatus;
import com.vivo.ad.model.VideoInfo;
import com.vivo.ic.SystemUtils;
import com.vivo.mobilead.BaseAdParams;
import com.vivo.mobilead.GlobalConfig2;
import com.vivo.mobilead.manager.RequestManager;
import com.vivo.mobilead.model.AdEventModel;
import com.vivo.mobilead.model.AdLayoutStyle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no state besides TAG: each report is assembled in a fresh map inside the call, so
 * concurrent calls from different threads only meet in the queues behind RequestManager and
 * ReportDispatcher.
 */
public class AdReporter {
    /**
     * Log tag used by reportUnlockFailure when neither deep-link status can be reported.
     */
    public static final String TAG = "m0";

    public static void init() {

    }

    /**
     * Reports a web (H5) page action with cfrom 223 on the caller's thread; the page URL, action
     * path and adUrlProcLogic travel as query parameters, and nothing goes into the report's
     * content or channel.
     */
    public static void reportH5Action(final AdItem2 adItem, final String webUrl, final String actionPath, final String adUrlProcLogic) {
        if (adItem == null) return;
        Map<String, String> params = new HashMap<>();
        params.put("cfrom", "223");
        params.put("ptype", adItem.getPtype());
        params.put("token", adItem.getToken());
        params.put("id", adItem.getId());
        params.put("dspid", String.valueOf(adItem.getDspId()));

        AdMaterial adMaterial = adItem.getMaterial();
        VideoInfo videoInfo = adItem.getVideoInfo();
        // Video id wins over material ids; with neither object present the key is still sent with
        // an empty string. For example, an item with both video info and a material reports only
        // the video id.
        String materialIds = (videoInfo != null) ? videoInfo.getVideoId() : (adMaterial != null) ? adMaterial.getMaterialIds() : "";
        params.put("materialids", materialIds);
        params.put("ad_sdk", String.valueOf(AdConstants.AdType.SDK));
        params.put("webUrl", webUrl);
        params.put("actionPath", actionPath);
        params.put("adUrlProcLogic", adUrlProcLogic);
        // send takes the ptype entry from params as the report message, so the item's ptype ends
        // up both in the query and in the message.
        send(adItem.getAdId(), adItem.getSessionId(), null, null, params);
    }

    /**
     * Queues a failure report (cfrom 425) off the caller's thread; a null item or an empty reason
     * returns before anything is scheduled, so empty reasons never reach the queue. The url
     * argument becomes the report's content.
     */
    public static void reportFailureAsync(final AdItem2 adItem, final String reason, final String url) {
        if (adItem == null || TextUtils.isEmpty(reason)) {
            return;
        }
        TaskExecutor.execute(new SafeRunnable() {
            @Override
            public void safelyRun() {
                Map<String, String> params = new HashMap<>();
                params.put("cfrom", "425");
                params.put("ptype", adItem.getPtype());
                params.put("token", adItem.getToken());
                params.put("id", adItem.getId());
                params.put("dspid", String.valueOf(adItem.getDspId()));
                params.put("reason", reason);
                // renderType falls back to -1 when the item has no render info, the same sentinel
                // most reports here use, so the query always has the key.
                params.put("renderType", String.valueOf(adItem.getRenderInfo() == null ? -1 : adItem.getRenderInfo().getRenderType()));
                VideoInfo videoInfo = adItem.getVideoInfo();
                // The video id is used whenever video info exists; otherwise material ids, or an
                // empty string when there is no material either.
                if (videoInfo != null) {
                    params.put("materialids", adItem.getVideoInfo() != null ? adItem.getVideoInfo().getVideoId() : "");
                } else {
                    params.put("materialids", adItem.getMaterial() != null ? adItem.getMaterial().getMaterialIds() : "");
                }
                // url goes into the report content rather than the query.
                send(adItem.getAdId(), adItem.getSessionId(), url, null, params);
            }
        });
    }

    /**
     * Delegates to reportStatusWithReason with an empty reason, which that method drops, so the
     * report has no reason key; url lands in the content slot that reportStatusWithReason names
     * advertiserId.
     */
    public static void reportStatus(final AdItem2 adItem, int status, String url) {
        if (adItem == null) return;
        reportStatusWithReason(adItem, status, "", url);
    }

    /**
     * Queues a video-play report (cfrom 217) on the videoplay path; ptype is fixed to 9 in both
     * the query and the message regardless of the item's own ptype, and url becomes the content.
     */
    public static void reportVideoPlay(final AdItem2 adItem, final String url) {
        if (adItem == null) {
            return;
        }
        TaskExecutor.execute(new SafeRunnable() {
            @Override
            public void safelyRun() {
                Map<String, String> params = new HashMap<>(8);
                params.put("cfrom", "217");
                params.put("ptype", "9");
                params.put("id", adItem.getId());
                params.put("token", adItem.getToken());
                VideoInfo videoInfo = adItem.getVideoInfo();
                // materialids is left out entirely when there is no video info; material ids are
                // not used as a fallback here.
                if (videoInfo != null) {
                    params.put("materialids", videoInfo.getVideoId());
                }
                params.put("dspid", String.valueOf(adItem.getDspId()));
                params.put("ad_sdk", String.valueOf(AdConstants.AdType.SDK));
                params.put("renderType", String.valueOf(adItem.getRenderInfo() == null ? -1 : adItem.getRenderInfo().getRenderType()));
                // Uses the videoplay path instead of the base path that the five-argument send
                // uses, so it builds its own ReportData and goes through the single-argument send.
                ReportData reportData = new ReportData(ReportData.buildUrl("https://adsdk.vendor.example/videoplay", params), "vendor");
                reportData.setAdId(adItem.getAdId());
                reportData.setContent(url);
                reportData.setMessage("9");
                reportData.setSessionId(adItem.getSessionId());
                send(reportData);
            }
        });
    }

    /**
     * Reports a material render (cfrom 418) on the caller's thread and, unlike the send-based
     * reports, gives the ReportData to ReportDispatcher as well as to RequestManager.
     */
    public static void reportMaterialRender(final AdItem2 adItem, final String url) {
        if (adItem == null) return;
        Map<String, String> params = new HashMap<String, String>();
        params.put("cfrom", "418");
        params.put("ptype", adItem.getPtype());
        params.put("token", adItem.getToken());
        params.put("id", adItem.getId());
        params.put("dspid", String.valueOf(adItem.getDspId()));
        if (adItem.getVideoInfo() != null) {
            params.put("materialids", adItem.getVideoInfo().getVideoId());
        } else if (adItem.getMaterial() != null) {
            params.put("materialids", adItem.getMaterial().getMaterialIds());
        }
        // The render info is dereferenced without a check, so the item must have one; a null
        // render info throws NullPointerException on the caller's thread.
        params.put("renderType", String.valueOf(adItem.getRenderInfo().getRenderType()));
        ReportData data = new ReportData(ReportData.buildUrl("https://adsdk.vendor.example", params), "vendor");
        data.setAdId(adItem.getAdId());
        data.setContent(url);
        data.setMessage(adItem.getPtype());
        data.setSessionId(adItem.getSessionId());
        // Submits the same ReportData object to ReportDispatcher and then queues it on
        // RequestManager, so both paths receive this one instance.
        ReportDispatcher.getInstance().submit(data);
        RequestManager.getInstance().enqueue(data);
    }

    /**
     * Reports a package event (cfrom 304) without an ad item: tag fills the ad id, message fills
     * the session id and ptype doubles as the report message.
     */
    public static void reportPackageEvent(String ptype, String pkg, String tag, String message){
        Map<String, String> params = new HashMap<String, String>();
        params.put("cfrom", "304");
        params.put("ptype", ptype);
        params.put("pkg",pkg);
        ReportData reportData = new ReportData(ReportData.buildUrl("https://adsdk.vendor.example", params), "vendor");
        reportData.setAdId(tag);
        reportData.setSessionId(message);
        reportData.setMessage(ptype);
        // The only report in this class given setEnabled(false) before it is queued.
        reportData.setEnabled(false);
        send(reportData);
    }
    /**
     * Reports a status code (cfrom 412) synchronously; the url argument is sent in the query under
     * reason, not as content, and content stays null.
     */
    public static void reportStatusCode(AdItem2 adItem, int status, String url) {
        if (adItem == null) return;
        Map<String, String> params = new HashMap<String, String>();
        params.put("cfrom", "412");
        params.put("ptype", adItem.getPtype());
        params.put("token", adItem.getToken());
        params.put("id", adItem.getId());
        params.put("dspid", String.valueOf(adItem.getDspId()));
        if (adItem.getVideoInfo() != null) {
            params.put("materialids", adItem.getVideoInfo().getVideoId());
        } else if (adItem.getMaterial() != null) {
            params.put("materialids", adItem.getMaterial().getMaterialIds());
        }
        params.put("reason", url);
        params.put("status", String.valueOf(status));
        send(adItem.getAdId(), adItem.getSessionId(), null, null, params);
    }

    /**
     * Queues a request report (cfrom 213) from BaseAdParams; null params or a missing app context
     * return before anything is scheduled, so the task only deals with non-null params.
     */
    public static void reportAdRequest(final BaseAdParams baseAdParams, final String ptype, final String adId, final int reqType, final int renderType, final int renderStyle) {
        if (baseAdParams == null || AppContextHolder.getAppContext() == null) {
            return;
        }
        TaskExecutor.execute(new SafeRunnable() {
            @Override
            public void safelyRun() {
                if (!NetworkUtil.isConnected(AppContextHolder.getAppContext())) {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("cfrom", "213");
                    params.put("a_mbFloor", String.valueOf(baseAdParams.getFloorPrice()));
                    params.put("ptype", ptype);
                    params.put("reqType", String.valueOf(reqType));
                    params.put("renderType", String.valueOf(renderType));
                    // renderStyle -1 means none and leaves the key out; every other value,
                    // including 0, is sent.
                    if (renderStyle != -1) {
                        params.put("renderStyle", String.valueOf(renderStyle));
                    }
                    params.put("fst_scene", String.valueOf(baseAdParams.getScene()));
                    // Called on ptype, so ptype must be non-null; only ptype "3" carries the
                    // orientation from the params.
                    if (ptype.equals("3")) {
                        params.put("orientation", String.valueOf(baseAdParams.getOrientation()));
                    }
                    params.put("permission", String.valueOf(SdkConfig.getInstance().isPermissionGranted()));
                    // timeInterval is the current time in milliseconds minus the number
                    // AdUtils2.parseLeadingLong returns for adId; the same pattern appears in most
                    // reports below with different source strings.
                    params.put("timeInterval", String.valueOf(System.currentTimeMillis() - AdUtils2.parseLeadingLong(adId)));
                    ReportData reportData = new ReportData(ReportData.buildUrl("https://adsdk.vendor.example", params), "vendor");
                    reportData.setAdId(adId);
                    // The session id carries the position id, and the content carries the params'
                    // extra JSON.
                    reportData.setSessionId(baseAdParams.getPositionId());
                    reportData.setMessage(ptype);
                    reportData.setContent(baseAdParams.getExtraParamsJSON());
                    send(reportData);
                }
            }
        });
    }

    /**
     * Shortest request overload: orientation -1, which the full version drops because it is not
     * positive, then count and bidding-flag defaults further down the chain.
     */
    public static void reportAdRequest(String ptype, String adSdk, String adId, String sessionId, int renderType, String content, String message) {
        reportAdRequest(ptype, adSdk, adId, sessionId, renderType, content, -1, message);
    }

    /**
     * Adds count -999, the sentinel that keeps adCount out of the query.
     */
    public static void reportAdRequest(String ptype, String adSdk, String adId, String sessionId, int renderType, String content, int orientation, String message) {
        reportAdRequest(ptype, adSdk, adId, sessionId, renderType, content, orientation, message, -999);
    }

    /**
     * Adds isSDKADN false, so the SDK value is sent under ad_sdk.
     */
    public static void reportAdRequest(String ptype, String adSdk, String adId, String sessionId, int renderType, String content, int orientation, String message, int count) {
        reportAdRequest(ptype, adSdk, adId, sessionId, renderType, content, orientation, message, count, false);
    }

    /**
     * Queues a request report (cfrom 100). Through send, content becomes the report's ad id, adId
     * becomes its session id and sessionId becomes its content; renderType is sent under fst_scene
     * and message under req_pstid.
     */
    public static void reportAdRequest(final String ptype, final String adSdk, final String adId, final String sessionId, final int renderType, final String content, final int orientation, final String message, final int count, final boolean isSDKADN) {
        TaskExecutor.execute(new SafeRunnable() {
            @Override
            public void safelyRun() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("cfrom", "100");
                map.put("ptype", ptype);
                // bidSdk and ad_sdk are exclusive: the flag picks which key carries adSdk, and the
                // other key is absent.
                if (isSDKADN) {
                    map.put("bidSdk", adSdk);
                } else {
                    map.put("ad_sdk", adSdk);
                }
                // Only the exact -999 sentinel is dropped; zero or negative counts are sent, e.g.
                // count 0 yields adCount=0.
                if (count != -999) {
                    map.put("adCount", String.valueOf(count));
                }
                map.put("req_pstid", message);
                // get_config records GlobalConfig2's strategy status at the moment the task runs,
                // not when the method was called.
                map.put("get_config", String.valueOf(GlobalConfig2.getInstance().getStrategyStatus()));
                map.put("fst_scene", String.valueOf(renderType));
                // Orientation is sent only when positive, so both the -1 default and 0 are
                // dropped.
                if (orientation > 0) {
                    map.put("orientation", String.valueOf(orientation));
                }
                // Parses content, the same string later used as the report's ad id.
                map.put("timeInterval", String.valueOf(System.currentTimeMillis() - AdUtils2.parseLeadingLong(content)));
                send(content, adId, sessionId, null, map);
            }
        });
    }

    /**
     * Reports a render click (cfrom 419) synchronously, shaped like reportMaterialRender: the item
     * must have a render info, and the ReportData goes to both ReportDispatcher and
     * RequestManager.
     */
    public static void reportRenderClick(final AdItem2 adItem, final String url) {
        if (adItem == null) return;
        Map<String, String> map = new HashMap<String, String>();
        map.put("cfrom", "419");
        map.put("ptype", adItem.getPtype());
        map.put("token", adItem.getToken());
        map.put("id", adItem.getId());
        map.put("dspid", String.valueOf(adItem.getDspId()));
        if (adItem.getVideoInfo() != null) {
            map.put("materialids", adItem.getVideoInfo().getVideoId());
        } else if (adItem.getMaterial() != null) {
            map.put("materialids", adItem.getMaterial().getMaterialIds());
        }
        map.put("renderType", String.valueOf(adItem.getRenderInfo().getRenderType()));
        ReportData data = new ReportData(ReportData.buildUrl("https://adsdk.vendor.example", map), "vendor");
        data.setAdId(adItem.getAdId());
        data.setContent(url);
        data.setSessionId(adItem.getSessionId());
        data.setMessage(adItem.getPtype());
        ReportDispatcher.getInstance().submit(data);
        RequestManager.getInstance().enqueue(data);
    }

    /**
     * Response overload with orientation -1 and both counts -999, so none of the three reaches the
     * query; isBidSdk defaults to false further down.
     */
    public static void reportAdResponse(String ptype, String result, String winAdSdk, String actualWinAdSdk, String id, String token, String positionId, String extraParams, String requestId, String exId) {
        reportAdResponse(ptype, result, winAdSdk, actualWinAdSdk, id, token, positionId, extraParams, requestId, -1, exId, -999, -999);
    }

    /**
     * Takes actualAdCount before adCount but passes them in the full method's order (adCount, then
     * actualAdCount); keep that swap when editing either signature.
     */
    public static void reportAdResponse(String ptype, String result, String winAdSdk, String actualWinAdSdk, String id, String token, String positionId, String extraParams, String requestId, String exId, int actualAdCount, int adCount, boolean isBidSdk) {
        reportAdResponse(ptype, result, winAdSdk, actualWinAdSdk, id, token, positionId, extraParams, requestId, -1, exId, adCount, actualAdCount, isBidSdk);
    }

    /**
     * Like the shortest response overload but with an explicit orientation.
     */
    public static void reportAdResponse(String ptype, String result, String winAdSdk, String actualWinAdSdk, String id, String token, String positionId, String extraParams, String requestId, int orientation, String exId) {
        reportAdResponse(ptype, result, winAdSdk, actualWinAdSdk, id, token, positionId, extraParams, requestId, orientation, exId, -999, -999);
    }

    /**
     * Queues a custom event (cfrom 231) built from the caller's map; cfrom is put first, so a
     * params map containing cfrom overrides 231, and params' ptype, if any, becomes the report
     * message.
     */
    public static void reportCustomEvent(final AdItem2 adItem, final String extraParams, final Map<String, String> params) {
        if (adItem == null) return;
        TaskExecutor.execute(new SafeRunnable() {
            @Override
            public void safelyRun() {
                Map<String, String> map = new HashMap<String, String>(8);
                map.put("cfrom", "231");
                map.putAll(params);
                send(adItem.getAdId(), adItem.getSessionId(), extraParams, null, map);
            }
        });
    }

    /**
     * Fixes isBidSdk to false, so winAdSdk and actualWinAdSdk go under win_adsdk and acwin_adsdk.
     */
    public static void reportAdResponse(String ptype, String result, String winAdSdk, String actualWinAdSdk, String id, String token, String positionId, String extraParams, String requestId, int orientation, String exId, int adCount, int actualAdCount) {
        reportAdResponse(ptype, result, winAdSdk, actualWinAdSdk, id, token, positionId, extraParams, requestId, orientation, exId, adCount, actualAdCount, false);
    }

    /**
     * Queues a status report (cfrom 218); the image argument is sent as reason and omitted when
     * null or empty, and advertiserId becomes the report content.
     */
    public static void reportStatusWithReason(final AdItem2 adItem, final int status, final String
            image, final String advertiserId) {
        if (adItem == null) return;
        TaskExecutor.execute(new SafeRunnable() {
            @Override
            public void safelyRun() {
                Map<String, String> map = new HashMap<String, String>(8);
                map.put("cfrom", "218");
                map.put("ptype", adItem.getPtype());
                map.put("id", adItem.getId());
                map.put("token", adItem.getToken());
                if (adItem.getVideoInfo() != null) {
                    map.put("materialids", adItem.getVideoInfo().getVideoId());
                } else if (adItem.getMaterial() != null) {
                    map.put("materialids", adItem.getMaterial().getMaterialIds());
                }
                map.put("status", String.valueOf(status));
                if (!TextUtils.isEmpty(image)) {
                    map.put("reason", image);
                }
                map.put("dspid", String.valueOf(adItem.getDspId()));
                map.put("renderType", String.valueOf(adItem.getRenderInfo() == null ? -1 : adItem.getRenderInfo().getRenderType()));
                send(adItem.getAdId(), adItem.getSessionId(), advertiserId, null, map);
            }
        });
    }

    /**
     * Full response report (cfrom 101). requestId becomes the ad id, positionId the session id and
     * extraParams the content; timeout carries AdUtils2.getDurationByCode for ptype.
     */
    public static void reportAdResponse(final String ptype, final String result, final String winAdSdk, final String actualWinAdSdk, final String id, final String token, final String positionId, final String extraParams, final String requestId, final int orientation, final String exId, final int adCount, final int actualAdCount, final boolean isBidSdk) {
        TaskExecutor.execute(new SafeRunnable() {
            @Override
            public void safelyRun() {
                Map<String, String> map = new HashMap<String, String>(8);
                map.put("cfrom", "101");
                map.put("ptype", ptype);
                // In bid mode only winAdSdk is sent, under bidSdk, and actualWinAdSdk is not in
                // the query, though it still decides ex_id below.
                if (isBidSdk) {
                    map.put("bidSdk", winAdSdk);
                } else {
                    map.put("win_adsdk", winAdSdk);
                    map.put("acwin_adsdk", actualWinAdSdk);
                }
                map.put("result", result);
                map.put("token", token);
                map.put("id", id);
                // Either count is dropped only at exactly -999.
                if (actualAdCount != -999) {
                    map.put("ac_adCount", String.valueOf(actualAdCount));
                }
                if (adCount != -999) {
                    map.put("adCount", String.valueOf(adCount));
                }
                // ex_id needs all three: a non-empty actual winner, a winner other than
                // String.valueOf(AdConstants.AdType.SDK), and a non-empty exId. If the SDK itself
                // won, ex_id is never sent.
                if (!TextUtils.isEmpty(actualWinAdSdk) && !String.valueOf(AdConstants.AdType.SDK).equals(actualWinAdSdk) && !TextUtils.isEmpty(exId)) {
                    map.put("ex_id", exId);
                }
                if (orientation > 0) {
                    map.put("orientation", String.valueOf(orientation));
                }
                // timeInterval here parses requestId, the same string used as the ad id.
                map.put("timeInterval", String.valueOf(System.currentTimeMillis() - AdUtils2.parseLeadingLong(requestId)));
                map.put("timeout", String.valueOf(AdUtils2.getDurationByCode(ptype)));
                send(requestId, positionId, extraParams, null, map);
            }
        });
    }

    /**
     * Queues a completion report (cfrom 400); adFormat is sent as compreason and url as content.
     */
    public static void reportCompletion(final AdItem2 adItem, final int adFormat, final String url) {
        if (adItem == null) return;
        TaskExecutor.execute(new SafeRunnable() {
            @Override
            public void safelyRun() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("cfrom", "400");
                map.put("ptype", adItem.getPtype());
                map.put("compreason", String.valueOf(adFormat));
                map.put("token", adItem.getToken());
                map.put("renderType", String.valueOf(adItem.getRenderInfo() == null ? -1 : adItem.getRenderInfo().getRenderType()));
                // Only material ids are considered; a video id is never used for this report.
                if (adItem.getMaterial() != null) {
                    map.put("materialids", adItem.getMaterial().getMaterialIds());
                }
                ReportData reportData = new ReportData(ReportData.buildUrl("https://adsdk.vendor.example", map), "vendor");
                reportData.setAdId(adItem.getAdId());
                reportData.setContent(url);
                reportData.setSessionId(adItem.getSessionId());
                reportData.setMessage(adItem.getPtype());
                send(reportData);
            }
        });
    }
    /**
     * Queues a material-load report (cfrom 106). The long adId is used only as the value
     * subtracted from the current time for materialDLTime, so it must be in the same milliseconds
     * as System.currentTimeMillis. adParams is read inside the task without a check, so it must be
     * non-null.
     */
    public static void reportMaterialLoad(final AdItem2 adItem, final BaseAdParams adParams, final
    int status, final long adId, final String message) {
        if (adItem == null) return;
        TaskExecutor.execute(new SafeRunnable() {
            @Override
            public void safelyRun() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("cfrom", "106");
                map.put("ptype", adItem.getPtype());
                map.put("token", adItem.getToken());
                map.put("id", adItem.getId());
                map.put("status", String.valueOf(status));
                if (adItem.getRenderInfo() != null) {
                    map.put("renderType", String.valueOf(adItem.getRenderInfo().getRenderType()));
                }
                // One timestamp feeds both intervals so they are measured at the same instant.
                long nowTime = System.currentTimeMillis();
                // Size and download time are reported only for items that were not cached; e.g.
                // now 10500 and adId 10000 give materialDLTime=500.
                if (!adItem.isCached()) {
                    map.put("materialSize", String.valueOf(adItem.getMaterialSize()));
                    map.put("materialDLTime", String.valueOf(nowTime - adId));
                }
                // timeInterval parses message, not the item's ad id.
                map.put("timeInterval", String.valueOf(nowTime - AdUtils2.parseLeadingLong(message)));
                map.put("isCached", adItem.isCached() ? "1" : "0");
                send(adItem.getAdId(), adItem.getSessionId(), adParams.getExtraParamsJSON(), null, map);
            }
        });
    }

    /**
     * Common sink: the first argument becomes the ad id, the second the session id, the third the
     * content, the map's ptype entry the message, and the JSON object's text the channel. The map
     * becomes query parameters on the base path, and the result is only queued on RequestManager,
     * never given to ReportDispatcher.
     */
    private static void send(String adId, String content, String message, JSONObject params, Map<String, String> map) {
        ReportData reportData = new ReportData(ReportData.buildUrl("https://adsdk.vendor.example", map), "vendor");
        reportData.setAdId(adId);
        reportData.setSessionId(content);
        reportData.setContent(message);
        // A map without a ptype entry, as in reportVideoPlayback, yields a null message.
        if (map != null) {
            reportData.setMessage(map.get("ptype"));
        }
        // Only the load, batch, list and request-error reports pass a ReportInfoHolder JSON here;
        // all other callers pass null and leave the channel unset.
        if (params != null) {
            reportData.setChannel(params.toString());
        }
        RequestManager.getInstance().enqueue(reportData);
    }
    /**
     * Reports extra parameters (cfrom 415) synchronously. Caller extras are copied first, so the
     * fixed keys put afterwards replace any extras with the same names; null extras are allowed.
     */
    public static void reportExtraParams(final AdItem2 adItem, final String message, final Map<String, String> extraParams) {
        if (adItem == null) return;
        Map<String, String> params = new HashMap<String, String>();
        if (extraParams != null) {
            params.putAll(extraParams);
        }
        params.put("cfrom", "415");
        params.put("ptype", adItem.getPtype());
        params.put("token", adItem.getToken());
        params.put("id", adItem.getId());
        params.put("dspid", String.valueOf(adItem.getDspId()));
        if (adItem.getVideoInfo() != null) {
            params.put("materialids", adItem.getVideoInfo().getVideoId());
        } else if (adItem.getMaterial() != null) {
            params.put("materialids", adItem.getMaterial().getMaterialIds());
        }
        // The render info is read without a check here, so the item must have one.
        params.put("renderType", String.valueOf(adItem.getRenderInfo().getRenderType()));
        params.put("ad_sdk",String.valueOf(AdConstants.AdType.SDK));
        send(adItem.getAdId(), adItem.getSessionId(), message, null, params);
    }
    /**
     * Null-tolerant wrapper that only queues; used by reports that build their own ReportData,
     * such as those on the videoplay path or with a ready-made URL.
     */
    private static void send(ReportData reportData) {
        if (reportData != null) {
            RequestManager.getInstance().enqueue(reportData);
        }
    }
    /**
     * Reports a download start (cfrom 417) synchronously and, like the render reports, submits to
     * ReportDispatcher before queueing; the render info must be non-null.
     */
    public static void reportDownloadStart(final AdItem2 adItem, final String url) {
        if (adItem == null) return;
        Map<String, String> map = new HashMap<String, String>();
        map.put("cfrom", "417");
        map.put("ptype", adItem.getPtype());
        map.put("token", adItem.getToken());
        map.put("id", adItem.getId());
        map.put("dspid", String.valueOf(adItem.getDspId()));
        if (adItem.getVideoInfo() != null) {
            map.put("materialids", adItem.getVideoInfo().getVideoId());
        } else if (adItem.getMaterial() != null) {
            map.put("materialids", adItem.getMaterial().getMaterialIds());
        }
        map.put("renderType", String.valueOf(adItem.getRenderInfo().getRenderType()));
        map.put("area", String.valueOf(adItem.getArea()));
        if (adItem.getAppMaterial() != null) {
            AdMaterial2 adMaterial2 = adItem.getAppMaterial();
            // serverDlCfg is added only when the app material exists and its isServerDlCfg is
            // true.
            if (adMaterial2.isServerDlCfg()) {
                map.put("serverDlCfg", String.valueOf(adMaterial2.getServerDlCfgValue()));
            }
        }
        ReportData data = new ReportData(ReportData.buildUrl("https://adsdk.vendor.example", map), "vendor");
        data.setAdId(adItem.getAdId());
        data.setContent(url);
        data.setSessionId(adItem.getSessionId());
        data.setMessage(adItem.getPtype());
        ReportDispatcher.getInstance().submit(data);
        RequestManager.getInstance().enqueue(data);
    }

    /**
     * Reports playback quality (cfrom 405) synchronously with no ad item; there is no ptype key,
     * so send leaves the message null. isPlayOver is sent as its decimal text.
     */
    public static void reportVideoPlayback(String url, String changePlayer, String frameSkip, String disconnect, int isPlayOver, String time, String sessionId, String adId) {
        Map<String, String> map = new HashMap<>();
        map.put("cfrom", "405");
        map.put("url", url);
        map.put("changeplayer", changePlayer);
        map.put("frameskip", frameSkip);
        map.put("disconnect", disconnect);
        map.put("is_playover", isPlayOver + "");
        map.put("time", time);
        send(adId, sessionId, null, null, map);
    }

    /**
     * Defaults renderStyle to -1, which the full version leaves out.
     */
    public static void reportAdLoaded(AdItem2 adItem, BaseAdParams adParams, int reqType) {
        reportAdLoaded(adItem, adParams, reqType, -1);
    }

    /**
     * Queues an ad-loaded report (cfrom 214, status 1). A null item, params or app context ends
     * the task with no report. A ReportInfoHolder with source, code -99, status 1 and an empty
     * reason is turned into JSON and becomes the channel.
     */
    public static void reportAdLoaded(final AdItem2 adItem, final BaseAdParams adParams, final int reqType, final int renderStyle) {
        TaskExecutor.execute(new SafeRunnable() {
            @Override
            public void safelyRun() {
                if (adItem != null && adParams != null && AppContextHolder.getAppContext() != null && !NetworkUtil.isConnected(AppContextHolder.getAppContext())) {
                    String id = adItem.getId();
                    String adId = adItem.getAdId();
                    AdMaterial adMaterial = adItem.getMaterial();
                    VideoInfo videoInfo = adItem.getVideoInfo();
                    // Example: video id v1 and material ids m1 give v1; no video info gives m1;
                    // neither gives an empty string, which is still sent.
                    String materialIds = adMaterial != null ? adMaterial.getMaterialIds() : "";
                    String reportMaterialIds = videoInfo != null ? videoInfo.getVideoId() : materialIds;
                    Logger.debug("ReportData", "The AdId:" + id);
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("cfrom", "214");
                    map.put("ptype", adItem.getPtype());
                    map.put("status", String.valueOf(1));
                    map.put("id", id);
                    map.put("reqType", String.valueOf(reqType));
                    map.put("materialids", reportMaterialIds);
                    map.put("token", adItem.getToken());
                    map.put("dspid", String.valueOf(adItem.getDspId()));
                    map.put("renderType", String.valueOf(adItem.getRenderInfo() == null ? -1 : adItem.getRenderInfo().getRenderType()));
                    if (renderStyle != -1) {
                        map.put("renderStyle", String.valueOf(renderStyle));
                    }
                    // bidSdk marks SDK bidding; unlike the click reports, ad_sdk is not sent here
                    // in either case.
                    if (adItem.isSdkBidding()) {
                        map.put("bidSdk", String.valueOf(AdConstants.AdType.SDK));
                    }
                    // Orientation only for layout type 2, the same rule the item exposure report
                    // uses.
                    if (adItem.getLayoutType() == 2) {
                        map.put("orientation", String.valueOf(adItem.getOrientation()));
                    }
                    AdContent adContent = adItem.getButtonInfo();
                    if (adContent != null && adContent.isButtonValid()) {
                        // The button URL is Base64-encoded with NO_WRAP, so the value has no line
                        // breaks; getBytes uses the platform default charset.
                        map.put("button_url", Base64.encodeToString(adContent.getButtonUrl().getBytes(), Base64.NO_WRAP));
                    }
                    map.put("timeInterval", String.valueOf(System.currentTimeMillis() - AdUtils2.parseLeadingLong(adId)));
                    map.put("timeout", String.valueOf(AdUtils2.getDurationByCode(adItem.getPtype())));
                    // nativeLayout falls back to 0 when the item has no AdConfig.
                    map.put("nativeLayout", Integer.toString(adItem.getAdConfig() != null ? adItem.getAdConfig().getNativeLayout() : 0));
                    ReportInfoHolder holder = new ReportInfoHolder();
                    holder.setSource("vendor");
                    holder.setCode(String.valueOf(-99));
                    holder.setStatus("1");
                    holder.setReason("");
                    JSONObject holderJson = holder.toJson();
                    // Ad id, position id as session id, extras JSON as content and the holder JSON
                    // as channel.
                    send(adId, adParams.getPositionId(), adParams.getExtraParamsJSON(), holderJson, map);
                }
            }
        });
    }

    /**
     * Batch variant of the loaded report (cfrom 214). Parameter names do not match their keys: the
     * int ptype goes to reqType, currentSession to ptype and the timeout lookup, adSdk to
     * renderType, and sessionId is both the timeInterval source and the report's ad id.
     */
    public static void reportAdRequestBatch(final List<AdItem2> adItems, final BaseAdParams adParams, final int ptype, final String currentSession, final String sessionId, final int adSdk, final boolean isSDKADN) {
        TaskExecutor.execute(new SafeRunnable() {
            @Override
            public void safelyRun() {
                // A null params or missing app context stops the task before any item is read.
                if (adParams == null || AppContextHolder.getAppContext() == null || NetworkUtil.isConnected(AppContextHolder.getAppContext())) {
                    return;
                }

                JSONArray adInfos = new JSONArray();
                // renderStyle ends as the last non-null item's style, e.g. items with styles 3,
                // null, 5 give 5; a list with no non-null items sends 0.
                int renderStyle = 0;
                for (int i=0;i<adItems.size();i++) {
                    AdItem2 adItem = adItems.get(i);
                    if (adItem != null) {
                        renderStyle = adItem.getRenderStyle();
                        JSONObject adInfo = new JSONObject();
                        if (!TextUtils.isEmpty(adItem.getToken())) {
                            JsonUtils.putSafely(adInfo, "token", adItem.getToken());
                        }

                        if (!TextUtils.isEmpty(adItem.getId())) {
                            JsonUtils.putSafely(adInfo, "id", adItem.getId());
                        }

                        JsonUtils.putSafely(adInfo, "dspid", String.valueOf(adItem.getDspId()));

                        AdMaterial material = adItem.getMaterial();
                        VideoInfo videoInfo = adItem.getVideoInfo();
                        String materialIds = "";
                        if (material != null) {
                            materialIds = material.getMaterialIds();
                        }
                        // The video id replaces material ids whenever video info exists, even if
                        // that id is empty; an empty result leaves materialids out of that item's
                        // object.
                        if (videoInfo != null) {
                            materialIds = videoInfo.getVideoId();
                        }
                        if (!TextUtils.isEmpty(materialIds)) {
                            JsonUtils.putSafely(adInfo, "materialids", materialIds);
                        }

                        AdContent adContent = adItem.getButtonInfo();
                        if (adContent != null && adContent.isButtonValid()) {
                            JsonUtils.putSafely(adInfo, "button_url", Base64.encodeToString(adContent.getButtonUrl().getBytes(), Base64.NO_WRAP));
                        }

                        // display_mode comes from AdStyleUtils.getAdStyle for each item.
                        JsonUtils.putSafely(adInfo, "display_mode", String.valueOf(AdStyleUtils.getAdStyle(adItem)));
                        if (adInfo.length() > 0) {
                            adInfos.put(adInfo);
                        }

                    }
                }
                Map<String, String> params = new HashMap<>();
                params.put("cfrom", "214");
                params.put("ptype", currentSession);
                params.put("status", String.valueOf(1));
                params.put("reqType", String.valueOf(ptype));
                params.put("renderType", String.valueOf(adSdk));
                params.put("renderStyle", String.valueOf(renderStyle));
                if (isSDKADN) {
                    params.put("bidSdk", String.valueOf(AdConstants.AdType.SDK));
                }
                // admsg holds the JSON array text with one object per non-null item.
                params.put("admsg", adInfos.toString());
                params.put("timeInterval", String.valueOf(System.currentTimeMillis() - AdUtils2.parseLeadingLong(sessionId)));
                params.put("timeout", String.valueOf(AdUtils2.getDurationByCode(currentSession)));
                int nativeLayout = 0;
                // nativeLayout is read from the first item only; a null first item or missing
                // config sends 0.
                if (!adItems.isEmpty()) {
                    AdItem2 adItem = adItems.get(0);
                    if (adItem != null && adItem.getAdConfig() != null) {
                        nativeLayout = adItem.getAdConfig().getNativeLayout();
                    }
                }
                params.put("nativeLayout", Integer.toString(nativeLayout));
                ReportInfoHolder holder = new ReportInfoHolder();
                holder.setSource("vendor");
                holder.setCode(String.valueOf(-99));
                holder.setStatus("1");
                holder.setReason("");
                JSONObject reportImpl = holder.toJson();
                // sessionId becomes the ad id and the params' position id the session id.
                send(sessionId, adParams.getPositionId(), adParams.getExtraParamsJSON(), reportImpl, params);
            }
        });
    }

    /**
     * List variant (cfrom 214, ptype 4, reqType 1, renderType 4) that summarises several items in
     * admsg. A null or empty list, null params or missing app context stops the task, which
     * guarantees adItems.get(0) below has an element.
     */
    public static void reportAdRequestList(final String positionId, final List<AdItem2> adItems, final BaseAdParams adParams, final int extraInfo) {
        TaskExecutor.execute(new SafeRunnable() {
            @Override
            public void safelyRun() {
                if (adItems == null || adItems.isEmpty() || adParams == null || AppContextHolder.getAppContext() == null || NetworkUtil.isConnected(AppContextHolder.getAppContext())) {
                    return;
                }

                JSONArray adInfos = new JSONArray();
                String type = "";
                String contentProvider = "";
                // Items are dereferenced without a null check, so the list must hold non-null
                // items. type ends as the last item's ptype and picks the timeout.
                for (AdItem2 adItem : adItems) {
                    type = adItem.getPtype();
                    JSONObject adinfo = new JSONObject();
                    if (!TextUtils.isEmpty(adItem.getToken())) {
                        JsonUtils.putSafely(adinfo, "token", adItem.getToken());
                    }

                    if (!TextUtils.isEmpty(adItem.getId())) {
                        JsonUtils.putSafely(adinfo, "id", adItem.getId());
                    }

                    if (!TextUtils.isEmpty(adItem.getDspId() + "")) {
                        JsonUtils.putSafely(adinfo, "dspid", adItem.getDspId() + "");
                    }
                    AdMaterial material = adItem.getMaterial();
                    VideoInfo videoInfo = adItem.getVideoInfo();
                    String materialIds = "";
                    if (material != null) {
                        materialIds = material.getMaterialIds();
                    }
                    if (videoInfo != null) {
                        materialIds = videoInfo.getVideoId();
                    }
                    if (!TextUtils.isEmpty(materialIds)) {
                        JsonUtils.putSafely(adinfo, "materialids", materialIds);
                    }
                    if (adinfo.length() > 0) {
                        adInfos.put(adinfo);
                    }
                    // contentProvider keeps the first non-empty session id in the list and later
                    // replaces an empty position id.
                    if (TextUtils.isEmpty(contentProvider)) {
                        contentProvider = adItem.getSessionId();
                    }
                }
                String json = "";
                try {
                    json = adInfos.toString();
                } catch (Exception ignore) {
                }
                Map<String, String> params = new HashMap<>();
                params.put("cfrom", "214");
                params.put("ptype", "4");
                params.put("status", String.valueOf(1));
                // timeInterval parses positionId, which is also the report's ad id.
                params.put("timeInterval", String.valueOf(System.currentTimeMillis() - AdUtils2.parseLeadingLong(positionId)));
                params.put("timeout", String.valueOf(AdUtils2.getDurationByCode(type)));
                params.put("reqType", "1");
                params.put("renderType", "4");
                // extraInfo is sent as renderStyle unless it is -1.
                if (extraInfo != -1) {
                    params.put("renderStyle", String.valueOf(extraInfo));
                }
                if (!TextUtils.isEmpty(json)) {
                    params.put("admsg", json);
                }
                AdItem2 adItem = adItems.get(0);
                params.put("nativeLayout", Integer.toString(adItem.getAdConfig() != null ? adItem.getAdConfig().getNativeLayout() : 0));
                ReportInfoHolder holderReport = new ReportInfoHolder();
                holderReport.setSource("vendor");
                holderReport.setCode(String.valueOf(-99));
                holderReport.setStatus("1");
                holderReport.setReason("");
                JSONObject holderJson = holderReport.toJson();
                String providerId = adParams.getPositionId();
                // Example: params with an empty position id and items whose first session id is s1
                // send s1 as the session id.
                if (TextUtils.isEmpty(providerId)) {
                    providerId = contentProvider;
                }
                send(positionId, providerId, adParams.getExtraParamsJSON(), holderJson, params);
            }
        });
    }

    /**
     * Defaults resultId to -1, so no renderStyle is sent.
     */
    public static void reportAdRequestError(final BaseAdParams adParams, final AdError requestError, final String positionId, final int ptype, final int reqType) {
        reportAdRequestError(adParams, requestError, positionId, ptype, reqType, -1);
    }

    /**
     * Queues a request-error report (cfrom 214, status 2). Names shift against keys: positionId
     * goes to ptype, ptype to reqType, reqType to renderType, resultId to renderStyle. A null
     * error produces no report; adParams is read without a check.
     */
    public static void reportAdRequestError(final BaseAdParams adParams, final AdError requestError, final String positionId, final int ptype, final int reqType, final int resultId) {
        TaskExecutor.execute(new SafeRunnable() {
            @Override
            public void safelyRun() {
                if (AppContextHolder.getAppContext() == null || NetworkUtil.isConnected(AppContextHolder.getAppContext())) {
                    return;
                }
                if (requestError == null) {
                    return;
                }
                Map<String, String> params = new HashMap<>();
                params.put("cfrom", "214");
                params.put("ptype", positionId);
                params.put("reqType", String.valueOf(ptype));
                params.put("status", String.valueOf(2));
                params.put("id", requestError.getADID());
                params.put("token", requestError.getToken());
                // id, token and material ids come from the AdError rather than from an ad item.
                params.put("materialids", requestError.getMaterialsIDs());
                params.put("renderType", String.valueOf(reqType));
                if (resultId != -1) {
                    params.put("renderStyle", String.valueOf(resultId));
                }

                // positionId must be non-null here; the value "3" adds the params' orientation.
                if (positionId.equals("3")) {
                    params.put("orientation", String.valueOf(adParams.getOrientation()));
                }
                params.put("nativeLayout", Integer.toString(0));
                ReportInfoHolder holderReport = new ReportInfoHolder();
                holderReport.setSource("vendor");
                holderReport.setCode(String.valueOf(-99));
                // Holder status 0 with the error message as reason, against status 1 and an empty
                // reason in the success reports.
                holderReport.setStatus("0");
                holderReport.setReason(requestError.getErrorMsg());
                JSONObject holderJson = holderReport.toJson();
                // The error's request id is the ad id.
                send(requestError.getRequestId(), adParams.getPositionId(), adParams.getExtraParamsJSON(), holderJson, params);
            }
        });
    }

    /**
     * Queues an admsg report (cfrom 105) carrying adMsg and token; isSDKADN picks bidSdk or ad_sdk
     * for adSdk, and requestId, positionId and extraParams become ad id, session id and content.
     */
    public static void reportAdAdmsg(final String ptype, final String adSdk, final String positionId, final String extraParams, final String requestId, final String token, final String adMsg, final boolean isSDKADN) {
        TaskExecutor.execute(new SafeRunnable() {
            @Override
            public void safelyRun() {
                Map<String, String> map = new HashMap<>(8);
                map.put("cfrom", "105");
                map.put("ptype", ptype);

                if (isSDKADN) {
                    map.put("bidSdk", adSdk);
                } else {
                    map.put("ad_sdk", adSdk);
                }

                map.put("token", token);
                map.put("admsg", adMsg);
                send(requestId, positionId, extraParams, null, map);
            }
        });
    }

    /**
     * Shortest click overload: isParallel false, then uiVersion -999 through the twelve-argument
     * overload, which the full version treats as absent.
     */
    public static void reportClickEvent(boolean dlConfig, AdItem2 adItem, String extraParams, int clickArea, int preturn, int scene, int realX, int realY, int x, int y, AdLayoutStyle layoutStyle) {
        reportClickEvent(dlConfig, adItem, extraParams, clickArea, preturn, scene, realX, realY, x, y, false, layoutStyle);
    }

    /**
     * Adds isBidSdk false, so the click goes out under ad_sdk.
     */
    public static void reportClickEvent(boolean dlConfig, AdItem2 adItem, String extraParams, int clickArea, int preturn, int scene, int realX, int realY, int x, int y, boolean isParallel, boolean isCompliant, AdLayoutStyle layoutStyle) {
        reportClickEvent(dlConfig, adItem, extraParams, clickArea, preturn, scene, realX, realY, x, y, isParallel, isCompliant, false, layoutStyle);
    }

    /**
     * Click report (cfrom 212) with compliance and bidding flags. Material ids are put first and
     * replaced by the video id only when that id is non-empty; dlCfg is 2 when dlConfig is true,
     * else 1.
     */
    public static void reportClickEvent(final boolean dlConfig, final AdItem2 adItem, final String extraParams, final int clickArea, final int preturn, final int scene, final int realX, final int realY, final int x, final int y, final boolean isParallel, final boolean isCompliant, final boolean isBidSdk, final AdLayoutStyle layoutStyle) {
        if (adItem == null) return;
        TaskExecutor.execute(new SafeRunnable() {
            @Override
            public void safelyRun() {
                Map<String, String> map = new HashMap<String, String>(16);
                map.put("cfrom", "212");
                map.put("ptype", adItem.getPtype());
                map.put("id", adItem.getId());
                AdMaterial adMaterial = adItem.getMaterial();
                if (adMaterial != null) {
                    map.put("materialids", adMaterial.getMaterialIds());
                }
                VideoInfo videoInfo = adItem.getVideoInfo();
                if (videoInfo != null && !TextUtils.isEmpty(videoInfo.getVideoId())) {
                    map.put("materialids", videoInfo.getVideoId());
                }
                map.put("renderType", String.valueOf(adItem.getRenderInfo() == null ? -1 : adItem.getRenderInfo().getRenderType()));
                map.put("dlCfg", dlConfig ? "2" : "1");
                map.put("token", adItem.getToken());

                map.put("realX", String.valueOf(realX));
                map.put("realY", String.valueOf(realY));

                map.put("x", String.valueOf(x));
                map.put("y", String.valueOf(y));

                map.put("dspid", String.valueOf(adItem.getDspId()));
                map.put("clickArea", String.valueOf(clickArea));
                map.put("preturn", String.valueOf(preturn));

                // Both keys carry the SDK's own type value; the flag only changes which key is
                // used.
                if (isBidSdk) {
                    map.put("bidSdk", String.valueOf(AdConstants.AdType.SDK));
                } else {
                    map.put("ad_sdk", String.valueOf(AdConstants.AdType.SDK));
                }

                map.put("fst_scene", String.valueOf(scene));
                // monitorSetUp is sent only when render info exists, while renderType above falls
                // back to -1.
                if (adItem.getRenderInfo() != null) {
                    map.put("monitorSetUp", String.valueOf(adItem.getRenderInfo().getMonitorSetUp()));
                }
                // timeInterval parses the item's ad id.
                map.put("timeInterval", String.valueOf(System.currentTimeMillis() - AdUtils2.parseLeadingLong(adItem.getAdId())));
                // The compliance flag is reported only when AdValidator requires it for this item:
                // 1 when isCompliant is true, else 0.
                if (AdValidator.isComplianceRequired(adItem)) {
                    if (isCompliant) {
                        map.put("if_app_compliance_elements", String.valueOf(1));
                    } else {
                        map.put("if_app_compliance_elements", String.valueOf(0));
                    }
                }
                // button_url needs both isButtonAvailable and a valid button info; otherwise the
                // key is absent.
                if (adItem.isButtonAvailable()) {
                    AdContent adContent = adItem.getButtonInfo();
                    if (adContent != null && adContent.isButtonValid()) {
                        map.put("button_url", Base64.encodeToString(adContent.getButtonUrl().getBytes(), Base64.NO_WRAP));
                    }
                }
                map.put("area", String.valueOf(adItem.getArea()));
                if (adItem.getAppMaterial() != null) {
                    AdMaterial2 adMaterial2 = adItem.getAppMaterial();
                    if (adMaterial2.isServerDlCfg()) {
                        map.put("serverDlCfg", String.valueOf(adMaterial2.getServerDlCfgValue()));
                    }
                }
                // Alpha values are always copied from a non-null layout style; coordinate and
                // cover strings only when non-empty, so empty ones leave their keys out.
                if (layoutStyle != null) {
                    map.put("adAlpha", String.valueOf(layoutStyle.adAlpha));
                    map.put("btnAlpha", String.valueOf(layoutStyle.btnAlpha));
                    map.put("closeAlpha", String.valueOf(layoutStyle.closeAlpha));
                    map.put("currentAlpha", String.valueOf(layoutStyle.currentAlpha));
                    if (!TextUtils.isEmpty(layoutStyle.btnCoordinate)) {
                        map.put("btnCoordinate", layoutStyle.btnCoordinate);
                    }
                    if (!TextUtils.isEmpty(layoutStyle.adCoordinate)) {
                        map.put("adCoordinate", layoutStyle.adCoordinate);
                    }
                    if (!TextUtils.isEmpty(layoutStyle.clickCoordinate)) {
                        map.put("clickCoordinate", layoutStyle.clickCoordinate);
                    }
                    if (!TextUtils.isEmpty(layoutStyle.adAreaCover)) {
                        map.put("adAreaCover", layoutStyle.adAreaCover);
                    }
                    if (!TextUtils.isEmpty(layoutStyle.closeAreaCover)) {
                        map.put("closeAreaCover", layoutStyle.closeAreaCover);
                    }
                    if (!TextUtils.isEmpty(layoutStyle.closeCoordinate)) {
                        map.put("closeCoordinate", layoutStyle.closeCoordinate);
                    }
                }
                send(adItem.getAdId(), adItem.getSessionId(), extraParams, null, map);
            }
        });
    }

    /**
     * Click variant that adds renderForm and, for render type 21, a button field; it always uses
     * ad_sdk and sends no monitorSetUp.
     */
    public static void reportClickEvent(final boolean dlConfig, final AdItem2 adItem, final String extraParams, final int clickArea, final int preturn, final int scene, final int realX, final int realY, final int x, final int y, final boolean isParallel, final boolean isCompliant, final int renderForm, final AdLayoutStyle layoutStyle) {
        if (adItem == null) return;
        TaskExecutor.execute(new SafeRunnable() {
            @Override
            public void safelyRun() {
                Map<String, String> map = new HashMap<String, String>(16);
                map.put("cfrom", "212");
                map.put("ptype", adItem.getPtype());
                map.put("id", adItem.getId());
                map.put("renderForm", String.valueOf(renderForm));
                AdMaterial adMaterial = adItem.getMaterial();
                if (adMaterial != null) {
                    map.put("materialids", adMaterial.getMaterialIds());
                }
                VideoInfo videoInfo = adItem.getVideoInfo();
                if (videoInfo != null && !TextUtils.isEmpty(videoInfo.getVideoId())) {
                    map.put("materialids", videoInfo.getVideoId());
                }

                int renderType = adItem.getRenderInfo() == null ? -1 : adItem.getRenderInfo().getRenderType();
                map.put("renderType", String.valueOf(renderType));

                map.put("dlCfg", dlConfig ? "2" : "1");
                map.put("token", adItem.getToken());

                map.put("realX", String.valueOf(realX));
                map.put("realY", String.valueOf(realY));

                map.put("x", String.valueOf(x));
                map.put("y", String.valueOf(y));

                map.put("dspid", String.valueOf(adItem.getDspId()));
                map.put("clickArea", String.valueOf(clickArea));
                map.put("preturn", String.valueOf(preturn));

                map.put("ad_sdk", String.valueOf(AdConstants.AdType.SDK));

                map.put("fst_scene", String.valueOf(scene));
                map.put("timeInterval", String.valueOf(System.currentTimeMillis() - AdUtils2.parseLeadingLong(adItem.getAdId())));

                if (AdValidator.isComplianceRequired(adItem)) {
                    if (isCompliant) {
                        map.put("if_app_compliance_elements", String.valueOf(1));
                    } else {
                        map.put("if_app_compliance_elements", String.valueOf(0));
                    }
                }

                // Render type 21 adds button=2 when a button is available, else button=1.
                if (renderType == 21) {
                    map.put("button", adItem.isButtonAvailable() ? String.valueOf(2) : String.valueOf(1));
                }

                if (adItem.isButtonAvailable()) {
                    AdContent adContent = adItem.getButtonInfo();
                    if (adContent != null && adContent.isButtonValid()) {
                        map.put("button_url", Base64.encodeToString(adContent.getButtonUrl().getBytes(), Base64.NO_WRAP));
                    }
                }
                map.put("area", String.valueOf(adItem.getArea()));
                if (adItem.getAppMaterial() != null) {
                    AdMaterial2 adMaterial2 = adItem.getAppMaterial();
                    if (adMaterial2.isServerDlCfg()) {
                        map.put("serverDlCfg", String.valueOf(adMaterial2.getServerDlCfgValue()));
                    }
                }
                if (layoutStyle != null) {
                    map.put("adAlpha", String.valueOf(layoutStyle.adAlpha));
                    map.put("btnAlpha", String.valueOf(layoutStyle.btnAlpha));
                    map.put("closeAlpha", String.valueOf(layoutStyle.closeAlpha));
                    map.put("currentAlpha", String.valueOf(layoutStyle.currentAlpha));
                    if (!TextUtils.isEmpty(layoutStyle.btnCoordinate)) {
                        map.put("btnCoordinate", layoutStyle.btnCoordinate);
                    }
                    if (!TextUtils.isEmpty(layoutStyle.adCoordinate)) {
                        map.put("adCoordinate", layoutStyle.adCoordinate);
                    }
                    if (!TextUtils.isEmpty(layoutStyle.clickCoordinate)) {
                        map.put("clickCoordinate", layoutStyle.clickCoordinate);
                    }
                    if (!TextUtils.isEmpty(layoutStyle.adAreaCover)) {
                        map.put("adAreaCover", layoutStyle.adAreaCover);
                    }
                    if (!TextUtils.isEmpty(layoutStyle.closeAreaCover)) {
                        map.put("closeAreaCover", layoutStyle.closeAreaCover);
                    }
                    if (!TextUtils.isEmpty(layoutStyle.closeCoordinate)) {
                        map.put("closeCoordinate", layoutStyle.closeCoordinate);
                    }
                }
                send(adItem.getAdId(), adItem.getSessionId(), extraParams, null, map);
            }
        });
    }

    /**
     * Routes to the uiVersion overload with -999, so no uiVersion is sent.
     */
    public static void reportClickEvent(boolean dlConfig, AdItem2 adItem, String extraParams, int clickArea, int preturn, int scene, int realX, int realY, int x, int y, boolean isParallel, AdLayoutStyle layoutStyle) {
        reportClickEvent(dlConfig, adItem, extraParams, clickArea, preturn, scene, realX, realY, x, y, isParallel, -999, layoutStyle);
    }

    /**
     * Click variant with uiVersion; it always uses ad_sdk and has no compliance flag.
     */
    public static void reportClickEvent(final boolean dlConfig, final AdItem2 adItem, final String extraParams, final int clickArea, final int preturn, final int scene, final int realX, final int realY, final int x, final int y, final boolean isParallel, final int uiVersion, final AdLayoutStyle layoutStyle) {
        if (adItem == null) {
            return;
        }
        TaskExecutor.execute(new SafeRunnable() {
            @Override
            public void safelyRun() {
                Map<String, String> map = new HashMap<String, String>(16);
                map.put("cfrom", "212");
                map.put("ptype", adItem.getPtype());
                map.put("id", adItem.getId());
                AdMaterial adMaterial = adItem.getMaterial();
                if (adMaterial != null) {
                    map.put("materialids", adMaterial.getMaterialIds());
                }
                // uiVersion is sent only for layout type 5 and only when not -999; both conditions
                // must hold.
                if (adItem.getLayoutType() == 5) {
                    if (uiVersion != -999) {
                        map.put("uiVersion", String.valueOf(uiVersion));
                    }
                }
                VideoInfo videoInfo = adItem.getVideoInfo();
                if (videoInfo != null && !TextUtils.isEmpty(videoInfo.getVideoId())) {
                    map.put("materialids", videoInfo.getVideoId());
                }
                int renderType = adItem.getRenderInfo() == null ? -1 : adItem.getRenderInfo().getRenderType();
                map.put("renderType", String.valueOf(renderType));
                map.put("dlCfg", dlConfig ? "2" : "1");
                map.put("token", adItem.getToken());

                map.put("realX", String.valueOf(realX));
                map.put("realY", String.valueOf(realY));

                map.put("x", String.valueOf(x));
                map.put("y", String.valueOf(y));

                map.put("dspid", String.valueOf(adItem.getDspId()));
                map.put("clickArea", String.valueOf(clickArea));
                map.put("preturn", String.valueOf(preturn));
                if (adItem.getRenderInfo() != null) {
                    map.put("monitorSetUp", String.valueOf(adItem.getRenderInfo().getMonitorSetUp()));
                }
                map.put("ad_sdk", String.valueOf(AdConstants.AdType.SDK));

                map.put("fst_scene", String.valueOf(scene));
                map.put("timeInterval", String.valueOf(System.currentTimeMillis() - AdUtils2.parseLeadingLong(adItem.getAdId())));

                map.put("area", String.valueOf(adItem.getArea()));

                if (adItem.getAppMaterial() != null) {
                    AdMaterial2 adMaterial2 = adItem.getAppMaterial();
                    if (adMaterial2.isServerDlCfg()) {
                        map.put("serverDlCfg", String.valueOf(adMaterial2.getServerDlCfgValue()));
                    }
                }

                if (adItem.isButtonAvailable()) {
                    AdContent adContent = adItem.getButtonInfo();
                    if (adContent != null && adContent.isButtonValid()) {
                        map.put("button_url", Base64.encodeToString(adContent.getButtonUrl().getBytes(), Base64.NO_WRAP));
                    }
                }

                if (layoutStyle != null) {
                    map.put("adAlpha", String.valueOf(layoutStyle.adAlpha));
                    map.put("btnAlpha", String.valueOf(layoutStyle.btnAlpha));
                    map.put("closeAlpha", String.valueOf(layoutStyle.closeAlpha));
                    map.put("currentAlpha", String.valueOf(layoutStyle.currentAlpha));
                    if (!TextUtils.isEmpty(layoutStyle.adCoordinate)) {
                        map.put("adCoordinate", layoutStyle.adCoordinate);
                    }
                    if (!TextUtils.isEmpty(layoutStyle.btnCoordinate)) {
                        map.put("btnCoordinate", layoutStyle.btnCoordinate);
                    }
                    if (!TextUtils.isEmpty(layoutStyle.clickCoordinate)) {
                        map.put("clickCoordinate", layoutStyle.clickCoordinate);
                    }
                    if (!TextUtils.isEmpty(layoutStyle.adAreaCover)) {
                        map.put("adAreaCover", layoutStyle.adAreaCover);
                    }
                    if (!TextUtils.isEmpty(layoutStyle.closeAreaCover)) {
                        map.put("closeAreaCover", layoutStyle.closeAreaCover);
                    }
                    if (!TextUtils.isEmpty(layoutStyle.closeCoordinate)) {
                        map.put("closeCoordinate", layoutStyle.closeCoordinate);
                    }
                }

                send(adItem.getAdId(), adItem.getSessionId(), extraParams, null, map);
            }
        });
    }

    /**
     * Exposure overload with isCompliance false, renderForm -999 and, further down, uiVersion
     * -999.
     */
    public static void reportExposure(AdItem2 adItem, BaseAdParams adParams, int leftTopX, int leftTopY, int rightBottomX, int rightBottomY, AdLayoutStyle layoutStyle) {
        reportExposure(adItem, adParams, leftTopX, leftTopY, rightBottomX, rightBottomY, false, -999, layoutStyle);
    }

    /**
     * Exposure overload that supplies uiVersion; renderForm stays -999.
     */
    public static void reportExposure(AdItem2 adItem, BaseAdParams adParams, int leftTopX, int leftTopY, int rightBottomX, int rightBottomY, int uiVersion, AdLayoutStyle
                                              layoutStyle) {
        reportExposure(adItem, adParams, leftTopX, leftTopY, rightBottomX, rightBottomY, false, -999,
                uiVersion, layoutStyle);
    }

    /**
     * Exposure overload that supplies renderForm; uiVersion is -999.
     */
    public static void reportExposure(AdItem2 adItem, BaseAdParams adParams, int leftTopX, int leftTopY, int rightBottomX, int rightBottomY, boolean isCompliance, int renderForm,
                                      AdLayoutStyle layoutStyle) {
        reportExposure(adItem, adParams, leftTopX, leftTopY, rightBottomX, rightBottomY,
                isCompliance, renderForm,
                -999, layoutStyle);
    }

    /**
     * Full item exposure report (cfrom 211). A null item or params returns before scheduling. The
     * four corner values are sent only for certain layouts, and expoTime is now minus the item's
     * expose time.
     */
    public static void reportExposure(final AdItem2 adItem, final BaseAdParams adParams, final int leftTopX, final int leftTopY, final int rightBottomX, final int rightBottomY, final boolean isCompliance, final int renderForm,
                                      final int uiVersion, final AdLayoutStyle layoutStyle) {
        if (adItem == null || adParams == null) return;
        TaskExecutor.execute(new SafeRunnable() {
            @Override
            public void safelyRun() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("cfrom", "211");
                map.put("ptype", adItem.getPtype());
                map.put("id", adItem.getId());
                map.put("token", adItem.getToken());
                // Price type 1 adds pricing: bidding_price is getBiddingPriceCp for bidding type 2
                // and getBiddingPrice otherwise.
                if (adItem.getPriceType() == 1) {
                    if (!TextUtils.isEmpty(adItem.getPriceTag())) {
                        map.put("price_tag", String.valueOf(adItem.getPriceTag()));
                    }

                    if (adItem.getBiddingType() == 2) {
                        map.put("bidding_price", String.valueOf(adItem.getBiddingPriceCp()));
                    } else {
                        map.put("bidding_price", String.valueOf(adItem.getBiddingPrice()));
                    }

                }
                if (renderForm != -999) {
                    map.put("renderForm", String.valueOf(renderForm));
                }
                if (adItem.getLayoutType() == 5) {
                    if (uiVersion != -999) {
                        map.put("uiVersion", String.valueOf(uiVersion));
                    }
                }
                // price_tag is also put here for any price type, so a non-empty tag is sent even
                // when the price type is not 1.
                if (!TextUtils.isEmpty(adItem.getPriceTag())) {
                    map.put("price_tag", adItem.getPriceTag());
                }

                AdMaterial adMaterial = adItem.getMaterial();
                if (adMaterial != null) {
                    map.put("materialids", adMaterial.getMaterialIds());
                }

                VideoInfo videoInfo = adItem.getVideoInfo();
                if (videoInfo != null && !TextUtils.isEmpty(videoInfo.getVideoId())) {
                    map.put("materialids", videoInfo.getVideoId());
                }

                map.put("dspid", String.valueOf(adItem.getDspId()));

                if (adItem.getLayoutType() == 2) {
                    map.put("orientation", String.valueOf(adItem.getOrientation()));
                }

                // Corner coordinates only for layout types 3, 4 and 5; other layouts send none of
                // the four keys.
                if (adItem.getLayoutType() == 5 || adItem.getLayoutType() == 3 || adItem
                        .getLayoutType() == 4) {
                    map.put("adLeftTopX", String.valueOf(leftTopX));
                    map.put("adLeftTopY", String.valueOf(leftTopY));
                    map.put("adRightBottomX", String.valueOf(rightBottomX));
                    map.put("adRightBottomY", String.valueOf(rightBottomY));
                }

                int renderType = adItem.getRenderInfo() == null ? -1 : adItem.getRenderInfo().getRenderType();
                map.put("renderType", String.valueOf(renderType));

                map.put("ad_sdk", String.valueOf(AdConstants.AdType.SDK));

                map.put("fst_scene", String.valueOf(adParams.getScene()));

                // One timestamp for both intervals. Example: now 20000, parseLeadingLong result
                // 15000 and expose time 18000 give timeInterval 5000 and expoTime 2000.
                long nowTime = System.currentTimeMillis();
                map.put("timeInterval", String.valueOf(nowTime - AdUtils2.parseLeadingLong(adItem.getAdId())));

                map.put("expoTime", String.valueOf(nowTime - adItem.getExposeTime()));
                // Unlike the click reports, this exposure sends no currentAlpha or
                // clickCoordinate.
                if (layoutStyle != null) {
                    map.put("adAlpha", String.valueOf(layoutStyle.adAlpha));
                    map.put("btnAlpha", String.valueOf(layoutStyle.btnAlpha));
                    map.put("closeAlpha", String.valueOf(layoutStyle.closeAlpha));
                    if (!TextUtils.isEmpty(layoutStyle.btnCoordinate)) {
                        map.put("btnCoordinate", layoutStyle.btnCoordinate);
                    }
                    if (!TextUtils.isEmpty(layoutStyle.adAreaCover)) {
                        map.put("adAreaCover", layoutStyle.adAreaCover);
                    }
                    if (!TextUtils.isEmpty(layoutStyle.closeAreaCover)) {
                        map.put("closeAreaCover", layoutStyle.closeAreaCover);
                    }
                    if (!TextUtils.isEmpty(layoutStyle.closeCoordinate)) {
                        map.put("closeCoordinate", layoutStyle.closeCoordinate);
                    }
                    if (!TextUtils.isEmpty(layoutStyle.adCoordinate)) {
                        map.put("adCoordinate", layoutStyle.adCoordinate);
                    }
                }
                if (adItem.isButtonAvailable()) {
                    AdContent adContent = adItem.getButtonInfo();
                    if (adContent != null && adContent.isButtonValid()) {
                        map.put("button_url", Base64.encodeToString(adContent.getButtonUrl().getBytes(), Base64.NO_WRAP));
                    }
                }

                send(adItem.getAdId(), adItem.getSessionId(), adParams.getExtraParamsJSON(), null, map);
            }
        });

    }

    /**
     * Queues one exposure (cfrom 211, ptype 4, renderType 4) for a whole batch; a null params
     * returns before scheduling. Example: exposeStartTime 1000 and now 3500 give expoTime 2500.
     */
    public static void reportBatchExposure(final long exposeStartTime, final String requestId, final BaseAdParams adParams, final String adMsg) {
        if (adParams == null) {
            return;
        }
        TaskExecutor.execute(new SafeRunnable() {
            @Override
            public void safelyRun() {
                Map<String, String> map = new HashMap<>();
                map.put("cfrom", "211");
                map.put("ptype", "4");
                map.put("renderType", "4");
                map.put("ad_sdk", String.valueOf(AdConstants.AdType.SDK));
                map.put("fst_scene", String.valueOf(adParams.getScene()));
                // admsg is omitted when null or empty.
                if (!TextUtils.isEmpty(adMsg)) {
                    map.put("admsg", adMsg);
                }
                long currentTime = System.currentTimeMillis();
                map.put("timeInterval", String.valueOf(currentTime - AdUtils2.parseLeadingLong(requestId)));
                map.put("expoTime", String.valueOf(currentTime - exposeStartTime));
                // requestId is both the timeInterval source and the ad id.
                send(requestId, adParams.getPositionId(), adParams.getExtraParamsJSON(), null, map);
            }
        });
    }

    /**
     * Sends one arbitrary key/value pair (cfrom 414) synchronously. The key is put after cfrom and
     * id, so a key named cfrom or id replaces them. No content is set.
     */
    public static void reportKeyValue(AdItem2 adItem, String key, String value) {
        if (adItem == null) return;
        Map<String, String> map = new HashMap<String, String>();
        map.put("cfrom", "414");
        map.put("id", adItem.getId());
        map.put(key, value);
        ReportData data = new ReportData(ReportData.buildUrl("https://adsdk.vendor.example", map), "vendor");
        data.setSessionId(adItem.getSessionId());
        data.setAdId(adItem.getAdId());
        data.setMessage(adItem.getPtype());
        send(data);
    }

    /**
     * Exposure variant with icon and card details (cfrom 211, status 1). materialids comes only
     * from video info; interactiveStyle is 2 with interactive info, else 1.
     */
    public static void reportExposure(final AdItem2 adItem, final int iconStatus, final String extraParams, final int scene, final int materialStyle, final int reportingStyle, final int topCardIndex) {
        if (adItem == null) return;
        TaskExecutor.execute(new SafeRunnable() {
            @Override
            public void safelyRun() {
                Map<String, String> map = new HashMap<String, String>(8);
                map.put("cfrom", "211");
                map.put("ptype", adItem.getPtype());
                map.put("id", adItem.getId());
                if (adItem.getContentProvider() != null) {
                    map.put("contentProvider", String.valueOf(adItem.getContentProvider()));
                }
                map.put("material_style", String.valueOf(materialStyle));
                map.put("token", adItem.getToken());
                // Overloads pass Integer.MAX_VALUE for no top card; any index from 0 upward other
                // than that value sends ifTopcard=1, and negatives send nothing.
                if (topCardIndex >= 0 && topCardIndex != Integer.MAX_VALUE) {
                    map.put("ifTopcard", "1");
                }
                if (adItem.getVideoInfo() != null) {
                    map.put("materialids", adItem.getVideoInfo().getVideoId());
                }
                map.put("interactiveStyle", adItem.getInteractiveInfo() != null ? "2" : "1");
                // Same pricing rule as the other item exposure: price type 1 only,
                // getBiddingPriceCp for bidding type 2.
                if (adItem.getPriceType() == 1) {
                    if (!TextUtils.isEmpty(adItem.getPriceTag())) {
                        map.put("price_tag", String.valueOf(adItem.getPriceTag()));
                    }
                    if (adItem.getBiddingType() == 2) {
                        map.put("bidding_price", String.valueOf(adItem.getBiddingPriceCp()));
                    } else {
                        map.put("bidding_price", String.valueOf(adItem.getBiddingPrice()));
                    }
                }
                map.put("status", String.valueOf(1));
                map.put("iconStatus", String.valueOf(iconStatus));
                map.put("dspid", String.valueOf(adItem.getDspId()));
                map.put("ad_sdk", String.valueOf(AdConstants.AdType.SDK));
                map.put("fst_scene", String.valueOf(scene));
                map.put("file_flag", String.valueOf(adItem.getFileFlag()));
                long currentTime = System.currentTimeMillis();
                map.put("timeInterval", String.valueOf(currentTime - AdUtils2.parseLeadingLong(adItem.getAdId())));
                map.put("expoTime", String.valueOf(currentTime - adItem.getExposeTime()));
                if (adItem.isButtonAvailable()) {
                    AdContent adContent = adItem.getButtonInfo();
                    if (adContent != null && adContent.isButtonValid()) {
                        map.put("button_url", Base64.encodeToString(adContent.getButtonUrl().getBytes(), Base64.NO_WRAP));
                    }
                }
                // reportingStyle -1 means none.
                if (reportingStyle != -1) {
                    map.put("reportingStyle", String.valueOf(reportingStyle));
                }
                send(adItem.getAdId(), adItem.getSessionId(), extraParams, null, map);
            }
        });
    }

    /**
     * No reporting style and no top card.
     */
    public static void reportExposure(AdItem2 adItem, int iconStatus, String extraParams, int scene, int materialStyle) {
        reportExposure(adItem, iconStatus, extraParams, scene, materialStyle, -1, Integer.MAX_VALUE);
    }

    /**
     * Top card index given; reporting style -1.
     */
    public static void reportExposure(AdItem2 adItem, int iconStatus, String extraParams, int scene, int materialStyle, int topCardIndex) {
        reportExposure(adItem, iconStatus, extraParams, scene, materialStyle, -1, topCardIndex);
    }

    /**
     * Exposure from plain strings rather than an AdItem2; isSDKADN defaults to false.
     */
    public static void reportExposure(String ptype, String adSdk, String token, String positionId, String extraParams,
                                      int scene, String requestId, String exId, long startTime, int contentProvider) {
        reportExposure(ptype, adSdk, token, positionId, extraParams, scene, requestId,
                exId, startTime, false, contentProvider);
    }

    /**
     * cfrom 211; contentProvider -999 is omitted, and ex_id follows the same rule as in
     * reportAdResponse but keyed on adSdk. expoTime is now minus startTime.
     */
    public static void reportExposure(final String ptype, final String adSdk, final String token, final String positionId, final String extraParams,
                                      final int scene, final String requestId, final String exId, final long startTime, final boolean isSDKADN, final int contentProvider) {
        TaskExecutor.execute(new SafeRunnable() {
            @Override
            public void safelyRun() {
                Map<String, String> map = new HashMap<>();
                map.put("cfrom", "211");
                map.put("ptype", ptype);
                map.put("token", token);
                if (isSDKADN) {
                    map.put("bidSdk", adSdk);
                } else {
                    map.put("ad_sdk", adSdk);
                }
                if (contentProvider != -999) {
                    map.put("contentProvider", String.valueOf(contentProvider));
                }
                long currentTime = System.currentTimeMillis();
                map.put("timeInterval", String.valueOf(currentTime - AdUtils2.parseLeadingLong(requestId)));
                map.put("expoTime", String.valueOf(currentTime - startTime));
                if (!TextUtils.isEmpty(adSdk) && !String.valueOf(AdConstants.AdType.SDK).equals
                        (adSdk) && !TextUtils.isEmpty(exId)) {
                    map.put("ex_id", exId);
                }
                map.put("fst_scene", String.valueOf(scene));
                // requestId becomes the ad id and positionId the session id.
                send(requestId, positionId, extraParams, null, map);
            }
        });
    }

    /**
     * String-based click overload with isSDKADN false.
     */
    public static void reportClickEvent(String ptype, String adSdk, String token, String positionId, String extraParams,
                                        int scene, String requestId, String exId, int contentProvider) {
        reportClickEvent(ptype, adSdk, token, positionId, extraParams, scene, requestId,
                exId, false, contentProvider);
    }

    /**
     * String-based click report (cfrom 212), built like the string exposure but with no expoTime.
     */
    public static void reportClickEvent(final String ptype, final String adSdk, final String token, final String positionId, final String extraParams,
                                        final int scene, final String requestId, final String exId, final boolean isSDKADN, final int contentProvider) {
        TaskExecutor.execute(new SafeRunnable() {
            @Override
            public void safelyRun() {
                Map<String, String> map = new HashMap<>();
                map.put("cfrom", "212");
                map.put("ptype", ptype);
                map.put("token", token);
                if (isSDKADN) {
                    map.put("bidSdk", adSdk);
                } else {
                    map.put("ad_sdk", adSdk);
                }
                if (contentProvider != -999) {
                    map.put("contentProvider", String.valueOf(contentProvider));
                }
                map.put("timeInterval", String.valueOf(System.currentTimeMillis() - AdUtils2.parseLeadingLong(requestId)));
                if (!TextUtils.isEmpty(adSdk) && !String.valueOf
                        (AdConstants.AdType.SDK).equals(adSdk) && !TextUtils.isEmpty
                        (exId)) {
                    map.put("ex_id", exId);
                }
                map.put("fst_scene", String.valueOf(scene));
                send(requestId, positionId, extraParams, null, map);
            }
        });
    }

    /**
     * Reports a web-download decision (cfrom 227) synchronously; isDownload is sent as ifWebDl.
     */
    public static void reportWebDownload(AdItem2 item, String message, final int isDownload) {
        if (item == null) return;
        Map<String, String> map = new HashMap<String, String>();
        map.put("cfrom", "227");
        map.put("ptype", item.getPtype());
        map.put("ifWebDl", String.valueOf(isDownload));
        map.put("token", item.getToken());
        map.put("id", item.getId());
        AdLinkInfo linkInfo = item.getLinkInfo();

        // Formats 5 and 12 report the direct URL; other formats use the link info URL, and with no
        // link info no url key is sent.
        if (item.getAdFormat() == 5 || item.getAdFormat() == 12) {
            map.put("url", item.getDirectUrl());
        } else if (linkInfo != null) {
            map.put("url", linkInfo.getUrl());
        }

        map.put("dspid", String.valueOf(item.getDspId()));
        map.put("renderType", String.valueOf(item.getRenderInfo() == null ? -1 : item.getRenderInfo().getRenderType()));
        if (item.getVideoInfo() != null) {
            map.put("materialids", item.getVideoInfo().getVideoId());
        } else if (item.getMaterial() != null) {
            map.put("materialids", item.getMaterial().getMaterialIds());
        }

        send(item.getAdId(), item.getSessionId(), message, null, map);
    }

    /**
     * Fills the ad's notice URL and queues it as is, without buildUrl or a cfrom key; no notice
     * URL means no report. biddingSessionId becomes the content.
     */
    public static void reportAuctionLoss(final AdItem2 adItem, final int bidResult, final int winPrice,
                                             final int lossReason,
                                             final String biddingSessionId) {
        if (adItem == null || TextUtils.isEmpty(adItem.getNoticeUrl())) return;
        String url = adItem.getNoticeUrl();
        // Any bidResult other than 1 is a loss. Example: lossReason 2 fills __AUCTION_LOSS__ with
        // the encoded 2, lossReason 7 with 10001.
        if (bidResult != 1) {
            if (url.contains("__AUCTION_LOSS__")) {
                // reasons outside 1..3 are reported as 10001
                int reportReason = (lossReason < 1 || lossReason > 3) ? 10001 : lossReason;
                url = url.replace("__AUCTION_LOSS__", HttpUtils.encodeValue(String.valueOf
                        (reportReason)));
            }
        } else {
            // A win still fills the loss placeholder with 10001 when bidding type is 2 and
            // winPrice is not positive or above the item's bidding price. Example: bidding price
            // 500 with winPrice 600 gives 10001; winPrice 400 leaves the placeholder as it is.
            if (adItem.getBiddingType() == 2 && (winPrice <= 0 || winPrice > adItem
                    .getBiddingPrice())) {
                if (url.contains("__AUCTION_LOSS__")) {
                    url = url.replace("__AUCTION_LOSS__", HttpUtils.encodeValue(String.valueOf
                            (10001)));
                }
            }
        }
        // The win price is filled for wins and losses alike, e.g. winPrice 450 replaces
        // __WIN_PRICE__ with the encoded text 450.
        if (url.contains("__WIN_PRICE__")) {
            url = url.replace("__WIN_PRICE__", HttpUtils.encodeValue(String.valueOf(winPrice)));
        }
        ReportData reportData = new ReportData(url, "vendor");
        // Stage 1 and count 1 are set here, as in the monitor reports, which also queue a
        // ready-made URL.
        reportData.setStage(1);
        reportData.setMessage(adItem.getPtype());
        reportData.setCount(1);
        reportData.setContent(biddingSessionId);
        send(reportData);
    }

    /**
     * Queues a dismiss report (cfrom 112). The orientation parameter is sent under reason and
     * image becomes the content.
     */
    public static void reportDismiss(final AdItem2 adItem, final int orientation, final String
            image) {
        if (adItem == null) return;
        TaskExecutor.execute(new SafeRunnable() {
            @Override
            public void safelyRun() {
                Map<String, String> map = new HashMap<String, String>(8);
                map.put("cfrom", "112");
                map.put("token", adItem.getToken());
                map.put("ptype", adItem.getPtype());
                map.put("id", adItem.getId());
                if (adItem.getMaterial() != null) {
                    map.put("materialids", adItem.getMaterial().getMaterialIds());
                }
                if (adItem.getVideoInfo() != null && !TextUtils.isEmpty(adItem.getVideoInfo().getVideoId())) {
                    map.put("materialids", adItem.getVideoInfo().getVideoId());
                }
                map.put("dspid", String.valueOf(adItem.getDspId()));
                map.put("reason", String.valueOf(orientation));
                map.put("renderType", String.valueOf(adItem.getRenderInfo() == null ? -1 : adItem.getRenderInfo().getRenderType()));
                send(adItem.getAdId(), adItem.getSessionId(), image, null, map);
            }
        });
    }

    /**
     * Defaults playStatus to an empty string and materialStyle to -1.
     */
    public static void reportPlayEnd(AdItem2 adItem, int clickPosition, int broadcastTime, int closeType, String extraParams, long expoDur) {
        reportPlayEnd(adItem, clickPosition, broadcastTime, closeType, extraParams, "", -1, expoDur);
    }

    /**
     * Queues a play-end report (cfrom 115). A null playStatus is sent as the text null, since
     * String.valueOf on a null object returns that.
     */
    public static void reportPlayEnd(final AdItem2 adItem, final int clickPosition, final int broadcastTime, final
            int closeType, final String extraParams, final String playStatus, final int materialStyle, final long expoDur) {
        if (adItem == null) return;
        TaskExecutor.execute(new SafeRunnable() {
            @Override
            public void safelyRun() {
                Map<String, String> map = new HashMap<String, String>(8);
                map.put("cfrom", "115");
                map.put("ptype", adItem.getPtype());
                map.put("id", adItem.getId());
                map.put("token", adItem.getToken());
                map.put("dspid", String.valueOf(adItem.getDspId()));
                if (materialStyle != -1) {
                    map.put("material_style", String.valueOf(materialStyle));
                }
                // Layout type 9 adds clickPosition; broadcasttime is added only when clickPosition
                // is 1.
                if (adItem.getLayoutType() == 9) {
                    if (clickPosition == 1) {
                        map.put("broadcasttime", String.valueOf(broadcastTime));
                    }
                    map.put("clickPosition", String.valueOf(clickPosition));
                }
                if (adItem.getVideoInfo() != null) {
                    map.put("materialids", adItem.getVideoInfo().getVideoId());
                } else if (adItem.getMaterial() != null) {
                    map.put("materialids", adItem.getMaterial().getMaterialIds());
                }
                map.put("file_flag", String.valueOf(adItem.getFileFlag()));
                map.put("renderType", String.valueOf(adItem.getRenderInfo() != null ? adItem.getRenderInfo().getRenderType() : -1));
                map.put("closetype", String.valueOf(closeType));
                map.put("playsstatus", String.valueOf(playStatus));
                map.put("expoDur", String.valueOf(expoDur));
                map.put("timeInterval", String.valueOf(System.currentTimeMillis() - AdUtils2.parseLeadingLong(adItem.getAdId())));
                send(adItem.getAdId(), adItem.getSessionId(), extraParams, null, map);
            }
        });
    }

    /**
     * Play end for a group of ads (ptype 4, renderType 4). adType goes to closetype and bidScene
     * to expoDur; through send, the ptype parameter becomes the session id and imageUrl the
     * content.
     */
    public static void reportPlayEnd(final String adId, final String ptype, final int adType, final String
            imageUrl, final long bidScene) {
        TaskExecutor.execute(new SafeRunnable() {
            @Override
            public void safelyRun() {
                Map<String, String> map = new HashMap<String, String>(8);
                map.put("cfrom", "115");
                map.put("ptype", "4");
                map.put("renderType", String.valueOf(4));
                map.put("closetype", String.valueOf(adType));
                map.put("expoDur", String.valueOf(bidScene));
                map.put("timeInterval", String.valueOf(System.currentTimeMillis() - AdUtils2.parseLeadingLong(adId)));
                send(adId, ptype, imageUrl, null, map);
            }
        });

    }

    /**
     * Queues a close report (cfrom 111). The item's material and properties are read without
     * checks, so both must be non-null. mCloseTime is sent as both showTime and expoDur,
     * mOrientation as closetype.
     */
    public static void reportClose(final AdItem2 item, final BaseAdParams properties, final long
            mCloseTime, final int mOrientation) {
        if (item == null) return;
        TaskExecutor.execute(new SafeRunnable() {
            @Override
            public void safelyRun() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("cfrom", "111");
                map.put("ptype", item.getPtype());
                map.put("id", item.getId());
                map.put("materialids", item.getMaterial().getMaterialIds());
                map.put("reqTime", String.valueOf(item.getRequestTime()));
                map.put("showTime", String.valueOf(mCloseTime));
                map.put("dspid", String.valueOf(item.getDspId()));
                map.put("token", item.getToken());
                map.put("closetype", String.valueOf(mOrientation));
                map.put("expoDur", String.valueOf(mCloseTime));
                map.put("timeInterval", String.valueOf(System.currentTimeMillis() - AdUtils2.parseLeadingLong(item.getAdId())));
                send(item.getAdId(), item.getSessionId(), properties.getExtraParamsJSON(), null, map);
            }
        });
    }

    /**
     * Queues a listener report (cfrom 233); listenerType is 1 when mType is true, else 2. A null
     * item still sends a report with only cfrom and listenerType and empty ad and session ids.
     */
    public static void reportListener(boolean mType, AdItem2 adItem) {
        TaskExecutor.execute(new SafeRunnable() {
            @Override
            public void safelyRun() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("cfrom", "233");

                map.put("listenerType", mType ? "1" : "2");
                if (adItem != null) {
                    map.put("ptype", adItem.getPtype());
                    map.put("id", adItem.getId());
                    map.put("dspid", String.valueOf(adItem.getDspId()));
                    map.put("token", adItem.getToken());
                    map.put("renderType", String.valueOf(adItem.getRenderInfo() == null ? -1 : adItem.getRenderInfo().getRenderType()));
                }
                // With a null item there is no ptype key, so the message is null too.
                send(adItem != null ? adItem.getAdId() : "", adItem != null ? adItem.getSessionId() : "", "", null, map);
            }
        });

    }

    /**
     * Queues a download-status report (cfrom 234) from loose values instead of an item;
     * downloadStatus is sent as appDldStatus and the content is empty.
     */
    public static void reportDownloadStatus(final String adId, final String sessionId, final String ptype, final int
            renderType, final String token, final String id, final int dspId, final int downloadStatus) {
        TaskExecutor.execute(new SafeRunnable() {
            @Override
            public void safelyRun() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("cfrom", "234");
                map.put("appDldStatus", String.valueOf(downloadStatus));
                map.put("ptype", ptype);
                map.put("id", id);
                map.put("dspid", String.valueOf(dspId));
                map.put("token", token);
                map.put("renderType", String.valueOf(renderType));
                send(adId, sessionId, "", null, map);
            }
        });
    }

    /**
     * Like reportDownloadStatus but cfrom 235, with dldStatus and 1/0 flags for the global and
     * common download listeners.
     */
    public static void reportDownloadListener(final String adId, final String sessionId, final String ptype, final
    int renderType,
                                              final String token,
                                              final String id,
                                              final int dspId, final int downloadStatus,
                                              final boolean globalListener, final boolean commonListener) {
        TaskExecutor.execute(new SafeRunnable() {
            @Override
            public void safelyRun() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("cfrom", "235");
                map.put("dldStatus", String.valueOf(downloadStatus));
                map.put("globalDldListener", globalListener ? "1" : "0");
                map.put("commonDldListener", commonListener ? "1" : "0");
                map.put("ptype", ptype);
                map.put("id", id);
                map.put("dspid", String.valueOf(dspId));
                map.put("token", token);
                map.put("renderType", String.valueOf(renderType));
                send(adId, sessionId, "", null, map);
            }
        });
    }

    /**
     * Queues an install or deep-link status report (cfrom 215); advertiserId becomes the content.
     */
    public static void reportInstallStatus(final AdItem2 item, final int status, final String image, final
    String advertiserId) {
        if (item == null) {
            return;
        }
        TaskExecutor.execute(new SafeRunnable() {
            @Override
            public void safelyRun() {
                Map<String, String> map = new HashMap<String, String>(8);
                map.put("cfrom", "215");
                map.put("ptype", item.getPtype());
                map.put("id", item.getId());
                map.put("token", item.getToken());
                if (item.getVideoInfo() != null) {
                    map.put("materialids", item.getVideoInfo().getVideoId());
                } else if (item.getMaterial() != null) {
                    map.put("materialids", item.getMaterial().getMaterialIds());
                }
                map.put("status", String.valueOf(status));
                map.put("dspid", String.valueOf(item.getDspId()));
                map.put("renderType", String.valueOf(item.getRenderInfo() == null ? -1 : item.getRenderInfo().getRenderType()));
                // Only status 1 carries a reason, taken from the image argument;
                // reportUnlockFailure relies on this to send unlock_auth_failure.
                if (1 == status) {
                    map.put("reason", image);
                }
                // install_status is added only when the SystemUtils device check returns false and
                // the app material names a package; the value is what PackageInstallCache returns
                // for that package.
                if (!SystemUtils.isVivoPhone() && item.getAppMaterial() != null && !TextUtils.isEmpty(item.getAppMaterial().getPackageName())) {
                    map.put("install_status", String.valueOf(PackageInstallCache.isPackageInstalled(AppContextHolder.getAppContext(), item.getAppMaterial().getPackageName())));
                }

                send(item.getAdId(), item.getSessionId(), advertiserId, null, map);
            }
        });

    }
    /**
     * Queues a video-play report (cfrom 217) from loose strings on the videoplay path, without an
     * ad item.
     */
    public static void reportVideoPlayAd(final String ptype, final String adSdk, final String token, final String sessionId, final String
            extraParams, final String adId) {
        TaskExecutor.execute(new SafeRunnable() {
            @Override
            public void safelyRun() {
                Map<String, String> map = new HashMap<>();
                map.put("cfrom", "217");
                map.put("ptype", ptype);
                map.put("token", token);
                map.put("ad_sdk", adSdk);

                ReportData data = new ReportData(ReportData.buildUrl("https://adsdk.vendor.example/videoplay", map), "vendor");
                data.setSessionId(sessionId);
                data.setAdId(adId);
                data.setMessage(ptype);
                data.setContent(extraParams);
                send(data);
            }
        });
    }

    /**
     * Queues a broadcast report (cfrom 118) on the videoplay path. Video info is read without a
     * check, so it must be non-null. broadcastType goes to broadcasttime, and the token parameter
     * becomes content while the item's own token is in the query.
     */
    public static void reportBroadcast(final AdItem2 item, final int
            broadcastType, final int status, final String token) {
        if (item == null) return;
        TaskExecutor.execute(new SafeRunnable() {
            @Override
            public void safelyRun() {
                Map<String, String> map = new HashMap<String, String>(8);
                map.put("cfrom", "118");
                map.put("ptype", item.getPtype());
                map.put("id", item.getId());
                map.put("token", item.getToken());
                map.put("materialids", item.getVideoInfo().getVideoId());
                map.put("dspid", String.valueOf(item.getDspId()));
                map.put("broadcasttime", String.valueOf(broadcastType));
                map.put("status", String.valueOf(status));
                map.put("renderType", String.valueOf(item.getRenderInfo() == null ? -1 : item.getRenderInfo().getRenderType()));
                ReportData reportData = new ReportData(ReportData.buildUrl("https://adsdk.vendor.example/videoplay", map), "vendor");
                reportData.setAdId(item.getAdId());
                reportData.setContent(token);
                reportData.setMessage(item.getPtype());
                reportData.setSessionId(item.getSessionId());
                send(reportData);
            }
        });
    }

    /**
     * Defaults: empty display page, not compliant, material style -1, then no extra map and top
     * card Integer.MAX_VALUE through the next overload.
     */
    public static void reportVideoClick(boolean dlConfig, AdItem2 adItem, int clickArea, int preturn, int iconStatus, int scene, String extraParams, int fstScene,
                                        int realX, int realY, int x, int y, AdLayoutStyle layoutStyle) {
        reportVideoClick(dlConfig, adItem, clickArea, preturn, iconStatus, scene, extraParams, fstScene, realX, realY, x, y, "", false, -1, layoutStyle);
    }

    /**
     * Adds no extra map and no top card.
     */
    public static void reportVideoClick(boolean dlConfig, AdItem2 adItem, int clickArea, int preturn, int iconStatus, int scene, String extraParams, int fstScene,
                                        int realX, int realY, int x, int y, String displayPage, boolean isCompliant, int materialStyle, AdLayoutStyle layoutStyle) {
        reportVideoClick(dlConfig, adItem, clickArea, preturn, iconStatus, scene, extraParams, fstScene, realX, realY, x, y, displayPage, isCompliant, materialStyle, null, Integer.MAX_VALUE, layoutStyle);
    }

    /**
     * Adds no top card.
     */
    public static void reportVideoClick(boolean dlConfig, AdItem2 adItem, int clickArea, int preturn, int iconStatus, int scene, String extraParams, int fstScene,
                                        int realX, int realY, int x, int y, String displayPage, boolean isCompliant, int materialStyle, Map<String, String> extraMap,
                                        AdLayoutStyle layoutStyle) {
        reportVideoClick(dlConfig, adItem, clickArea, preturn, iconStatus, scene, extraParams, fstScene, realX, realY, x, y, displayPage, isCompliant, materialStyle, extraMap, Integer.MAX_VALUE, layoutStyle);
    }

    /**
     * Video click report (cfrom 212, ptype and message fixed to 9) queued through the
     * single-argument send. Caller extras go in first, so every fixed key overrides an extra with
     * the same name.
     */
    public static void reportVideoClick(final boolean dlConfig, final AdItem2 adItem, final int clickArea, final int preturn, final int iconStatus, final int scene,
                                        final String extraParams, final int fstScene, final int realX, final int realY, final int x, final int y,
                                        final String displayPage, final boolean isCompliant, final int materialStyle, final Map<String, String> extraMap,
                                        final int topCardIndex, final AdLayoutStyle layoutStyle) {
        if (adItem == null) {
            return;
        }
        TaskExecutor.execute(new SafeRunnable() {
            @Override
            public void safelyRun() {
                Map<String, String> map = new HashMap<String, String>(16);
                if (extraMap != null) {
                    map.putAll(extraMap);
                }
                map.put("cfrom", "212");
                if (adItem.getContentProvider() != null) {
                    map.put("contentProvider", String.valueOf(adItem.getContentProvider()));
                }
                map.put("ptype", "9");
                map.put("id", adItem.getId());
                if (adItem.getVideoInfo() != null && !TextUtils.isEmpty(adItem.getVideoInfo().getVideoId())) {
                    map.put("materialids", adItem.getVideoInfo().getVideoId());
                }
                if (topCardIndex >= 0 && topCardIndex != Integer.MAX_VALUE) {
                    map.put("ifTopcard", "1");
                }
                map.put("interactiveStyle", adItem.getInteractiveInfo() != null ? "2" : "1");
                map.put("token", adItem.getToken());
                map.put("dspid", String.valueOf(adItem.getDspId()));
                map.put("realX", String.valueOf(realX));
                map.put("realY", String.valueOf(realY));
                map.put("x", String.valueOf(x));
                map.put("y", String.valueOf(y));
                // scene and fst_scene are separate values: scene also decides iconStatus below,
                // while fstScene is only sent.
                map.put("scene", String.valueOf(scene));
                map.put("preturn", String.valueOf(preturn));
                map.put("clickArea", String.valueOf(clickArea));
                if (adItem.getRenderInfo() != null) {
                    map.put("monitorSetUp", String.valueOf(adItem.getRenderInfo().getMonitorSetUp()));
                }
                map.put("timeInterval", String.valueOf(System.currentTimeMillis() - AdUtils2.parseLeadingLong(adItem.getAdId())));
                map.put("ad_sdk", String.valueOf(AdConstants.AdType.SDK));
                if (adItem.getLayoutType() == 9) {
                    map.put("file_flag", String.valueOf(adItem.getFileFlag()));
                }

                if (materialStyle != -1) {
                    map.put("material_style", String.valueOf(materialStyle));
                }

                int renderType = adItem.getRenderInfo() != null ? adItem.getRenderInfo().getRenderType() : -1;
                map.put("renderType", String.valueOf(renderType));

                map.put("dlCfg", dlConfig ? "2" : "1");
                if (AdValidator.isComplianceRequired(adItem)) {
                    if (isCompliant) {
                        map.put("if_app_compliance_elements", String.valueOf(1));
                    } else {
                        map.put("if_app_compliance_elements", String.valueOf(0));
                    }
                }
                // iconStatus only for scene 1 or 4.
                if (scene == 1 || scene == 4) {
                    map.put("iconStatus", String.valueOf(iconStatus));
                }
                map.put("fst_scene", String.valueOf(fstScene));

                if (!TextUtils.isEmpty(displayPage)) {
                    map.put("display_page", displayPage);
                }
                // file_flag is sent for every video click, whatever the layout type.
                map.put("file_flag", String.valueOf(adItem.getFileFlag()));
                if (adItem.isButtonAvailable()) {
                    AdContent adContent = adItem.getButtonInfo();
                    if (adContent != null && adContent.isButtonValid()) {
                        map.put("button_url", Base64.encodeToString(adContent.getButtonUrl().getBytes(), Base64.NO_WRAP));
                    }
                }

                map.put("area", String.valueOf(adItem.getArea()));

                if (adItem.getAppMaterial() != null) {
                    AdMaterial2 adMaterial2 = adItem.getAppMaterial();
                    if (adMaterial2.isServerDlCfg()) {
                        map.put("serverDlCfg", String.valueOf(adMaterial2.getServerDlCfgValue()));
                    }
                }

                if (layoutStyle != null) {
                    map.put("adAlpha", String.valueOf(layoutStyle.adAlpha));
                    map.put("btnAlpha", String.valueOf(layoutStyle.btnAlpha));
                    map.put("closeAlpha", String.valueOf(layoutStyle.closeAlpha));
                    map.put("currentAlpha", String.valueOf(layoutStyle.currentAlpha));
                    if (!TextUtils.isEmpty(layoutStyle.btnCoordinate)) {
                        map.put("btnCoordinate", layoutStyle.btnCoordinate);
                    }
                    if (!TextUtils.isEmpty(layoutStyle.clickCoordinate)) {
                        map.put("clickCoordinate", layoutStyle.clickCoordinate);
                    }
                    if (!TextUtils.isEmpty(layoutStyle.adCoordinate)) {
                        map.put("adCoordinate", layoutStyle.adCoordinate);
                    }
                    if (!TextUtils.isEmpty(layoutStyle.adAreaCover)) {
                        map.put("adAreaCover", layoutStyle.adAreaCover);
                    }
                    if (!TextUtils.isEmpty(layoutStyle.closeAreaCover)) {
                        map.put("closeAreaCover", layoutStyle.closeAreaCover);
                    }
                    if (!TextUtils.isEmpty(layoutStyle.closeCoordinate)) {
                        map.put("closeCoordinate", layoutStyle.closeCoordinate);
                    }
                }

                ReportData data = new ReportData(ReportData.buildUrl("https://adsdk.vendor.example", map), "vendor");
                data.setAdId(adItem.getAdId());
                data.setContent(extraParams);
                data.setMessage("9");
                data.setSessionId(adItem.getSessionId());
                send(data);
            }
        });

    }

    /**
     * Reports the video ad area (cfrom 406) synchronously on the videoplay path; ptype and adSdk
     * come from the caller rather than the item.
     */
    public static void reportVideoAdArea(AdItem2 item, String ptype, String adSdk, String
            extraParams) {
        if (item == null) return;
        Map<String, String> map = new HashMap<String, String>();
        map.put("cfrom", "406");
        map.put("ptype", ptype);
        map.put("ad_sdk", adSdk);
        if (item.getVideoInfo() != null) {
            map.put("materialids", item.getVideoInfo().getVideoId());
        }

        map.put("token", item.getToken());
        map.put("id", item.getId());

        map.put("dspid", item.getDspId() + "");

        map.put("renderType", String.valueOf(item.getRenderInfo() == null ? -1 : item.getRenderInfo().getRenderType()));
        map.put("area", String.valueOf(item.getArea()));

        if (item.getAppMaterial() != null) {
            AdMaterial2 adMaterial2 = item.getAppMaterial();
            if (adMaterial2.isServerDlCfg()) {
                map.put("serverDlCfg", String.valueOf(adMaterial2.getServerDlCfgValue()));
            }
        }

        ReportData reportData = new ReportData(ReportData.buildUrl("https://adsdk.vendor.example/videoplay", map), "vendor");
        reportData.setSessionId(item.getSessionId());
        reportData.setAdId(item.getAdId());
        reportData.setContent(extraParams);
        reportData.setMessage(ptype);
        send(reportData);
    }

    /**
     * Overload with no coordinates (all -999) and no shake detail, but with click source and label
     * values.
     */
    public static void reportAdEvent(AdItem2 item, AdEventModel.ActionType actionType, int clickSource, String actionValue, String labelValue,
                                     String sceneValue, String sourceValue, AdEventModel.ClickType clickType, String reportTime) {
        reportAdEvent(item, actionType, -999, -999, -999, -999, null, -999, -999, -999, -999,
                clickSource, actionValue, labelValue, sceneValue, sourceValue, clickType, reportTime);
    }

    /**
     * Overload with every coordinate -999 and no click type, used by reportThirdPartyEvent.
     */
    public static void reportAdEvent(AdItem2 item, AdEventModel.ActionType actionType, String
            reportTime) {
        reportAdEvent(item, actionType, -999, -999, -999, -999, -999, -999, -999, -999,
                null, reportTime);
    }

    /**
     * Overload that fills only token and message, with click source 1 and empty strings elsewhere.
     */
    public static void reportAdEvent(AdItem2 item, AdEventModel.ActionType actionType, String token, String
            message) {
        reportAdEvent(item, actionType, -999, -999, -999, -999, null, -999, -999, -999, -999,
                1, "", "", "", "", null, "", "", token, message, "");
    }

    /**
     * Overload with only the real down/up coordinates; the other four are -999.
     */
    public static void reportAdEvent(AdItem2 item, AdEventModel.ActionType actionType, int realDownX, int realDownY, int realUpX, int realUpY) {
        reportAdEvent(item, actionType, -999, -999, -999, -999, realDownX, realDownY, realUpX, realUpY, null, "");
    }

    /**
     * Adds no shake detail.
     */
    public static void reportAdEvent(AdItem2 item, AdEventModel.ActionType actionType, int downX, int downY, int upX, int upY, int realDownX, int realDownY, int realUpX, int realUpY, AdEventModel.ClickType clickType, String reportTime) {
        reportAdEvent(item, actionType, downX, downY, upX, upY, realDownX, realDownY, realUpX, realUpY, null, clickType, reportTime);
    }

    /**
     * Adds click source 1 and empty action, label, scene and source values.
     */
    public static void reportAdEvent(AdItem2 item, AdEventModel.ActionType actionType, int downX, int downY, int upX, int upY,
                                     int realDownX, int realDownY, int realUpX, int realUpY, ShakeReportData eventDetail, AdEventModel.ClickType clickType, String reportTime) {
        reportAdEvent(item, actionType, downX, downY, upX, upY, eventDetail, realDownX, realDownY, realUpX, realUpY,
                1, "", "", "", "", clickType, reportTime);
    }

    /**
     * Core of the monitor reports: for each MaterialEntry whose type equals the action's value,
     * fills its URL template through HttpUtils.buildReportUrl and queues the result with the
     * entry's stage and count 1. An item with no entries returns at once.
     */
    public static void reportAdEvent(final AdItem2 item, final AdEventModel.ActionType actionType, final int downX, final int downY, final int upX, final int upY,
                                     final ShakeReportData eventDetail, final int realDownX, final int realDownY, final int realUpX, final int realUpY,
                                     final int clickSource, final String actionValue, final String labelValue, final String sceneValue, final String sourceValue,
                                     final AdEventModel.ClickType clickType, final String reportTime, final String trackValue, final String token,
                                     final String message, final String suffixValue) {
        if (item == null || item.getAdMaterialList() == null || item.getAdMaterialList().size() <= 0) {
            return;
        }
        // Runs on the caller's thread before scheduling, so the show or click flag is set before
        // the URLs are queued, and a second call right after is skipped when repeats are not
        // allowed.
        if (isSkippedAction(item, actionType, clickSource)) {
            return;
        }
        TaskExecutor.execute(new SafeRunnable() {
            @Override
            public void safelyRun() {
                List<MaterialEntry> targetReportEntries = new ArrayList<>();
                for (MaterialEntry reportEntry : item.getAdMaterialList()) {
                    // Matching entries are collected first; no match queues nothing.
                    if (reportEntry.getType() == actionType.getValue()) {
                        targetReportEntries.add(reportEntry);
                    }
                }
                // extraValue is computed once and shared by all matching entries.
                String extraValue = AdActionUtils.getExtraValue(item, actionType, clickType);
                for (MaterialEntry reportEntry : targetReportEntries) {
                    // Each entry gets its own current timestamp.
                    ReportData reportData = new ReportData(HttpUtils.buildReportUrl(reportEntry.getUrlTemplate(),
                            System.currentTimeMillis(), 0, downX, downY, upX, upY, realDownX, realDownY, realUpX, realUpY,
                            eventDetail, clickSource, actionValue, labelValue, sceneValue, sourceValue, extraValue,
                            item.getBiddingPriceCp(), reportTime, trackValue, token, message, suffixValue), "vendor");
                    reportData.setStage(reportEntry.getStage());
                    reportData.setMessage(item.getPtype());
                    reportData.setCount(1);
                    RequestManager.getInstance().enqueue(reportData);
                }
            }
        });
    }

    /**
     * Adds empty track value, token, message and suffix.
     */
    public static void reportAdEvent(AdItem2 item, AdEventModel.ActionType actionType, int downX, int downY, int upX, int upY,
                                     ShakeReportData eventDetail, int realDownX, int realDownY, int realUpX, int realUpY, int clickSource,
                                     String actionValue, String labelValue, String sceneValue, String sourceValue,
                                     AdEventModel.ClickType clickType, String reportTime) {
        reportAdEvent(item, actionType, downX, downY, upX, upY, eventDetail, realDownX, realDownY, realUpX, realUpY, clickSource,
                actionValue, labelValue, sceneValue, sourceValue, clickType, reportTime, "", "", "", "");
    }

    // Clicks and shows are reported once unless the ad config allows repeats
    private static boolean isSkippedAction(AdItem2 item, AdEventModel.ActionType actionType,
                                           int clickSource) {
        // CLICK and SHOW read the render info without a check, so it must be non-null for those
        // actions.
        if (actionType == AdEventModel.ActionType.CLICK) {
            int repeatAd = 0;
            AdConfig adConfig = item.getAdConfig();
            if (adConfig != null) {
                repeatAd = adConfig.getRepeatReportShowOrClick();
            }
            // Clicks: repeat setting 0 or 1 suppresses a second click; 2 or any other value lets
            // it through. Example: setting 1 with a click already reported returns true.
            if (repeatAd == 0 || repeatAd == 1) {
                if (item.getRenderInfo().isClickReported()) {
                    return true;
                }
            }
            // Clicks from source 2 do not mark the item, so a later click from another source is
            // still reported.
            if (clickSource != 2) {
                item.getRenderInfo().setClickReported(true);
            }
        } else if (actionType == AdEventModel.ActionType.SHOW) {
            int repeatAd = 0;
            AdConfig adConfig = item.getAdConfig();
            if (adConfig != null) {
                repeatAd = adConfig.getRepeatReportShowOrClick();
            }
            // Shows: settings 0 or 2 suppress a repeat; 1 or others let it through.
            if (repeatAd == 0 || repeatAd == 2) {
                if (item.getRenderInfo().isShowReported()) {
                    return true;
                }
            }
            // The show flag is set on every show that gets past the check, whatever the repeat
            // setting.
            item.getRenderInfo().setShowReported(true);
        } else if (actionType == AdEventModel.ActionType.VIDEO_DSP) {
            // VIDEO_DSP monitors are skipped unless AdInfoUtil reports material type 4; other
            // actions are never skipped.
            if (AdInfoUtil.getMaterialType(item) != 4) {
                return true;
            }
        }
        return false;
    }

    /**
     * The ad's third-party (DSP) monitor links of the action; see reportAdEvent.
     */
    public static void reportThirdPartyEvent(AdItem2 item, AdEventModel.ActionType actionType, String reportTime) {
        // Sends with every coordinate -999 and no click type.
        reportAdEvent(item, actionType, reportTime);
    }

    public static void reportThirdPartyEvent(int width, int height, AdItem2 item, AdEventModel.ActionType actionType, int downX,
                                             int downY, int upX, int upY, int realDownX, int realDownY, int realUpX, int realUpY,
                                             AdEventModel.ClickType clickType, String reportTime) {
        // Uses the width/height variant, which passes click source 1 to isSkippedAction.
        reportAdEvent(width, height, item, actionType, downX, downY, upX, upY, realDownX, realDownY, realUpX, realUpY,
                clickType, reportTime);
    }

    /**
     * The host's bid result (1 won, 0 lost) told to the DSP through the ad's notice link.
     */
    public static void reportBidResultToDsp(AdItem2 item, int bidResult, int price, int lossReason, String extraParams) {
        // extraParams lands in the notice report's content.
        reportAuctionLoss(item, bidResult, price, lossReason, extraParams);
    }

    /**
     * The host's bid result told to the SDK's report server.
     */
    public static void reportBidResult(AdItem2 item, int bidResult, int price, int lossReason, String extraParams) {
        // lossReason becomes reportBidding's biddingAdnId, so values outside 1..3 are sent as
        // reason 10001 on a loss.
        reportBidding(item, bidResult, price, lossReason, extraParams);
    }

    /**
     * Monitor variant that passes view width and height to buildReportUrl instead of shake and
     * label values; clicks always count as source 1 for deduplication, so any click not skipped
     * sets the click flag.
     */
    public static void reportAdEvent(final int width, final int height, final AdItem2 item, final AdEventModel
            .ActionType actionType, final int downX, final int downY, final int upX, final int upY, final int realDownX,
                                     final int realDownY, final int realUpX, final int realUpY,
                                     final AdEventModel.ClickType clickType, final String reportTime) {
        if (item == null || item.getAdMaterialList() == null || item.getAdMaterialList().size() <= 0) {
            return;
        }
        if (isSkippedAction(item, actionType, 1)) {
            return;
        }
        TaskExecutor.execute(new SafeRunnable() {
            @Override
            public void safelyRun() {
                List<MaterialEntry> targetReportEntries = new ArrayList<>();
                for (MaterialEntry reportEntry : item.getAdMaterialList()) {
                    if (reportEntry.getType() == actionType.getValue()) {
                        targetReportEntries.add(reportEntry);
                    }
                }
                String extraValue = AdActionUtils.getExtraValue(item, actionType, clickType);
                for (MaterialEntry reportEntry : targetReportEntries) {
                    ReportData reportData = new ReportData(HttpUtils.buildReportUrl(reportEntry
                            .getUrlTemplate(), System.currentTimeMillis(), 0, downX, downY, upX, upY, realDownX,
                            realDownY, realUpX, realUpY, width, height, extraValue, item.getBiddingPriceCp(), reportTime), "vendor");
                    reportData.setStage(reportEntry.getStage());
                    reportData.setCount(1);
                    reportData.setMessage(item.getPtype());
                    RequestManager.getInstance().enqueue(reportData);
                }
            }
        });
    }

    /**
     * Queues a tracking report (cfrom 407) with dlType as reason; an empty dlType or null item
     * returns before scheduling.
     */
    public static void reportAdEventTrack(final AdItem2 item, final String dlType, final String
            message) {
        if (item == null || TextUtils.isEmpty(dlType)) {
            return;
        }
        TaskExecutor.execute(new SafeRunnable() {
            @Override
            public void safelyRun() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("cfrom", "407");
                map.put("ptype", item.getPtype());
                map.put("token", item.getToken());
                map.put("id", item.getId());
                map.put("dspid", String.valueOf(item.getDspId()));
                map.put("reason", dlType);
                map.put("renderType", String.valueOf(item.getRenderInfo() == null ? -1 : item.getRenderInfo().getRenderType()));
                VideoInfo videoInfo = item.getVideoInfo();
                if (videoInfo != null) {
                    map.put("materialids", item.getVideoInfo() != null ? item.getVideoInfo().getVideoId() : "");
                } else {
                    map.put("materialids", item.getMaterial() != null ? item.getMaterial().getMaterialIds() : "");
                }
                send(item.getAdId(), item.getSessionId(), message, null, map);
            }
        });
    }

    /**
     * The outcome of an ad's deep link: status 0 opened, 1 failed with the message.
     */
    public static void reportResult(AdItem2 adItem, int status, String message, String channel) {
        // Maps status 0 to openresult 1 and any other status to 2, always with thirdApp 1.
        reportOpenResult(adItem, 1, status == 0 ? 1 : 2, message, channel);
    }

    /**
     * Queues an open-result report (cfrom 403): plotIndex becomes thirdApp, received becomes
     * openresult and channel becomes content. The render info is read without a check.
     */
    public static void reportOpenResult(final AdItem2 adItem, final int plotIndex, final int received, final String
            reason, final String channel) {
        if (adItem == null) return;
        TaskExecutor.execute(new SafeRunnable() {
            @Override
            public void safelyRun() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("cfrom", "403");
                map.put("ptype", adItem.getPtype());
                map.put("id", adItem.getId());
                map.put("token", adItem.getToken());
                map.put("thirdApp", String.valueOf(plotIndex));
                map.put("renderType", String.valueOf(adItem.getRenderInfo().getRenderType()));
                if (adItem.getVideoInfo() != null) {
                    map.put("materialids", adItem.getVideoInfo().getVideoId());
                } else if (adItem.getMaterial() != null) {
                    map.put("materialids", adItem.getMaterial().getMaterialIds());
                }
                map.put("openresult", String.valueOf(received));
                // The reason goes through AdUtils2.truncateString before it is sent.
                map.put("failreason", AdUtils2.truncateString(reason));
                map.put("dspid", String.valueOf(adItem.getDspId()));
                ReportData data = new ReportData(ReportData.buildUrl("https://adsdk.vendor.example", map), "vendor");
                data.setAdId(adItem.getAdId());
                data.setContent(channel);
                data.setMessage(adItem.getPtype());
                data.setSessionId(adItem.getSessionId());
                send(data);
            }
        });
    }

    /**
     * Reports a slide gesture (cfrom 415, shared with reportExtraParams) synchronously and submits
     * to ReportDispatcher as well as RequestManager.
     */
    public static void reportSlide(AdItem2 item, String message, double angle, double acceleration, double slidingDistance) {
        if (item == null) return;
        Map<String, String> map = new HashMap<String, String>();
        map.put("cfrom", "415");
        map.put("ptype", item.getPtype());
        map.put("token", item.getToken());
        map.put("id", item.getId());
        map.put("dspid", String.valueOf(item.getDspId()));
        if (item.getVideoInfo() != null) {
            map.put("materialids", item.getVideoInfo().getVideoId());
        } else if (item.getMaterial() != null) {
            map.put("materialids", item.getMaterial().getMaterialIds());
        }
        map.put("renderType", String.valueOf(item.getRenderInfo().getRenderType()));
        map.put("ad_sdk", String.valueOf(AdConstants.AdType.SDK));
        // Distance, angle and acceleration are sent only when the item has a button available;
        // doubles use Java's default text form, e.g. 12.5.
        if (item.isButtonAvailable()) {
            AdContent adContent = item.getButtonInfo();
            if (adContent != null && adContent.isButtonValid()) {
                map.put("button_url", Base64.encodeToString(adContent.getButtonUrl().getBytes(), Base64.NO_WRAP));
            }
            map.put("sliding_distance", slidingDistance + "");
            map.put("angle", angle + "");
            map.put("acceleration", acceleration + "");
        }
        ReportData data = new ReportData(ReportData.buildUrl("https://adsdk.vendor.example", map), "vendor");
        data.setContent(message);
        data.setSessionId(item.getSessionId());
        data.setMessage(item.getPtype());
        data.setAdId(item.getAdId());
        ReportDispatcher.getInstance().submit(data);
        RequestManager.getInstance().enqueue(data);
    }

    /**
     * Reports the display page (cfrom 119) synchronously; adItem and its render info are read
     * without a null check. Only message and ad id are set, so no session id is sent.
     */
    public static void reportDisplayPage(final AdItem2 adItem, final String displayPage) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("cfrom", "119");
        map.put("ptype", adItem.getPtype());
        map.put("id", adItem.getId());
        map.put("token", adItem.getToken());
        if (adItem.getVideoInfo() != null) {
            map.put("materialids", adItem.getVideoInfo().getVideoId());
        } else if (adItem.getMaterial() != null) {
            map.put("materialids", adItem.getMaterial().getMaterialIds());
        }
        map.put("renderType", String.valueOf(adItem.getRenderInfo().getRenderType()));
        map.put("dspid", String.valueOf(adItem.getDspId()));
        if (!TextUtils.isEmpty(displayPage)) {
            map.put("display_page", displayPage);
        }
        ReportData data = new ReportData(ReportData.buildUrl("https://adsdk.vendor.example", map), "vendor");
        data.setMessage(adItem.getPtype());
        data.setAdId(adItem.getAdId());
        send(data);
    }

    /**
     * Reports a bonus view or detain click. clickReason 0 uses cfrom 224, 1 uses 225 and also
     * sends assetId as detainStyle; any other value sends no cfrom. checkedList is sent as
     * uiVersion.
     */
    public static void reportBonusView(final int clickReason, final int assetId, final AdItem2
            adItem, final String interactiveType, final String ptype, final String adSdk, final int
            checkedList) {
        if (adItem == null) return;
        Map<String, String> map = new HashMap<String, String>();
        if (clickReason == 0) {
            map.put("cfrom", "224");
        } else if (clickReason == 1) {
            map.put("cfrom", "225");
            map.put("detainStyle", String.valueOf(assetId));
        }
        map.put("ptype", ptype);
        map.put("token", adItem.getToken());
        map.put("id", adItem.getId());
        map.put("uiVersion", checkedList + "");
        if (adItem.getVideoInfo() != null) {
            map.put("materialids", adItem.getVideoInfo().getVideoId());
        } else if (adItem.getMaterial() != null) {
            map.put("materialids", adItem.getMaterial().getMaterialIds());

        }
        map.put("ad_sdk", adSdk);
        map.put("dspid", String.valueOf(adItem.getDspId()));

        // bonusStyle needs a non-empty reward style list, a first config with positive triggering
        // behaviour, and click reward style type 1. Example: behaviour 3 with clickReason 0 sends
        // 3; with clickReason 1 it sends 10.
        if (adItem != null && adItem.getAdConfig() != null && adItem.getAdConfig().getClickRewardStyleList() != null) {
            List<StoreAwardConfig> awardConfigs = adItem.getAdConfig().getClickRewardStyleList();
            if (awardConfigs != null && awardConfigs.size() > 0) {
                StoreAwardConfig awardConfig = awardConfigs.get(0);
                if (awardConfig != null) {
                    int bonusType = awardConfig.getTriggeringBehavior();
                    if (bonusType > 0 && adItem != null && adItem.getAdConfig() != null
                            &&
                            adItem.getAdConfig().getClickRewardStyleType() ==
                                    1) {
                        if (clickReason == 0) {
                            map.put("bonusStyle", String.valueOf(bonusType));
                        } else if (clickReason == 1) {
                            map.put("bonusStyle", String.valueOf(10));
                        }
                    }
                }
            }
        }
        // interactiveType becomes the content; the caller's ptype in the map becomes the message.
        send(adItem.getAdId(), adItem.getSessionId(), interactiveType, null, map);
    }

    /**
     * Reports the bonus style (cfrom 402) with no ptype, so the message is null.
     */
    public static void reportBonusStyle(AdItem2 adItem) {
        if (adItem == null) return;
        Map<String, String> map = new HashMap<String, String>();
        map.put("cfrom", "402");
        // bonusStyle is the first config's triggering behaviour when the style type is 1 and the
        // list is non-empty; otherwise only cfrom is sent.
        if (adItem != null && adItem.getAdConfig() != null && adItem.getAdConfig()
                .getClickRewardStyleType() ==
                1) {
            List<StoreAwardConfig> awardConfigs = adItem.getAdConfig().getClickRewardStyleList();
            if (awardConfigs != null && awardConfigs.size() > 0 && !map.containsKey
                    ("bonusStyle")) {
                map.put("bonusStyle", String.valueOf(awardConfigs.get(0)
                        .getTriggeringBehavior()));
            }
        }
        send(adItem.getAdId(), adItem.getSessionId(), "", null, map);
    }

    /**
     * Routes an unlock-authorisation failure to one of three reports by ad format, each with
     * reason unlock_auth_failure and message as content. Formats other than 1, 2, 5, 6, 8, 9, 10
     * and 12 report nothing.
     */
    public static void reportUnlockFailure(Context context, AdItem2 item, String message, boolean
            landingStyle) {
        if (item == null) {
            return;
        }
        int adFormat = item.getAdFormat();
        // Formats outside 1, 2, 5, 6 and 12 are handled here one by one.
        if (adFormat != 2 && adFormat != 5 && adFormat != 6 && adFormat != 12 && adFormat != 1) {
            if (adFormat == 8) {
                UrlStatus deepLinkStatus = item.getDeepLinkStatus();
                UrlStatus rpkDeepLinkStatus = item.getRpkDeepLinkStatus();
                // Format 8 tries the deep link first, as an install status, then the rpk deep
                // link, as a status report; each needs status 1.
                if (deepLinkStatus != null && 1 == deepLinkStatus.getStatus()) {
                    reportInstallStatus(item, 1, "unlock_auth_failure", message);
                } else if (rpkDeepLinkStatus != null && 1 == rpkDeepLinkStatus.getStatus()) {
                    reportStatusWithReason(item, 1, "unlock_auth_failure", message);
                } else {
                    Logger.warn(TAG, "deeplink or  rpkDeeplink  not available !!!");
                }
            } else if (adFormat == 9) {
                // Format 9 needs app material and a deep-link status of 1, and reports an open
                // result with thirdApp 2.
                if (item.getAppMaterial() != null) {
                    UrlStatus urlStatus = item.getDeepLinkStatus();
                    if (urlStatus != null && urlStatus.getStatus() == 1) {
                        reportOpenResult(item, 2, 2, "unlock_auth_failure", message);
                    }
                }
            } else if (adFormat == 10) {
                // Format 10 always reports an open result with thirdApp 3.
                reportOpenResult(item, 3, 2, "unlock_auth_failure", message);
            }
        } else {
            // Formats 1, 2, 5, 6 and 12: a deep-link status of 1 takes priority and is reported as
            // install status.
            UrlStatus deepLinkStatus = item.getDeepLinkStatus();
            if (deepLinkStatus != null && 1 == deepLinkStatus.getStatus()) {
                reportInstallStatus(item, 1, "unlock_auth_failure", message);
            } else {
                AdMaterial2 material2 = item.getAppMaterial();
                // Otherwise only format 2 or landingStyle with the package not installed
                // continues; a missing app material is checked with an empty package name.
                if ((adFormat == 2 || landingStyle) && !AdShowChecker.isPackageInstalled(context,
                        material2 == null ? "" : material2.getPackageName())) {
                    boolean isDeeplinkFormat = adFormat == 5 || adFormat == 6;
                    // Formats 5 and 6 with dlType 1 are excluded; the rest report an open result
                    // with thirdApp 2 when detain info exists, else 1, and only if app material
                    // exists.
                    if ((material2 == null || material2.getDlType() != 1 || !isDeeplinkFormat) && item.getAppMaterial() != null) {
                        if (item.getDetainInfo() != null) {
                            reportOpenResult(item, 2, 2, "unlock_auth_failure", message);
                        } else {
                            reportOpenResult(item, 1, 2, "unlock_auth_failure", message);
                        }
                    }
                }
            }
        }
    }

    /**
     * Reports an ad removal (cfrom 228) with no ad item; ad id and session id are null and the
     * content is empty.
     */
    public static void reportAdRemoval(String ptype, String token, String id, String dspId, String materialIds, String adRemovalResult, String reason, int interestsCount) {
        Map<String, String> map = new HashMap<>();
        map.put("cfrom", "228");
        map.put("ptype", ptype);
        map.put("token", token);
        map.put("id", id);
        map.put("dspid", dspId);
        map.put("materialids", materialIds);
        map.put("adRemovalResult", adRemovalResult);
        map.put("reason", reason);
        map.put("interetsCount", String.valueOf(interestsCount));
        send(null, null, "", null, map);
    }

    /**
     * Reports the reward mode (cfrom 230) synchronously; the render info must be non-null. Only
     * message and ad id are set, so no session id or content.
     */
    public static void reportRewardMode(final AdItem2 adItem, final int rewardMode) {
        if (adItem == null) return;
        Map<String, String> map = new HashMap<String, String>();
        map.put("cfrom", "230");
        map.put("ptype", adItem.getPtype());
        map.put("id", adItem.getId());
        map.put("token", adItem.getToken());
        if (adItem.getVideoInfo() != null) {
            map.put("materialids", adItem.getVideoInfo().getVideoId());
        } else if (adItem.getMaterial() != null) {
            map.put("materialids", adItem.getMaterial().getMaterialIds());
        }
        map.put("renderType", String.valueOf(adItem.getRenderInfo().getRenderType()));
        map.put("renderStyle", String.valueOf(adItem.getRenderStyle()));
        map.put("dspid", String.valueOf(adItem.getDspId()));
        map.put("rewardMode", rewardMode + "");
        ReportData data = new ReportData(ReportData.buildUrl("https://adsdk.vendor.example", map), "vendor");
        data.setMessage(adItem.getPtype());
        data.setAdId(adItem.getAdId());
        send(data);
    }

    /**
     * Reports an interactive action (cfrom 226). assetId is sent as reason and message becomes
     * content.
     */
    public static void reportInteractive(final AdItem2 item, final String message, final
    int assetId, final int
            interactiveStyle, final int deeplinkUrl) {
        if (item == null) return;
        Map<String, String> map = new HashMap<String, String>();
        map.put("cfrom", "226");
        map.put("ptype", item.getPtype());
        map.put("token", item.getToken());
        map.put("id", item.getId());
        map.put("reason", String.valueOf(assetId));
        map.put("interactiveStyle", String.valueOf(interactiveStyle));

        AdLinkInfo linkInfo = item.getLinkInfo();
        if (linkInfo != null) {
            map.put("url", linkInfo.getUrl());
        }
        // Style 2 with interactive info replaces the link URL with the interactive one.
        if (interactiveStyle == 2 && item.getInteractiveInfo() != null) {
            map.put("url", item.getInteractiveInfo().getUrl());
        }
        map.put("dspid", String.valueOf(item.getDspId()));
        map.put("renderType", String.valueOf(item.getRenderInfo() == null ? -1 : item.getRenderInfo().getRenderType()));

        if (item.getVideoInfo() != null) {
            map.put("materialids", item.getVideoInfo().getVideoId());
        } else if (item.getMaterial() != null) {
            map.put("materialids", item.getMaterial().getMaterialIds());
        }

        // Styles 3 and 4 send deeplinkUrl as dynamicStyle unless it is -1; other styles never send
        // it.
        if (interactiveStyle == 3 && deeplinkUrl != -1) {
            map.put("dynamicStyle", String.valueOf(deeplinkUrl));
        }
        if (interactiveStyle == 4 && deeplinkUrl != -1) {
            map.put("dynamicStyle", String.valueOf(deeplinkUrl));
        }
        send(item.getAdId(), item.getSessionId(), message, null, map);
    }

    /**
     * Reports a bid result through the base report path (cfrom 420), yet still requires a
     * non-empty notice URL on the item. biddingSessionId becomes the content; price always carries
     * the item's bidding price.
     */
    public static void reportBidding(final AdItem2 item, final int bidResult, final int biddingPrice, final int biddingAdnId,
                                     final String biddingSessionId) {
        if (item == null || TextUtils.isEmpty(item.getNoticeUrl())) return;
        Map<String, String> map = new HashMap<String, String>();
        map.put("cfrom", "420");
        map.put("ptype", item.getPtype());
        map.put("token", item.getToken());
        map.put("id", item.getId());
        map.put("dspid", String.valueOf(item.getDspId()));
        if (!TextUtils.isEmpty(item.getPriceTag())) {
            map.put("price_tag", String.valueOf(item.getPriceTag()));
        }
        map.put("renderType", String.valueOf(item.getRenderInfo() == null ? -1 : item.getRenderInfo().getRenderType()));
        if (item.getVideoInfo() != null) {
            map.put("materialids", item.getVideoInfo().getVideoId());
        } else if (item.getMaterial() != null) {
            map.put("materialids", item.getMaterial().getMaterialIds());

        }
        // Win: bidding_price is the caller's price for bidding type 2, the item's own otherwise;
        // for type 2 a caller price that is not positive or exceeds the item's adds reason 10001.
        // Example: item 500, caller 600 sends bidding_price 600 with reason 10001; caller 300
        // sends 300 with no reason.
        if (bidResult == 1) {
            map.put("bidding_result", "1");
            if (item.getBiddingType() == 2) {
                map.put("bidding_price", String.valueOf(biddingPrice));
            } else {
                map.put("bidding_price", String.valueOf(item.getBiddingPrice()));
            }

            if (item.getBiddingType() == 2 && (biddingPrice <= 0 || biddingPrice > item.getBiddingPrice())) {
                map.put("reason", String.valueOf(10001));
            }

        } else {
            // Loss: biddingAdnId from 1 to 3 is the reason, anything else 10001; the caller's
            // price goes to cp_price.
            map.put("bidding_result", "0");
            if (biddingAdnId < 1 || biddingAdnId > 3) {
                map.put("reason", String.valueOf(10001));
            } else {
                map.put("reason", String.valueOf(biddingAdnId));
            }
            map.put("cp_price", String.valueOf(biddingPrice));
        }
        map.put("price", String.valueOf(item.getBiddingPrice()));
        send(item.getAdId(), item.getSessionId(), biddingSessionId, null, map);
    }
}
