/*
 * Serves a game script's native template ad requests by loading ads from the ad SDK and showing a
 * chosen one through GameNewNativeAdPresenter. The constructor parses the ad unit and starts a
 * load unless frequency control blocks it. The SDK's load callback, on a background thread, wraps
 * each returned response with a generated ad id and stores the map in the process-wide
 * GameNewNativeAdManager info, then sends onLoad with the id list. A later "show" names one of
 * those ids, and the view is built on the UI thread. That shared info is used only while its
 * postId matches this instance's, and its playing flag blocks reloads and repeat shows.
 */
package com.vivo.hybrid.game.feature.ad;

import android.text.TextUtils;
import android.view.View;

import com.vivo.ad.model.AdError;
import com.vivo.ad.nativead.NativeAdExtListener;
import com.vivo.ad.nativead.NativeResponseExt;
import com.vivo.logging.LogUtils;
import com.vivo.hybrid.game.debug.audit.AuditHelper;
import com.vivo.hybrid.game.feature.ad.adcontrol.GameAdFrequencyManager;
import com.vivo.hybrid.game.feature.ad.base.BaseGameAdFeature;
import com.vivo.hybrid.game.feature.ad.report.GameNativeAdReportHelper;
import com.vivo.hybrid.game.feature.ad.utils.GameNewNativeAdManager;
import com.vivo.hybrid.game.feature.ad.utils.GameNewNativeAdManager.VivoNewNativeAdInfo;
import com.vivo.hybrid.game.feature.ad.utils.GameNewNativeAdPresenter;
import com.vivo.hybrid.game.feature.ad.utils.GameNewNativeResponse;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.hapjs.bridge.LifecycleListener;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;
import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;
import com.vivo.hybrid.game.runtime.brivirel.tm.ExecutorThread;
import com.vivo.mobilead.listener.ClickInfo;
import com.vivo.mobilead.nativead.NativeAdParams;
import com.vivo.mobilead.nativead.VivoNativeAdExt;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Scripts call it through invokeInner with the actions show, hide, isShow and destroy, and the ad
 * SDK reports back through mNativeAdListener. View events from the presenter side return through
 * mCloseNewNativeAdListener, which is stored on the shared info at load time.
 */
public class GameNewNativeAdFeature extends BaseGameAdFeature {

    protected static final String FEATURE_NAME = "game.newnativead";
    /**
     * This action is answered at once with an alliance success or error response rather than
     * through a callback.
     */
    protected static final String ACTION_IS_SHOW = "isShow";
    private static final String TAG = "GameNewNativeAdFeature";
    /**
     * Registered only after a successful load and removed in removeAdView. It pauses and resumes
     * the SDK response of the ad picked by the last show, and does nothing until show has set
     * mCurrentResponse.
     */
    protected LifecycleListener newNativeAdLifeCycle = new LifecycleListener() {
        @Override
        public void onPause() {
            if (GameNewNativeAdManager.getInstance().getVivoNewNativeAdInfo() == null) {
                return;
            }
            if (mCurrentResponse == null) {
                return;
            }
            if (mCurrentResponse.mResponseExt == null) {
                return;
            }
            mCurrentResponse.mResponseExt.pause();
        }

        @Override
        public void onResume() {
            if (GameNewNativeAdManager.getInstance().getVivoNewNativeAdInfo() == null) {
                return;
            }
            if (mCurrentResponse == null) {
                return;
            }
            if (mCurrentResponse.mResponseExt == null) {
                return;
            }
            mCurrentResponse.mResponseExt.start();
        }

    };
    /**
     * These keys are read from the show request's JSON and written into the onLoad payload, so
     * both sides use the same names.
     */
    private static final String PARAM_KEY_STYLE = "style";
    private static final String AD_ID = "adId";
    private static final String FORM_TYPE = "formType";
    private static final String AD_LIST = "adList";
    /**
     * Built lazily on the executor thread by createNewNativeAd and reused for later loads.
     * removeAdView sets it back to null so the next load builds a new one.
     */
    private VivoNativeAdExt vivoNativeAdExt;
    /**
     * Stays null in game card or offscreen mode and when the params are invalid, and invokeInner
     * then rejects every request.
     */
    private NewNativeAdParams mAdParams;
    /**
     * Set to true only in removeAdView. After that, showNewNativeAdView answers every request with
     * 30002.
     */
    private boolean mIsDestroyed;
    /**
     * The response picked by the adId of the last show request. Pause and resume, reports and the
     * presenter all act on it, and removeAdView clears it.
     */
    private GameNewNativeResponse mCurrentResponse;
    private int mCurrentFormType;

