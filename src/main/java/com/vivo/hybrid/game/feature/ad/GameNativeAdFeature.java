/*
 * Drives one native ad slot for a game. The constructor reads the ad unit id and, unless the
 * runtime is a game card or frequency control blocks it, builds request parameters on an executor
 * thread and starts the first load. The ad SDK answers through onADLoaded or onNoAD. Loaded
 * responses become a JSON ad list whose entries carry generated ids kept in mNativeResponses, so
 * later reportAdShow and reportAdClick requests can find the matching NativeResponse.
 * mAdLoadStatus decides whether load starts a request or waits for the one in flight, and a
 * one-shot OnAdStatusListener returns the outcome to the load request's callback.
 */
package com.vivo.hybrid.game.feature.ad;

import android.text.TextUtils;

import com.vivo.ad.model.AdError;
import com.vivo.ad.nativead.NativeAdListener;
import com.vivo.ad.nativead.NativeResponse;
import com.vivo.hybrid.game.debug.audit.AuditHelper;
import com.vivo.hybrid.game.feature.ad.adcontrol.GameAdFrequencyManager;
import com.vivo.hybrid.game.feature.ad.base.BaseGameAdFeature;
import com.vivo.hybrid.game.feature.ad.base.GameAdError;
import com.vivo.hybrid.game.feature.ad.report.GameNativeAdReportHelper;
import com.vivo.hybrid.game.feature.ad.utils.AdUtils;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.jsruntime.nettip.NetworkMonitorManager;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;
import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.runtime.brivirel.tm.ExecutorThread;
import com.vivo.hybrid.game.utils.GameScreenUtils;
import com.vivo.logging.LogUtils;
import com.vivo.mobilead.nativead.NativeAdParams;
import com.vivo.mobilead.nativead.VivoNativeAd;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Game native ad feature
 */
public class GameNativeAdFeature extends BaseGameAdFeature implements NativeAdListener {
    public static final String ACTION_REPORT_SHOW = "reportAdShow";
    public static final String ACTION_REPORT_CLICK = "reportAdClick";
    public static final String FEATURE_NAME = "game.nativead";
    private static final String AD_LIST = "adList";
    private static final String IMG_URL_LIST = "imgUrlList";
    private static final String CREATIVE_TYPE = "creativeType";
    private static final String ICON = "icon";
    private static final String TITLE = "title";
    private static final String DESC = "desc";
    private static final String AD_ID = "adId";
    private static final String LOGO_URL = "logoUrl";
    private static final String TAG = "GameNativeAdFeature";
    private static final String CLICK_BTN_TEXT = "clickBtnTxt";
    private static final String INTERACTION_TYPE = "interactionType";

    private NativeAdParams mAdParams;
    private VivoNativeAd mVivoNativeAd;
    private String mPosId;
    /**
     * Counter appended to each generated ad id, so every id issued by this instance ends in a
     * different number.
     */
    private AtomicInteger mAdIDIndex = new AtomicInteger(0);
    /**
     * Maps each ad id handed to the script in onADLoaded to the SDK response it stands for.
     * reportAdShow and reportAdClick look ads up here and silently skip the SDK call for ids not
     * in the map.
     */
    private HashMap<String, NativeResponse> mNativeResponses = new HashMap<String, NativeResponse>();

    /**
     * Touch-up position and time of the previous click handled by reportAdClickArea, used to spot
     * a second click at nearly the same spot.
     */
    private float mLastClickX;
    private float mLastClickY;
    /**
     * Static, so the pending-click flag is shared by every instance, while the position and time
     * it is compared with belong to each instance.
     */
    private static boolean sHasClick;
    private long mLastTime;
    /**
     * Two minutes in milliseconds (2 × 60 × 1000 = 120000). Two clicks further apart than this
     * never count as a repeated click.
     */
    public static final long REPORT_TIME_LIMIT = 2 * 60 * 1000L;

