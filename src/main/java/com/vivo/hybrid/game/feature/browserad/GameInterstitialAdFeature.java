/*
 * Provides an interstitial-ad feature for games in the browser host. The constructor parses the
 * instance JSON into an AdParams and creates an ad without showing it; invokeInner then routes the
 * load, show, destroy and event actions. One VivoInterstitialAdInfo held by the
 * GameInterstitialAdManager singleton is shared across instances, and its postId and playing flag
 * decide whether an existing ad is reused or a new one is created. The listener built in
 * creatVideoAd turns ad events into script callbacks and sets mAdLoadStatus: 0 while a creation is
 * pending, 1 when ready, -1 on failure. In offscreen render mode the ad is created and shown
 * through InsertHelper instead.
 */
package com.vivo.hybrid.game.feature.browserad;

import android.app.Activity;
import android.text.TextUtils;

import com.vivo.browser.mobilead.b.b_2;
import com.vivo.d.a.a_2;
import com.vivo.hybrid.game.debug.audit.AuditHelper;
import com.vivo.hybrid.game.feature.ad.base.BaseGameAdFeature;
import com.vivo.hybrid.game.feature.ad.offscreen.OffscreenAdListener;
import com.vivo.hybrid.game.feature.ad.utils.AdUtils;
import com.vivo.hybrid.game.feature.browserad.osinsertad.InsertHelper;
import com.vivo.hybrid.game.feature.browserad.utils.GameInterstitialAdManager;
import com.vivo.hybrid.game.feature.browserad.utils.GameInterstitialAdManager.VivoInterstitialAdInfo;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;
import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快游戏广告模块
 */
public class GameInterstitialAdFeature extends BaseGameAdFeature implements OffscreenAdListener {
    /**
     * GameInterstitialFactoryFeature also returns this value as result_feature_name.
     */
    protected static final String FEATURE_NAME = "game.browserinterstitialad";

    private static final String TAG = "GameBrowserInterstitialAd";

    /**
     * Stays null for game cards, for non-browser runtimes, or when the instance JSON has no usable
     * ad unit id; load and show then answer error 1001.
     */
    private AdParams mAdParams;
    private boolean mIsDestroyed;

    /**
     * The instanceId is also the JSON string of ad options read by initAdParams.
     */
    public GameInterstitialAdFeature(String instanceId) {
        super(instanceId);
        a_2.b(TAG, "browser:" + getClass().getName());
        if (GameRuntime.getInstance().isGameCard()) {
            return;
        }
        if (!GameRuntime.getInstance().isIsBrowser()) {
            return;
        }
        // Cleared here and whenever creatVideoAd creates a new ad; after destroy this instance
        // ignores further destroy calls until a new ad is created.
        mIsDestroyed = false;
        try {
            // A non-JSON instanceId throws JSONException here; it is caught so that construction
            // still completes, with mAdParams left null.
            mAdParams = initAdParams(instanceId);
        } catch (Exception e) {
            a_2.e(TAG, "initAdParams error", e);
            return;
        }

        if (mAdParams == null) {
            a_2.f(TAG, "initAdParams mAdParams null");
            return;
        }

        // 初始化时不展示广告
        try {
            // firstCreat true and autoPlay false: when the ad is ready, onLoad is reported but the
            // ad is not shown.
            creatVideoAd(mAdParams, true, false);
        } catch (Exception e) {
            a_2.e(TAG, "creatInterstitialAd error", e);
        }
    }