    /**
     * True after the presenter reports the ad as shown and false after close, hide or removal.
     * isShow also needs the container to exist.
     */
    private boolean mIsShow;

    /**
     * Turns presenter view events into script callbacks, frequency counts and reports. Each event
     * name goes with a fixed code: onLoad 1, onClose 2, onError 3, onClick 4, show 5, onHide 6.
     */
    private CloseNewNativeAdListener mCloseNewNativeAdListener = new CloseNewNativeAdListener() {

        @Override
        public void onAdClose() {
            LogUtils.logInfo(TAG, "onAdClose................");
            reportAdClick("0");//新模板消息0，关闭
            setAdControlCloseCount();
            // removeAdView only queues its work on the UI thread, so mIsShow is also cleared right
            // here and the script sees the ad as not shown at once.
            removeAdView();
            runCallbackContext("onClose", 2, null);
            mIsShow = false;
        }

        @Override
        public void onAdShow() {
            LogUtils.logInfo(TAG, "onAdShow................");
            // Marking the shared info as playing makes onADLoaded ignore new loads and makes
            // showAd answer 200, until hide, close, removal or onNoAD clears it.
            setAdPlayingState(true);
            setAdControlShowCount();
            runCallbackContext("show", 5, null);
            mIsShow = true;
        }

        @Override
        public void onAdClick(String clickArea) {
            runCallbackContext("onClick", 4, null);
            reportAdClick(clickArea);
        }
    };