    public GameNativeAdFeature(String paramJson) {
        super(paramJson);

        // Game cards get no native ad object, and invokeInner also rejects every request in that
        // mode.
        if (GameRuntime.getInstance().isGameCard()) {
            return;
        }
        initAdParams(paramJson);
        // A value of "-1" is treated the same as an empty id, and no ad is created.
        if (TextUtils.isEmpty(mPosId) || TextUtils.equals("-1", mPosId)) {
            LogUtils.logWtf(TAG, "adUnitId is empty");
            return;
        }
        // When frequency control refuses creation, the constructor returns before createNativeAd,
        // so this class does not set the load status to 2.
        if (GameAdFrequencyManager.getInstance().controlFrequencyCreateAd(getScreenedAdsType(), mPosId)) {
            return;
        }
        createNativeAd(paramJson);
    }

    @Override
    protected String getScreenedAdsType() {
        return "nativeAd";
    }

    @Override
    protected Response invokeInner(Request request) throws Exception {
        // Requests throttled by frequency control are answered with SUCCESS without running the
        // action.
        if (GameAdFrequencyManager.getInstance().controlFrequencyInvokeAd(
                request, getScreenedAdsType(), mPosId)) {
            return Response.SUCCESS;
        }

        // For game cards, pads, or an instance with no position id, the request's callback is told
        // ERROR, and ERROR is also returned.
        if (GameRuntime.getInstance().isGameCard() || GameScreenUtils.isVivoPad() ||
                TextUtils.isEmpty(mPosId)) {
            request.getCallback().callback(Response.ERROR);
            return Response.ERROR;
        }

        String action = request.getAction();
        LogUtils.logInfo(TAG, " action = " + action);
        // The literal cases equal the ACTION_REPORT_SHOW and ACTION_REPORT_CLICK constants.
        // Unknown actions fall to default and return ERROR without calling the callback.
        switch (action) {
            case "load":
                load(request);
                break;
            case "reportAdShow":
                reportAdShow(request);
                break;
            case "reportAdClick":
                reportAdClick(request);
                break;
            // Event registrations go to handleEventRequest, which this class overrides to add ad
            // control error handling after the base handling.
            case "onLoad":
            case "onError":
                handleEventRequest(request);
                break;
            default:
                return Response.ERROR;
        }
        return Response.SUCCESS;
    }

    /**
     * Reads posId and lets adUnitId override it when that key is present:
     * {"posId":"a","adUnitId":"b"} gives "b", while {"posId":"a"} gives "a". If the JSON cannot be
     * parsed, mPosId stays null and the constructor stops at its empty-id check.
     */
    private void initAdParams(String paramJson) {
        try {
            JSONObject paramData = new JSONObject(paramJson);
            mPosId = paramData.optString("posId");
            if (paramData.has("adUnitId")) {
                mPosId = paramData.optString("adUnitId");
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, "initAdParams failed", e);
        }
    }