    /**
     * Builds the ad request from postId, pkg, versionCode and the start source, and wires one
     * listener for all ad events. It stores a new VivoInterstitialAdInfo in the manager, replacing
     * whatever was held, and then calls the new ad object's no-argument a(). firstCreat decides
     * whether readiness is reported as onLoad; autoPlay decides whether the ad is shown as soon as
     * it is ready.
     */
    private void creatVideoAd(AdParams adParams, final boolean firstCreat, final boolean autoPlay) {
        if (adParams == null) {
            a_2.f(TAG, "creatInterstitialAd params error");
            return;
        }
        // Resets the destroy guard so that destroyAd can act on the ad created here.
        mIsDestroyed = false;

        final com.vivo.browser.mobilead.b.a_2.a_3 builder = new com.vivo.browser.mobilead.b.a_2.a_3(
                adParams.postId
        );
        builder.a(adParams.pkg);
        builder.a(adParams.versionCode);

        // If the source string cannot be built, the error is caught and the request is built
        // without it.
        try {
            builder.b(AdUtils.generateAdSourceString(GameRuntime.getInstance().getStartSource()));
        } catch (Exception e) {
            a_2.f(TAG, "creatInterstitialAd json error");
        }

        final com.vivo.browser.mobilead.b.a_2 adRequest = builder.a();
        // 创建广告
        com.vivo.browser.mobilead.c.a_2 listener = new com.vivo.browser.mobilead.c.a_2() {
            @Override
            public void onAdShow() {
                // Starts the show-to-click measurement; onAdClick reads mAdShowTime and
                // mIsClickReported.
                mAdShowTime = System.currentTimeMillis();
                mIsClickReported = false;
                runCallbackContext("show", 5, null);
                // 广告展示埋点上报
                Map<String, String> params = new HashMap<>();
                params.put("dt", AdUtils.getTodayDate());
                params.put("package", GameRuntime.getInstance().getAppInfo().getPackage());

                GameReportHelper.reportSingle(
                        mActivity,
                        "00031|068",
                        params,
                        false
                );
                // The playing flag is set only if the manager still holds this postId's ad, since
                // another instance may have replaced it. While it is set, load and show answer
                // error 200.
                VivoInterstitialAdInfo interstitialAdInfo = GameInterstitialAdManager.getInstance().getInterstitialAdInfo();
                if ((interstitialAdInfo != null)
                        && TextUtils.equals(adParams.postId, interstitialAdInfo.getPostId())
                ){
                    interstitialAdInfo.setPlaying(true);
                    GameInterstitialAdManager.getInstance().setInterstitialAdInfo(interstitialAdInfo);
                }
                setAdControlShowCount();
            }

            @Override
            public void onAdFailed(com.vivo.browser.mobilead.e.a_2 adError) {
                // With -1, a later show answers 30002 and a later load calls a() on the existing
                // ad object again.
                mAdLoadStatus = -1;
                JSONObject result = new JSONObject();
                try {
                    com.vivo.browser.mobilead.e.a_2 brwAdError =
                            AdUtils.getBrwAdError(mActivity, adError);
                    result.put("errMsg", brwAdError.a());
                    result.put("errCode", brwAdError.b());
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                // A pending listener from load or show reports the failure and fires onError
                // itself; otherwise onError goes straight to script. Either way, onError is raised
                // once.
                if (mOnAdStatusListener != null){
                    mOnAdStatusListener.onLoadFail(result);
                } else {
                    runCallbackContext("onError", 3, result);
                }
                VivoInterstitialAdInfo interstitialAdInfo = GameInterstitialAdManager.getInstance().getInterstitialAdInfo();
                if ((interstitialAdInfo != null)
                        && TextUtils.equals(adParams.postId, interstitialAdInfo.getPostId())
                ){
                    // Clearing playing lets later load and show calls go ahead with this ad info.
                    interstitialAdInfo.setPlaying(false);
                    GameInterstitialAdManager.getInstance().setInterstitialAdInfo(interstitialAdInfo);
                }
            }

            @Override
            public void onAdReady() {
                mAdLoadStatus = 1;
                // Creations started by show pass firstCreat false, so they emit no onLoad and
                // never call the pending listener's onLoadSuccess.
                if (firstCreat) {
                    runCallbackContext("onLoad", 1, null);
                    if (mOnAdStatusListener != null){
                        mOnAdStatusListener.onLoadSuccess();
                    }
                }

                // 插屏广告展示
                if (autoPlay) {
                    // Shows the ad only if the manager still holds an ad with this postId.
                    VivoInterstitialAdInfo interstitialAdInfo = GameInterstitialAdManager.getInstance().getInterstitialAdInfo();
                    if ((interstitialAdInfo != null)
                            && TextUtils.equals(adParams.postId, interstitialAdInfo.getPostId())
                    ){
                        if (GameRuntime.getInstance().isOffscreenRenderMode()) {
                            InsertHelper.getInstance().showAd(mActivity);
                        } else {
                            interstitialAdInfo.getVivoInsertAd().a(mActivity);
                        }
                    }
                }
            }

            @Override
            public void onAdClick() {
                addClickRecord();
                // 广告展示到点击整个时间段
                if (mAdShowTime > 0 && mAdShowTime < System.currentTimeMillis() && !mIsClickReported) {
                    long exposureTime = System.currentTimeMillis() - mAdShowTime;
                    mAdShowTime = 0;
                    mIsClickReported = true;
                    reportAdExposureClickInterval("2", exposureTime);
                }
            }

            @Override
            public void onAdClosed() {
                // Clears the click state and detaches mLifeCycle from the runtime before onClose
                // is sent.
                if (mClicked) {
                    mClicked = false;
                    GameRuntime.getInstance().removeLifecycleListener(mLifeCycle);
                }
                runCallbackContext("onClose", 2, null);
                // Closing drops the ad from the manager, so the next load or show creates a new
                // one.
                destroyAd();
                setAdControlCloseCount();
            }
        };

        // In offscreen mode the previous helper ad is released first. The listener is added to
        // InsertHelper instead of being passed to a constructor, and this instance is registered
        // to receive onOffscreenInsertAdShowNotInit.
        if (GameRuntime.getInstance().isOffscreenRenderMode()) {
            InsertHelper.getInstance().release();
            b_2 vivoInsertAd = InsertHelper.getInstance().createVivoInterstitialAd(
                    mActivity,
                    adRequest
            );

            VivoInterstitialAdInfo vivoInterstitialAdInfo = new VivoInterstitialAdInfo();
            vivoInterstitialAdInfo.setVivoInsertAd(vivoInsertAd);
            vivoInterstitialAdInfo.setPostId(adParams.postId);

            GameInterstitialAdManager.getInstance().setInterstitialAdInfo(vivoInterstitialAdInfo);
            InsertHelper.getInstance().addListener(listener);
            InsertHelper.getInstance().setOffscreenAdListener(this);
            vivoInsertAd.a();
        } else {
            b_2 vivoInsertAd = new b_2(
                    mActivity,
                    adRequest,
                    listener
            );

            VivoInterstitialAdInfo vivoInterstitialAdInfo = new VivoInterstitialAdInfo();
            vivoInterstitialAdInfo.setPostId(adParams.postId);
            vivoInterstitialAdInfo.setVivoInsertAd(vivoInsertAd);
            GameInterstitialAdManager.getInstance().setInterstitialAdInfo(vivoInterstitialAdInfo);
            vivoInsertAd.a();
        }
    }

    /**
     * Game cards and non-browser runtimes get ERROR both through the callback and as the return
     * value. A missing activity returns ERROR without calling the callback. Any action not in the
     * list falls to the default case and returns ERROR.
     */
    @Override
    protected Response invokeInner(final Request request) throws Exception {
        if (GameRuntime.getInstance().isGameCard()) {
            request.getCallback().callback(Response.ERROR);
            return Response.ERROR;
        }
        if (!GameRuntime.getInstance().isIsBrowser()) {
            request.getCallback().callback(Response.ERROR);
            return Response.ERROR;
        }
        String action = request.getAction();
        final Activity activity = GameRuntime.getInstance().getOriginActivity();
        if (activity == null) {
            return Response.ERROR;
        }
        int actionType = -1;
        // A null action would throw NullPointerException, as switching on a null String does in
        // Java.
        switch (action) {
            case "load":
                actionType = 0;
                break;
            case "show":
                actionType = 1;
                break;
            case "destroy":
                actionType = 2;
                break;
            case "onLoad":
                actionType = 3;
                break;
            case "onClose":
                actionType = 4;
                break;
            case "onError":
                actionType = 5;
                break;
            default:
                break;
        }

        switch (actionType) {
            case 0:
                load(request);
                break;
            case 1:
                // Show runs on the UI thread and SUCCESS is returned at once; the real outcome
                // arrives through callbacks and events.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleEventRequest(request);
                        showInterstitialAd(request);
                    }
                });
                break;
            case 2:
                destroyAd();
                break;
            case 3:
            // onLoad, onClose and onError are passed only to handleEventRequest; no ad work is
            // done.
            case 4:
            case 5:
                handleEventRequest(request);
                break;
            default:
                return Response.ERROR;
        }

        return Response.SUCCESS;
    }

    /**
     * adUnitId wins over posId whenever the key is present, even if it is empty. For example,
     * {"posId":"A","adUnitId":""} gives an empty postId, so the method returns null. It also
     * returns null for "-1", a missing AppInfo or a null mActivity.
     */
    private AdParams initAdParams(String params) throws JSONException {
        AuditHelper.showAdType("interstitialAd 插屏");
        if (TextUtils.isEmpty(params)) {
            return null;
        }
        JSONObject jsonObject = new JSONObject(params);
        String postId = jsonObject.optString("posId");
        if (jsonObject.has("adUnitId")) {
            postId = jsonObject.optString("adUnitId");
        }
        if (TextUtils.isEmpty(postId) || TextUtils.equals("-1", postId)) {
            a_2.f(TAG, "adUnitId is empty");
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
        AdParams adParams = new AdParams();
        adParams.postId = postId;
        adParams.pkg = pkg;
        adParams.versionCode = versionCode;
        return adParams;
    }

    /**
     * The pending listener is set before anything else so that a creation started below, or one
     * already pending, can complete this request's callback.
     */
    private void load(final Request request) {
        if (mAdParams == null) {
            callbackError(request, 1001, "参数错误");
            return;
        }

        setOnAdStatusListener(new OnAdStatusListener() {
            @Override
            public void onLoadSuccess() {
                mOnAdStatusListener = null;
                request.getCallback().callback(Response.SUCCESS);
            }
            @Override
            public void onLoadFail(JSONObject result) {
                mOnAdStatusListener = null;
                request.getCallback().callback(new Response(30002, result));
                runCallbackContext("onError", 3, result);
            }
        });

        VivoInterstitialAdInfo vivoInterstitialAdInfo = GameInterstitialAdManager.getInstance().getInterstitialAdInfo();
        // An existing ad is reused when its postId matches or when any ad is playing, so a playing
        // ad from another postId also leads to error 200.
        if ((vivoInterstitialAdInfo != null) && (vivoInterstitialAdInfo.getVivoInsertAd() != null)
                && (TextUtils.equals(vivoInterstitialAdInfo.getPostId(), mAdParams.postId) || vivoInterstitialAdInfo.isPlaying())) {
            if (vivoInterstitialAdInfo.isPlaying()) {
                callbackError(request, 200, "ad is playing, please do not play again");
            } else if (mAdLoadStatus == 1) {
                request.getCallback().callback(Response.SUCCESS);
                runCallbackContext("onLoad", 1, null);
            } else if (mAdLoadStatus != 0) {
                vivoInterstitialAdInfo.getVivoInsertAd().a();
            }
        } else {
            // Status 0 marks a creation as pending until onAdReady or onAdFailed replaces it.
            mAdLoadStatus = 0;
            creatVideoAd(mAdParams, true, false);
        }
    }

    private void showInterstitialAd(final Request request) {

        // If shouldControlAd returns true, show stops here without any further handling.
        if (shouldControlAd(request, request.getApplicationContext(), 1)) {
            return;
        }

        if (mAdParams == null) {
            callbackError(request, 1001, "参数错误");
            return;
        }
        // This onLoadSuccess runs only when a creation started with firstCreat true, for example
        // by load, becomes ready. It shows the ad only if the ad has the same postId and is not
        // playing; otherwise it leaves the listener pending.
        setOnAdStatusListener(new OnAdStatusListener() {
            @Override
            public void onLoadSuccess() {
                VivoInterstitialAdInfo vivoInterstitialAdInfo = GameInterstitialAdManager.getInstance().getInterstitialAdInfo();
                if ((vivoInterstitialAdInfo != null) && (vivoInterstitialAdInfo.getVivoInsertAd() != null)
                        && TextUtils.equals(mAdParams.postId, vivoInterstitialAdInfo.getPostId())
                        && !vivoInterstitialAdInfo.isPlaying()) {
                    mOnAdStatusListener = null;
                    if (GameRuntime.getInstance().isOffscreenRenderMode()) {
                        InsertHelper.getInstance().showAd(mActivity);
                    } else {
                        vivoInterstitialAdInfo.getVivoInsertAd().a(mActivity);
                    }
                }
            }
            @Override
            public void onLoadFail(JSONObject result) {
                mOnAdStatusListener = null;
                request.getCallback().callback(new Response(30002, result));
                runCallbackContext("onError", 3, result);
            }
        });
        VivoInterstitialAdInfo vivoInterstitialAdInfo = GameInterstitialAdManager.getInstance().getInterstitialAdInfo();
        if ((vivoInterstitialAdInfo != null) && (vivoInterstitialAdInfo.getVivoInsertAd() != null)
                && (TextUtils.equals(vivoInterstitialAdInfo.getPostId(), mAdParams.postId) || vivoInterstitialAdInfo.isPlaying())) {
            if (vivoInterstitialAdInfo.isPlaying()) {
                callbackError(request, 200, "ad is playing, please do not play again");
            } else if (mAdLoadStatus == 1) {
                // The status is 1, so the ad is ready and is shown immediately.
                if (GameRuntime.getInstance().isOffscreenRenderMode()) {
                    InsertHelper.getInstance().showAd(mActivity);
                } else {
                    vivoInterstitialAdInfo.getVivoInsertAd().a(mActivity);
                }
            } else if (mAdLoadStatus == -1) {
                // With status 0 nothing is done here; if the pending creation came from load, its
                // readiness calls the listener above, which shows the ad.
                callbackError(request, 30002, "ad load failed, please load again");
            }
        } else {
            mAdLoadStatus = 0;
            // autoPlay true shows the new ad as soon as it is ready, and no onLoad is emitted.
            creatVideoAd(mAdParams, false, true);
        }
    }

    @Override
    public void onOffscreenInsertAdShowNotInit() {
        // Called through the OffscreenAdListener registration made in creatVideoAd.
        runCallbackContext("onError", 30000, "ad object has not been init, please init again");
    }

    private void destroyAd() {
        // Idempotent: after the first call for the current ad, or without a postId, it returns here.
        if (isDestroyed() || mAdParams == null || TextUtils.isEmpty(mAdParams.postId)) {
            a_2.b(TAG, "ad destroyed.");
            return;
        }

        // The flag is set even when mActivity is null; in that case no helper or manager state is
        // touched.
        mIsDestroyed = true;
        if (mActivity != null) {
            if (GameRuntime.getInstance().isOffscreenRenderMode()) {
                InsertHelper.getInstance().destroy();
            }
            VivoInterstitialAdInfo vivoInterstitialAdInfo = GameInterstitialAdManager.getInstance().getInterstitialAdInfo();
            // The manager entry is cleared only if it still holds this postId, so an ad created by
            // another instance is left in place.
            if ((vivoInterstitialAdInfo != null) && TextUtils.equals(mAdParams.postId, vivoInterstitialAdInfo.getPostId())) {
                GameInterstitialAdManager.getInstance().setInterstitialAdInfo(null);
            }
        }
    }

    private boolean isDestroyed() {
        return mIsDestroyed;
    }

    @Override
    public String getName() {
        return FEATURE_NAME;
    }

    @Override
    protected String getScreenedAdsType() {
        return "interstitialAd";
    }
}