    /**
     * Listens to the SDK's load results. Loaded responses become the shared id map, no-ad results
     * become onError, and clicks are recorded. The SDK's show and close events are only logged,
     * because the script's show and close callbacks come from mCloseNewNativeAdListener.
     */
    private NativeAdExtListener mNativeAdListener = new NativeAdExtListener() {
        @Override
        public void onADLoaded(List<NativeResponseExt> responseList) {
            LogUtils.logInfo(TAG, "onADLoaded................");
            // A null or empty result is a failed load: onError sends code 30002 and sets the load
            // status to -1.
            if (responseList == null || responseList.size() == 0) {
                onError("ad load failed, please load again", 30002);
                return;
            }
            // The batch is built on the executor thread, not on the SDK's callback thread.
            ExecutorThread.execute(new Runnable() {
                @Override
                public void run() {
                    VivoNewNativeAdInfo vivoNewNativeAdInfo =
                            GameNewNativeAdManager.getInstance().getVivoNewNativeAdInfo();
                    // The result is silently dropped if the shared info is missing or now belongs
                    // to another ad unit. It is also dropped while an ad is playing, so the map of
                    // a visible ad is never replaced.
                    if (checkCustomAd(vivoNewNativeAdInfo)) {
                        if (vivoNewNativeAdInfo.isPlaying()) {
                            return;
                        }
                        JSONObject json = new JSONObject();
                        JSONArray adJsonArray = new JSONArray();
                        JSONArray materialModeArray = new JSONArray();

                        HashMap<String, GameNewNativeResponse> nativeResponseList = new HashMap<>();
                        try {
                            // i counts only non-null responses and is appended to a fresh UUID.
                            // For example, the second kept response gets "<uuid>1", so ids are
                            // unique within a batch.
                            int i = 0;
                            for (NativeResponseExt nativeResponse : responseList) {
                                if (nativeResponse == null) {
                                    continue;
                                }
                                GameNewNativeResponse mGameNewNativeResponse =
                                        new GameNewNativeResponse();
                                mGameNewNativeResponse.setResponseExt(nativeResponse);

                                String adId = UUID.randomUUID().toString();
                                mGameNewNativeResponse.setAdId(adId.concat(String.valueOf(i)));
                                mGameNewNativeResponse.setViewTypeList(GameNewNativeAdPresenter
                                        .getInstance().getViewTypeList(nativeResponse));
                                // A single response without view types fails the whole batch with
                                // 30002, and nothing is stored even if other responses were
                                // usable.
                                if (mGameNewNativeResponse.mViewTypeList == null
                                        || mGameNewNativeResponse.mViewTypeList.length() == 0) {
                                    LogUtils.logInfo(TAG, "onADLoaded  has not view...");
                                    onError("ad load failed, please load again", 30002);
                                    return;
                                }
                                nativeResponseList.put(mGameNewNativeResponse.getAdId(), mGameNewNativeResponse);
                                JSONObject adjson = new JSONObject();
                                adjson.put(AD_ID, mGameNewNativeResponse.getAdId());
                                adjson.put(FORM_TYPE, mGameNewNativeResponse.getViewTypeList());
                                adJsonArray.put(adjson);
                                // Material modes are gathered in the same order as adList, so the
                                // load-success report lines up with the ad ids.
                                materialModeArray.put(nativeResponse.getMaterialMode());
                                i++;
                            }
                            // This covers a list made only of null entries.
                            if (nativeResponseList.size() == 0) {
                                onError("ad load failed, please load again", 30002);
                                return;
                            }

                            // The payload sent with onLoad is {"adList":[{"adId":...,
                            // "formType":<view type list>}, ...]}. The script passes one adId and
                            // formType back with show.
                            json.put(AD_LIST, adJsonArray);

                            // This replaces the null map that createNewNativeAd set, so from here
                            // on showAd can find the ids just sent to the script.
                            vivoNewNativeAdInfo.setNativeResponseList(nativeResponseList);
                            vivoNewNativeAdInfo.setPostId(mAdParams.postId);
                            vivoNewNativeAdInfo
                                    .setCloseNewNativeAdListener(mCloseNewNativeAdListener);
                            GameNewNativeAdManager.getInstance()
                                    .setVivoNewNativeAdInfo(vivoNewNativeAdInfo);
                        } catch (JSONException e) {
                            LogUtils.logWtf(TAG, "onADLoaded load callback failed.");
                        }
                        runCallbackContext("onLoad", 1, json);
                        // Load status 1 is what lets showAd go on to display the ad.
                        mAdLoadStatus = 1;
                        GameRuntime.getInstance().addLifecycleListener(newNativeAdLifeCycle);
                        GameNativeAdReportHelper.reportLoadSuccess("9", mAdParams.postId, materialModeArray.toString(), adJsonArray.toString());
                    }
                }
            });
        }

        @Override
        public void onNoAD(AdError adError) {
            LogUtils.logInfo(TAG, "onNoAD................" + adError.toString());
            // The playing flag is cleared before the error, so the shared info does not stay
            // blocked after a failed load.
            setAdPlayingState(false);
            onError(adError.getErrorMsg(), adError.getErrorCode());
        }

        @Override
        public void onClick(NativeResponseExt ad, ClickInfo info) {
            LogUtils.logInfo(TAG, "onAdClick :" + (info == null ? 0 : info.getClickArea()));
            // This only records the click. The script's onClick callback comes from the presenter
            // side through mCloseNewNativeAdListener.onAdClick.
            addClickRecord();
            GameNewNativeAdPresenter.getInstance().reportNewNativeAdClick();
        }

        @Override
        public void onAdShow(NativeResponseExt ad) {
            LogUtils.logInfo(TAG, "onAdShow................");
        }

        @Override
        public void onAdClose(NativeResponseExt ad) {
            LogUtils.logInfo(TAG, "onAdClose................");
        }
    };

    /**
     * No ad is set up in game card or offscreen render mode. If frequency control blocks creation,
     * mAdParams is kept but no load starts, so show finds a response list only if the shared info
     * still holds one for this postId.
     */
    public GameNewNativeAdFeature(String params) {
        super(params);
        if (GameRuntime.getInstance().isGameCard() || GameRuntime.getInstance()
                .isOffscreenRenderMode()) {
            return;
        }
        mIsDestroyed = false;
        try {
            mAdParams = initAdParams(params);
        } catch (Exception e) {
            LogUtils.logError(TAG, "initAdParams error", e);
        }
        if (mAdParams == null) {
            LogUtils.logWtf(TAG, "initAdParams mAdParams null");
            return;
        }

        //预载和播放频控
        if (GameAdFrequencyManager.getInstance()
                .controlFrequencyCreateAd(getScreenedAdsType(), mAdParams.postId)) {
            return;
        }
        createNewNativeAd();
    }