    private void createNativeAd(final String paramJson) {

        if (TextUtils.isEmpty(mPosId) || TextUtils.equals("-1", mPosId)) {
            LogUtils.logWtf(TAG, "adUnitId is empty");
            return;
        }
        // Status 2 is set before the work is queued. A load request that arrives while parameters
        // are still being built then only attaches its listener instead of starting a second
        // request.
        mAdLoadStatus = 2;
        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    LogUtils.logInfo(TAG, "createNativeAd  paramJson:" + paramJson);
                    AuditHelper.showAdType("nativeAd 原生");
                    AppInfo appInfo = GameRuntime.getInstance().getAppInfo();
                    // Without app info or the origin activity, the task returns quietly. mAdParams
                    // stays null and the status stays 2, so later load calls only attach
                    // listeners.
                    if (appInfo == null) {
                        LogUtils.logWtf(TAG, "appInfo == null");
                        return;
                    }
                    int runningVersionCode = appInfo.getVersionCode();
                    mActivity = GameRuntime.getInstance().getOriginActivity();
                    if (mActivity == null) {
                        return;
                    }
                    NativeAdParams.Builder builder = new NativeAdParams.Builder(mPosId);
                    // In the ad test environment, the fixed test package name is sent instead of
                    // the game's app id.
                    builder.setRpkGamePkgName(AdManager.isAdTestEnv ? AdManager.AD_TEST_PACKAGE : GameRuntime.getInstance().getAppId());
                    builder.setRpkGameVerCode(runningVersionCode);

                    // The scene value depends on whether the game renders offscreen: 5 if so, 4
                    // otherwise.
                    if (GameRuntime.getInstance().isOffscreenRenderMode()) {
                        builder.setScene(5);
                    } else {
                        builder.setScene(4);
                    }
                    builder.setExtraParamsJSON(
                            AdUtils.generateAdSourceString(GameRuntime.getInstance().getStartSource()));
                    builder.setAdSource(3);
                    mAdParams = builder.build();
                    // The first load is made with a null request, which is passed on to
                    // shouldControlAd.
                    updateAd(null);

                    // The start time is taken after the load call; onADLoaded subtracts it to
                    // report how long the first load took.
                    mAdLoadStartTime = System.currentTimeMillis();
                    AdManager.getInstance().loadAd("nativeAd");
                } catch (Exception e) {
                    LogUtils.logError(TAG, "createNativeAd failed", e);
                }
            }
        });
    }

    /**
     * Issues one SDK load. mActivity and mAdParams are set only by createNativeAd's task, so calls
     * made before that task finishes return without loading. shouldControlAd with type 4 can veto
     * the load. The VivoNativeAd is built once and reused for later loads, with this feature as
     * its listener, so every result arrives in onADLoaded or onNoAD.
     */
    private void updateAd(Request request) {
        LogUtils.logInfo(TAG, "updateAd...");
        if (null == mActivity || null == mAdParams) {
            return;
        }
        if (shouldControlAd(request, GameRuntime.getInstance().getApplicationContext(), 4)) {
            return;
        }

        if (mVivoNativeAd == null) {
            mVivoNativeAd = new VivoNativeAd(mActivity, mAdParams, this);
        }
        mVivoNativeAd.loadAd();
        LogUtils.logInfo(TAG, "updateAd load...");
        // The request report is sent as soon as the load is started, before any result is known.
        GameNativeAdReportHelper.reportRequest("5", mPosId);
    }

    /**
     * While the first load is in flight (status 2) or the status is 0, only the listener is
     * attached, so the pending result answers this request. In any other state, including 1 after
     * a success and -1 after a show, click or failure, a new SDK load is started first.
     */
    private void load(Request request) {
        if (mAdLoadStatus == 2 || mAdLoadStatus == 0) {
            setOnAdStatusListener(getOnAdStatusListener(request));
        } else {
            updateAd(request);
            setOnAdStatusListener(getOnAdStatusListener(request));
        }
    }

    /**
     * Builds a one-shot listener bound to a load request. Whichever outcome comes first clears
     * mOnAdStatusListener, so a later SDK result reaches only the script events, not this
     * request's callback. On failure the callback gets code 30002 with the error JSON, and the
     * onError event is also fired with type 3.
     */
    private OnAdStatusListener getOnAdStatusListener(final Request request) {
        return new OnAdStatusListener() {
            @Override
            public void onLoadSuccess() {
                mOnAdStatusListener = null;
                if (request == null) {
                    return;
                }
                request.getCallback().callback(Response.SUCCESS);
            }

            @Override
            public void onLoadFail(JSONObject object) {
                mOnAdStatusListener = null;
                if (request == null) {
                    return;
                }
                request.getCallback().callback(new Response(30002, object));
                runCallbackContext("onError", 3, object);
            }
        };
    }

    /**
     * Records that the script displayed an ad whose id was issued by onADLoaded. An empty id fails
     * with 20000 and leaves state unchanged. An unknown id skips the SDK exposure and its report
     * but still updates the show state below.
     */
    private void reportAdShow(Request request) {
        try {
            JSONObject paramJson = request.getJSONParams();
            LogUtils.logInfo(TAG, "reportAdShow params: " + paramJson.toString());
            String nativeAdId = paramJson.optString(AD_ID);
            if (TextUtils.isEmpty(nativeAdId)) {
                callbackError(request, 20000, "params error");
                return;
            }
            NativeResponse nativeResponse = mNativeResponses.get(nativeAdId);
            if (nativeResponse != null) {
                nativeResponse.onExposure();
                GameNativeAdReportHelper.reportAdExposure("5",
                        mPosId, String.valueOf(nativeResponse.getAdType()), "", "", nativeAdId, "");
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, "reportAdShow Error", e);
            callbackError(request, 20000, "params error");
            return;
        }
        // A show resets the status to -1, so the next load starts a new SDK request. It also
        // stamps the show time that reportAdClick measures from, and clears mIsClickReported so
        // the first click after this show reports its interval.
        mAdLoadStatus = -1;
        mAdShowTime = System.currentTimeMillis();
        mIsClickReported = false;
        setAdControlShowCount();
        AdManager.getInstance().showAd("nativeAd");
    }

    private void reportAdClick(Request request) {
        // Clicks that shouldControlAdClick rejects for ad type 4 are answered with error 30016,
        // and nothing is counted.
        if (shouldControlAdClick(4)) {
            handleAdThreadCallBack(request, 30016, "展示时间过短，不能进行跳转");
            return;
        }
        // The click is counted with the ad manager before the parameters are checked, so a request
        // with a missing id still counts as a click.
        addClickRecord();
        AdManager.getInstance().clickAd("nativeAd");
        try {
            reportAdClickArea();
            JSONObject paramJson = request.getJSONParams();
            LogUtils.logInfo(TAG, "reportAdClick params: " + paramJson.toString());
            String nativeAdId = paramJson.optString(AD_ID);
            if (TextUtils.isEmpty(nativeAdId)) {
                callbackError(request, 20000, "params error");
                return;
            }
            NativeResponse nativeResponse = mNativeResponses.get(nativeAdId);
            if (nativeResponse != null) {
                // The SDK is told of the click with coordinates 0, 0, not the touch position.
                nativeResponse.onClicked(0, 0);
                GameNativeAdReportHelper.reportAdClick("5",
                        mPosId, String.valueOf(nativeResponse.getAdType()), "", "", nativeAdId, "", "1");
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, "reportAdClick Error", e);
            callbackError(request, 20000, "params error");
            return;
        }
        mAdLoadStatus = -1;
        // The interval is reported once per show. With a show at 1000 ms and a click at 4000 ms,
        // 3000 is reported. mAdShowTime then becomes 0, so later clicks skip this block until
        // reportAdShow stamps a new time.
        if (mAdShowTime > 0 && mAdShowTime < System.currentTimeMillis() && !mIsClickReported) {
            long intervalTime = System.currentTimeMillis() - mAdShowTime;
            mAdShowTime = 0;
            mIsClickReported = true;
            reportAdExposureClickInterval("5", intervalTime);
        }
    }

    /**
     * Reports the touch-up position when two clicks land within 10 pixels of each other on each
     * axis and less than two minutes apart. A first click at (100, 200) sets sHasClick; a second
     * at (105, 195) within the limit reports and clears it; a third there sets it again without
     * reporting. A zero coordinate never reports. The position and time are stored after every
     * call.
     */
    private void reportAdClickArea() {
        float currentX = GameRuntime.getInstance().getTouchUpX();
        float currentY = GameRuntime.getInstance().getTouchUpY();
        // mLastTime starts at 0, so the first call on an instance always fails this check and can
        // only set sHasClick.
        boolean lastRecordTime = (System.currentTimeMillis() - mLastTime) < REPORT_TIME_LIMIT;
        LogUtils.logInfo(TAG, "currentX:" + currentX + " currentY:" + currentY +
                " mLastClickX:" + mLastClickX + " mLastClickY:" + mLastClickY +
                " sHasClick:" + sHasClick + " timelimit：" + lastRecordTime);
        if (currentX != 0 && currentY != 0 &&
                Math.abs(currentX - mLastClickX) < 10 &&
                Math.abs(currentY - mLastClickY) < 10 && sHasClick && lastRecordTime) {
            sHasClick = false;
            AppInfo appInfo = GameRuntime.getInstance().getAppInfo();
            Source source = GameRuntime.getInstance().getStartSource();
            HashMap<String, String> uploadData = new HashMap<>();
            // App and source fields are added only when available; the click coordinates are
            // always sent.
            if (appInfo != null) {
                uploadData.put("package", appInfo.getPackage());
                uploadData.put("rpk_version",
                        String.valueOf(appInfo.getVersionCode()));
            }
            if (source != null) {
                uploadData.put("source_pkg", source.getPackageName());
                uploadData.put("source_type", source.getType());
            }
            uploadData.put("click_area_x", String.valueOf(currentX));
            uploadData.put("click_area_y", String.valueOf(currentY));
            LogUtils.logInfo(TAG, "reportAdClickArea" + uploadData.toString());
            GameReportHelper.reportSingle(mActivity,
                    "00381|068", uploadData, false);
        } else {
            sHasClick = true;
        }
        mLastClickX = GameRuntime.getInstance().getTouchUpX();
        mLastClickY = GameRuntime.getInstance().getTouchUpY();
        mLastTime = System.currentTimeMillis();
    }

    @Override
    protected void handleEventRequest(Request request) {
        // Runs the base event handling, then hands the same request to handleAdControlError.
        super.handleEventRequest(request);
        handleAdControlError(request);
    }

    @Override
    public void onADLoaded(List<NativeResponse> nativeResponses) {
        // A null or empty list is handled as a failure, using the 30002 error from loadedError.
        if (nativeResponses == null || nativeResponses.size() == 0) {
            onNoAD(loadedError());
            return;
        }

        // The list is converted on an executor thread rather than inside the SDK callback.
        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject resultObject = new JSONObject();
                JSONArray adResultArray = new JSONArray();
                JSONArray adTypeArray = new JSONArray();
                try {
                    // The flag is set before the ready report, so the report and its elapsed time
                    // since mAdLoadStartTime are sent only while mAdHasReady is still false.
                    if (!mAdHasReady) {
                        mAdHasReady = true;
                        AdManager.getInstance().loadAdReady("nativeAd",
                                System.currentTimeMillis() - mAdLoadStartTime);
                    }
                    for (NativeResponse response : nativeResponses) {
                        if (response != null) {
                            JSONObject adObject = new JSONObject();
                            // Each ad gets a random UUID followed by the counter value: the first
                            // ad ends in 1, the next in 2. This id is what the script sends back
                            // to report shows and clicks.
                            String adId = UUID.randomUUID().toString() +
                                    mAdIDIndex.incrementAndGet();
                            adObject.put(AD_ID, adId);
                            final String title = response.getTitle();
                            final String desc = response.getDesc();
                            final String iconUrl = response.getIconUrl();
                            // A missing title, description or icon is sent as an empty string, so
                            // the script always sees every key.
                            adObject.put(TITLE, title != null ? title : "");
                            adObject.put(DESC, desc != null ? desc : "");
                            adObject.put(ICON, iconUrl != null ? iconUrl : "");
                            NetworkMonitorManager.getInstance().saveNativeAdDomain(iconUrl);
                            JSONArray imgUrlList = new JSONArray();
                            // The image list holds exactly one entry, the response's single image
                            // URL.
                            List<String> imgUrls = Collections.singletonList(response.getImgUrl());
                            if (imgUrls != null) {
                                for (String imgUrl : imgUrls) {
                                    imgUrlList.put(imgUrl);
                                    NetworkMonitorManager.getInstance().saveNativeAdDomain(imgUrl);
                                }
                            }
                            adObject.put(IMG_URL_LIST, imgUrlList);
                            // Logo, button text and creative type are fixed values, not taken from
                            // the response; the interaction type is the response's ad type.
                            adObject.put(LOGO_URL, AdUtils.GAME_NATIVE_LOGO_URL);
                            adObject.put(CLICK_BTN_TEXT, "");
                            adObject.put(CREATIVE_TYPE, 0);
                            adObject.put(INTERACTION_TYPE, response.getAdType());

                            adResultArray.put(adObject);
                            mNativeResponses.put(adId, response);
                            adTypeArray.put(response.getAdType());
                        }
                    }
                    resultObject.put(AD_LIST, adResultArray);
                    LogUtils.logInfo(TAG, " adResultArray = " + adResultArray);
                    // The waiting load request is answered before the onLoad event is fired below.
                    if (mOnAdStatusListener != null) {
                        mOnAdStatusListener.onLoadSuccess();
                    }
                } catch (Exception e) {
                    // Any failure while building falls back to onNoAD and returns, so neither the
                    // onLoad event nor status 1 happens.
                    LogUtils.logError(TAG, "failed to get native ad", e);
                    final AdError adError = loadedError();
                    onNoAD(adError);
                    return;
                }

                runCallbackContext("onLoad", 1, resultObject);
                // Status 1 is set only after the onLoad event carrying the ad list has been
                // dispatched.
                mAdLoadStatus = 1;
                // Reports the ad types and the full ad list, each as a JSON string.
                GameNativeAdReportHelper.reportLoadSuccess("5", mPosId, adTypeArray.toString(), adResultArray.toString());
            }
        });
    }

    /**
     * Error used for an empty result or a failed conversion. It has code 30002, the same code the
     * load callback reports on failure.
     */
    private AdError loadedError() {
        return new AdError(30002, "ad load failed, please load again", null, null);
    }

    /**
     * Sets the status to -1 so the next load starts a fresh request. It converts the SDK error
     * through AdUtils.getAdError into the message and code sent to the script, and tells the ad
     * manager of the failure. The onError event fires once: through the waiting listener's
     * onLoadFail when a load request is pending, or directly otherwise. If the conversion throws,
     * the event still fires with whatever fields were already set.
     */
    @Override
    public void onNoAD(AdError adError) {
        mAdLoadStatus = -1;
        JSONObject errorJsonObject = new JSONObject();
        try {
            GameAdError errorMsg = AdUtils.getAdError(mActivity,
                    new GameAdError(adError.getErrorCode(), adError.getErrorMsg()));
            errorJsonObject.put("errMsg", errorMsg.getErrorMsg());
            errorJsonObject.put("errCode", errorMsg.getErrorCode());
            AdManager.getInstance().loadAdFailed("nativeAd", adError.getErrorCode());
            LogUtils.logInfo(TAG, " errormsg = " + adError.getErrorMsg() +
                    " code = " + adError.getErrorCode());
        } catch (Exception e) {
            LogUtils.logError(TAG, "failed to get native ad", e);
        }
        if (mOnAdStatusListener != null) {
            mOnAdStatusListener.onLoadFail(errorJsonObject);
        } else {
            runCallbackContext("onError", 3, errorJsonObject);
        }
    }

    @Override
    public void dispose() {
        // The lifecycle listener is removed and the SDK ad object dropped before the base class
        // disposes.
        GameRuntime.getInstance().removeLifecycleListener(mLifeCycle);
        mVivoNativeAd = null;
        super.dispose();
    }

    @Override
    public String getName() {
        // The same name the native ad factory reports as the feature to create.
        return FEATURE_NAME;
    }
}