    /**
     * Points the shared info at this postId with a null map, so show answers 1001 until the new
     * load finishes. Status 2 marks a load in flight, and showAd checks it before starting another
     * load. The SDK object is built and asked to load on the executor thread.
     */
    private void createNewNativeAd() {
        if (mAdParams == null) {
            LogUtils.logWtf(TAG, "initAdParams mAdParams null");
            return;
        }
        NativeAdParams.Builder builder = new NativeAdParams.Builder(mAdParams.postId);
        // In the ad test environment a fixed test package name is sent instead of the game's own
        // package.
        builder.setRpkGamePkgName(AdManager.isAdTestEnv ? AdManager.AD_TEST_PACKAGE : mAdParams.pkg);
        builder.setRpkGameVerCode(mAdParams.versionCode);
        if (GameRuntime.getInstance().isOffscreenRenderMode()) {
            // Scene 5 is used in offscreen render mode and 4 otherwise. The constructor never
            // loads in offscreen mode, but showAd can reach here in that mode.
            builder.setScene(5);
        } else {
            builder.setScene(4);
        }
        builder.setAdSource(AdManager.AD_SOURCE_TYPE);
        VivoNewNativeAdInfo vivoNewNativeAdInfo =
                GameNewNativeAdManager.getInstance().getVivoNewNativeAdInfo();
        if (vivoNewNativeAdInfo == null) {
            vivoNewNativeAdInfo = new VivoNewNativeAdInfo();
        }
        vivoNewNativeAdInfo.setPostId(mAdParams.postId);
        vivoNewNativeAdInfo.setNativeResponseList(null);
        GameNewNativeAdManager.getInstance().setVivoNewNativeAdInfo(vivoNewNativeAdInfo);
        mAdLoadStatus = 2;
        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The builder is captured only on first use. Later loads reuse the existing
                    // object and its listener.
                    if (vivoNativeAdExt == null) {
                        vivoNativeAdExt = new VivoNativeAdExt(mActivity, builder.build(),
                                mNativeAdListener);
                    }
                    vivoNativeAdExt.loadAd();
                    LogUtils.logInfo(TAG, "createNewNativeAd load...");
                    GameNativeAdReportHelper.reportRequest("9", mAdParams.postId);
                } catch (Exception e) {
                    LogUtils.logError(TAG, "createNewNativeAd failed", e);
                }
            }
        });
    }

    /**
     * This does nothing unless the shared info belongs to this instance's postId, so one instance
     * never changes another's playing flag.
     */
    private void setAdPlayingState(boolean isPlaying) {
        VivoNewNativeAdInfo vivoNewNativeAdInfo =
                GameNewNativeAdManager.getInstance().getVivoNewNativeAdInfo();
        if (checkCustomAd(vivoNewNativeAdInfo)) {
            vivoNewNativeAdInfo.setPlaying(isPlaying);
            GameNewNativeAdManager.getInstance().setVivoNewNativeAdInfo(vivoNewNativeAdInfo);
        }
    }

    /**
     * Returns true only when both objects exist and the postIds are equal under TextUtils.equals,
     * where two nulls count as equal.
     */
    private boolean checkCustomAd(VivoNewNativeAdInfo vivoNewNativeAdInfo) {
        if ((vivoNewNativeAdInfo == null) || (mAdParams == null) || !TextUtils
                .equals(mAdParams.postId, vivoNewNativeAdInfo.getPostId())) {
            return false;
        }
        return true;
    }

    /**
     * Does nothing until show has picked a response. Any exception while the report is built, such
     * as an unset field, is logged and the report is skipped.
     */
    private void reportAdClick(String clickArea) {
        try {
            if (mCurrentResponse == null || mCurrentResponse.mResponseExt == null) {
                return;
            }
            String materialMode = String.valueOf(mCurrentResponse.getResponseExt().getMaterialMode());
            GameNativeAdReportHelper
                    .reportAdClick("9", mAdParams.postId, materialMode, String.valueOf(mAdParams.formType),
                            mCurrentResponse.getViewTypeList().toString(), mAdParams.adId,
                            mAdParams.styleParam.toString(), clickArea);
        } catch (Exception e) {
            LogUtils.logWtf(TAG, "onAdClick failed.");
        }
    }

    /**
     * Sends {"errMsg":..., "errCode":...} under onError and sets the load status to -1, so a later
     * show answers 30002 instead of displaying.
     */
    private void onError(String errMsg, int errorCode) {
        JSONObject json = new JSONObject();
        try {
            json.put("errMsg", errMsg);
            json.put("errCode", errorCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        runCallbackContext("onError", 3, json);
        mAdLoadStatus = -1;
    }

    /**
     * The order of checks matters here. Frequency control runs first, and only when params exist,
     * and it returns SUCCESS without doing anything else. An unusable feature then answers ERROR
     * through both the callback and the return value. A missing origin activity returns ERROR with
     * no callback. show and hide register the request as an event listener before acting, while
     * the bare event names only register it.
     */
    @Override
    protected Response invokeInner(Request request) throws Exception {
        //播放频控
        if (mAdParams != null && GameAdFrequencyManager.getInstance()
                .controlFrequencyInvokeAd(request, getScreenedAdsType(), mAdParams.postId)) {
            return Response.SUCCESS;
        }

        if (GameRuntime.getInstance().isGameCard() || GameRuntime.getInstance()
                .isOffscreenRenderMode() || mAdParams == null) {
            request.getCallback().callback(Response.ERROR);
            return Response.ERROR;
        }
        String action = request.getAction();
        LogUtils.logInfo(TAG, " action = " + action);
        if (GameRuntime.getInstance().getOriginActivity() == null) {
            return Response.ERROR;
        }
        switch (action) {
            case "show":
                handleEventRequest(request);
                showAd(request);
                break;
            case "hide":
                handleEventRequest(request);
                hideAd(request);
                break;
            case ACTION_IS_SHOW:
                // isShow is answered only by the return value, with no callback.
                return isShow(request) ? Response.SUCCESS_ALLIANCE : Response.ERROR_ALLIANCE;
            case "destroy":
                destroyAd(request);
                break;
            case "onLoad":
            case "onClick":
            case "onClose":
            case "onError":
            case "onHide":
                handleEventRequest(request);
                break;
            default:
                return Response.ERROR;
        }
        return Response.SUCCESS;
    }

    /**
     * adUnitId takes priority whenever its key is present. For example, {"posId":"a"} gives postId
     * "a", but {"posId":"a","adUnitId":""} returns null, and so does "-1". The method also returns
     * null without app info or an activity. The audit hook runs before these checks.
     */
    private NewNativeAdParams initAdParams(String params)
            throws JSONException {
        LogUtils.logInfo(TAG, "createNewNativeAd paramJson: " + params);
        if (TextUtils.isEmpty(params)) {
            return null;
        }
        AuditHelper.showAdType("newNativeAd");
        JSONObject json = new JSONObject(params);
        final String posId = json.optString("posId");
        final String adUnitId;
        if (json.has("adUnitId")) {
            adUnitId = json.optString("adUnitId");
        } else {
            adUnitId = posId;
        }
        if (TextUtils.isEmpty(adUnitId) || TextUtils.equals("-1", adUnitId)) {
            LogUtils.logWtf(TAG, "adUnitId is empty");
            return null;
        }
        String pkg = GameRuntime.getInstance().getAppId();
        AppInfo appInfo = GameRuntime.getInstance().getAppInfo();
        if (appInfo == null) {
            return null;
        }
        int versionCode = appInfo.getVersionCode();
        if (mActivity == null) {
            return null;
        }
        NewNativeAdParams mAdParams = new NewNativeAdParams();
        mAdParams.postId = adUnitId;
        mAdParams.pkg = pkg;
        mAdParams.versionCode = versionCode;
        return mAdParams;
    }

    /**
     * shouldControlAd with type 9 can end the request early. The adId must be a key of the map
     * from the last load, and formType defaults to -1 when missing.
     */
    private void showAd(Request request) {

        if (shouldControlAd(request, request.getApplicationContext(), 9)) {
            return;
        }
        VivoNewNativeAdInfo vivoNewNativeAdInfo =
                GameNewNativeAdManager.getInstance().getVivoNewNativeAdInfo();
        if (mAdParams == null || vivoNewNativeAdInfo == null
                || vivoNewNativeAdInfo.getNativeResponseList() == null) {
            callbackError(request, 1001, "\u53c2\u6570\u9519\u8bef");
            return;
        }
        try {
            JSONObject json = request.getJSONParams();
            mAdParams.adId = json.optString(AD_ID);
            mAdParams.formType = json.optInt(FORM_TYPE, -1);
            if (json.has(PARAM_KEY_STYLE)) {
                mAdParams.styleParam = json.optJSONObject(PARAM_KEY_STYLE);
            }
            LogUtils.logInfo(TAG, "show param:" + json);
            GameNewNativeResponse mGameNewNativeResponse =
                    vivoNewNativeAdInfo.getNativeResponseList().get(mAdParams.adId);
            if (mGameNewNativeResponse == null) {
                callbackError(request, 1001, "\u53c2\u6570\u9519\u8bef");
                return;
            }
            mCurrentResponse = mGameNewNativeResponse;
            mCurrentFormType = mAdParams.formType;

            GameNewNativeAdManager.getInstance().setVivoNewNativeAdInfo(vivoNewNativeAdInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Checked again after the lookup. For example, {"adId":"<valid id>"} with no formType
        // passes the lookup but is answered with 1001 here.
        if (TextUtils.isEmpty(mAdParams.adId) || mAdParams.formType == -1) {
            callbackError(request, 1001, "\u53c2\u6570\u9519\u8bef");
            return;
        }

        try {
            //预加载或者更换模版ID必须要重新加载新模板
            if (!TextUtils.equals(vivoNewNativeAdInfo.getPostId(), mAdParams.postId)
                    && !vivoNewNativeAdInfo.isPlaying()) {
                if (mAdLoadStatus != 2) {
                    mAdLoadStatus = 0;
                    createNewNativeAd();
                }
            } else if (vivoNewNativeAdInfo.isPlaying()) {
                callbackError(request, 200, "ad is playing, please do not play again");
            } else if (mAdLoadStatus == 1) {
                if (GameRuntime.getInstance().isOffscreenRenderMode()
                        && !GameRuntime.getInstance().getIsServiceForeground()) {
                    callbackError(request, 30002, "ad load failed, please load again");
                } else {
                    showNewNativeAdView(request);
                }
            } else if (mAdLoadStatus == -1) {
                callbackError(request, 30002, "ad load failed, please load again");
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, "showCustomAd error", e);
            callbackError(request, 1003, "\u5185\u90e8\u9519\u8bef");
        }

    }

    /**
     * Runs on the UI thread and checks the state again, because a removal or a new load may happen
     * between showAd and this point. An exception after the checks is only logged, so the request
     * gets no error then.
     */
    private void showNewNativeAdView(Request request) {
        GameRuntime.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    VivoNewNativeAdInfo vivoNewNativeAdInfo =
                            GameNewNativeAdManager.getInstance().getVivoNewNativeAdInfo();
                    if (isDestroyed() || vivoNewNativeAdInfo == null
                            || vivoNewNativeAdInfo.getNativeResponseList() == null
                            || mCurrentResponse == null || mCurrentResponse.mResponseExt == null) {
                        callbackError(request, 30002, "ad load failed, please load again");
                        return;
                    }
                    GameNewNativeAdPresenter.getInstance()
                            .showNativeView(mCurrentResponse, mCurrentFormType, request,
                                    mAdParams.styleParam);
                    LogUtils.logInfo(TAG, "showAdView...");
                    String materialMode = String.valueOf(mCurrentResponse.getResponseExt().getMaterialMode());
                    GameNativeAdReportHelper.reportAdExposure("9", mAdParams.postId, materialMode,
                            String.valueOf(mAdParams.formType),
                            mCurrentResponse.getViewTypeList().toString(), mAdParams.adId,
                            mAdParams.styleParam.toString());
                } catch (Exception e) {
                    LogUtils.logWtf(TAG, "showNewNativeAdView failed.");
                }
            }
        });
    }

    /**
     * With no container, the request gets both a plain ERROR callback and a 30002 error. Otherwise
     * the container is only set to GONE, not destroyed, and the playing flag is cleared, so later
     * show requests are not refused with 200.
     */
    private void hideAd(Request request) {
        if (GameNewNativeAdPresenter.getInstance().getContainer() == null) {
            request.getCallback().callback(Response.ERROR);
            callbackError(request, 30002, "ad load failed, please load again");

            return;
        }
        GameRuntime.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (GameNewNativeAdPresenter.getInstance().getContainer() != null) {
                    GameNewNativeAdPresenter.getInstance().getContainer().setVisibility(View.GONE);
                }
                setAdPlayingState(false);
                runCallbackContext("onHide", 6, null);
                request.getCallback().callback(Response.SUCCESS);
                mIsShow = false;
            }
        });
    }

    /**
     * Any exception while checking counts as not shown.
     */
    private boolean isShow(Request request) {
        boolean isShow = false;
        try {
            isShow = (GameNewNativeAdPresenter.getInstance().getContainer() != null) && mIsShow;
        } catch (Exception e) {
        }
        return isShow;
    }

    /**
     * An already destroyed instance, or one without a postId, returns without calling back.
     * SUCCESS is sent before the queued removal has run on the UI thread.
     */
    private void destroyAd(Request request) {
        if (isDestroyed() || mAdParams == null || TextUtils.isEmpty(mAdParams.postId)) {
            LogUtils.logInfo(TAG, "ad destroyed.");
            return;
        }
        removeAdView();
        request.getCallback().callback(Response.SUCCESS);

    }

    /**
     * All teardown runs on the UI thread. It sets the destroyed flag, removes the pause/resume
     * listener, frees the playing flag, releases the container of the current response under this
     * feature's object id, and drops the SDK object. The base class's click lifecycle listener is
     * removed too, but only if a click was recorded.
     */
    private void removeAdView() {
        GameRuntime.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mIsShow = false;
                mIsDestroyed = true;
                GameRuntime.getInstance().removeLifecycleListener(newNativeAdLifeCycle);
                setAdPlayingState(false);
                try {
                    GameNewNativeAdPresenter.getInstance()
                            .destoryContainerView(mCurrentResponse,
                                    GameNewNativeAdFeature.this.getJavaObjectId());
                    vivoNativeAdExt = null;
                    mCurrentResponse = null;
                    LogUtils.logInfo(TAG, "destroyAdView success");
                } catch (Exception e) {
                    LogUtils.logError(TAG, "destroyAdView failed.", e);
                }
                if (mClicked) {
                    GameRuntime.getInstance().removeLifecycleListener(mLifeCycle);
                    mClicked = false;
                }
            }
        });
    }

    /**
     * Logs the code and message, then uses the base class's error handling.
     */
    @Override
    protected boolean callbackError(Request request, int errorCode, String errMsg) {
        LogUtils.logInfo(TAG, "callbackError errCode:" + errorCode + " errMsg:" + errMsg);
        return super.callbackError(request, errorCode, errMsg);
    }

    private boolean isDestroyed() {
        return mIsDestroyed;
    }

    /**
     * The view removal is queued before the base class disposes the feature.
     */
    @Override
    public void dispose() {
        removeAdView();
        super.dispose();
    }

    /**
     * The id is also written into the shared info when it exists. removeAdView passes the same id
     * to the presenter when it releases the container.
     */
    @Override
    public void setJavaObjectId(int objectId) {
        super.setJavaObjectId(objectId);
        VivoNewNativeAdInfo vivoNewNativeAdInfo =
                GameNewNativeAdManager.getInstance().getVivoNewNativeAdInfo();
        if (vivoNewNativeAdInfo != null) {
            vivoNewNativeAdInfo.setjObjectId(objectId);
            GameNewNativeAdManager.getInstance().setVivoNewNativeAdInfo(vivoNewNativeAdInfo);
        }
    }

    @Override
    public String getName() {
        return FEATURE_NAME;
    }

    @Override
    protected String getScreenedAdsType() {
        return "newNativeAd";
    }

    /**
     * Implemented by mCloseNewNativeAdListener, which is handed to the shared info on each
     * successful load.
     */
    public static interface CloseNewNativeAdListener {
        public void onAdClose();

        public void onAdShow();

        public void onAdClick(String clickArea);
    }

    /**
     * Adds the fields that each show request sets. A formType of -1 means none was given, and
     * showAd rejects it with 1001.
     */
    public class NewNativeAdParams extends BaseGameAdFeature.AdParams {
        public String adId;
        public int formType = -1;
    }
}
