/*
 * Runs one in-game banner ad for the JS side, from creation to removal. The constructor reads the
 * ad id and style from JSON and starts an asynchronous load. invokeInner then sends show, hide and
 * destroy requests and event subscriptions to their handlers. Ad-SDK callbacks in mIAdListener
 * drive the load status (mAdLoadStatus), place the ad view in a lazily built container and send
 * events back through runCallbackContext. The loaded ad is shared through GameBannerAdManager's
 * single slot, and checkBannerAd uses the ad id and the owning object id to decide whether this
 * instance may use or change that slot.
 */
package com.vivo.hybrid.game.feature.ad;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.vivo.hybrid.common.util.DensityUtils;
import com.vivo.hybrid.game.GameRootView;
import com.vivo.hybrid.game.debug.audit.AuditHelper;
import com.vivo.hybrid.game.feature.ad.adcontrol.GameAdFrequencyManager;
import com.vivo.hybrid.game.feature.ad.base.AdClickViewGroup;
import com.vivo.hybrid.game.feature.ad.base.BaseGameAdFeature;
import com.vivo.hybrid.game.feature.ad.base.GameAdError;
import com.vivo.hybrid.game.feature.ad.utils.AdUtils;
import com.vivo.hybrid.game.feature.ad.utils.GameBannerAdManager;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;
import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;
import com.vivo.hybrid.game.runtime.brivirel.tm.ExecutorThread;
import com.vivo.logging.LogUtils;
import com.vivo.mobilead.banner.BannerAdParams;
import com.vivo.mobilead.banner.VivoBannerAd;
import com.vivo.mobilead.listener.ClickInfo;
import com.vivo.mobilead.listener.IAdListener;
import com.vivo.mobilead.model.VivoAdError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * banner广告行为
 */
public class GameBannerAdFeature extends BaseGameAdFeature {
    private static final String TAG = "GameBannerAdFeature";

    public static final String FEATURE_NAME = "game.bannerad";
    protected static final String ACTION_HIDE = "hide";
    protected static final String ACTION_DESTROY = "destroy";
    protected static final String EVENT_ON_RESIZE = "onResize";
    protected static final String EVENT_SIZE = "onSize";

    /**
     * Built once by creatBannerAd and reused by later calls until removeAdView sets it to null.
     * The same object is published into the shared GameBannerAdManager slot, which is what the
     * show and ready paths read from.
     */
    private VivoBannerAd bannerAd;

    private static final String PARAM_KEY_STYLE = "style";
    private static final String PARAM_KEY_WIDTH = "width";
    private static final String PARAM_KEY_HEIGHT = "height";
    private static final String PARAM_KEY_REAL_WIDTH = "realWidth";
    private static final String PARAM_KEY_REAL_HEIGHT = "realHeight";
    private static final String PARAM_KEY_LEFT = "left";
    private static final String PARAM_KEY_TOP = "top";
    private static final String PARAM_KEY_AD_INTERVALS = "adIntervals";
    /**
     * Refresh intervals below this many seconds are not passed to the SDK. For example,
     * adIntervals 20 leaves the SDK default in place, while 45 is applied.
     */
    private static final int MIN_INTERVALS = 30;
    /**
     * Stays null when construction stops early (card mode, bad JSON, missing id, no app info or no
     * activity). In that case invokeInner answers every action with ERROR.
     */
    private BaseGameAdFeature.AdParams mAdParams;

    /**
     * An id equal to this value is treated the same as an empty id and rejected in initAdParams.
     */
    private static final String DEFAULT_POSID = "-1";

    /**
     * Status code sent with both the onSize and onResize events once the shown container has been
     * measured.
     */
    private static final int CODE_ON_SIZE = 4;

    /**
     * Ad-type key shared by the frequency manager, AdManager statistics and the root view's ad
     * container lookup, so all three count and place this banner under one type.
     */
    private static final String IS_BANNER_AD_SCREENED = "bannerAd";

    public GameBannerAdFeature(String paramJson) {
        super(paramJson);
        //卡片模式不支持
        if (GameRuntime.getInstance().isGameCard()) {
            return;
        }

        try {
            mAdParams = initAdParams(paramJson);
        } catch (Exception e) {
            LogUtils.logError(TAG, "initAdParams error", e);
            return;
        }

        if (mAdParams == null) {
            LogUtils.logWtf(TAG, "initAdParams mAdParams null");
            return;
        }

        // When the frequency manager vetoes creation, nothing is loaded here. showAd can still
        // call creatBannerAd later if the shared slot holds no matching ad.
        if (GameAdFrequencyManager.getInstance().controlFrequencyCreateAd(getScreenedAdsType(), mAdParams.postId)) {
            return;
        }

        try {
            creatBannerAd(mAdParams);
        } catch (Exception e) {
            LogUtils.logError(TAG, "creatBannerAd error", e);
        }
    }

    @Override
    public String getName() {
        return FEATURE_NAME;
    }

    @Override
    protected String getScreenedAdsType() {
        return IS_BANNER_AD_SCREENED;
    }

    @Override
    protected Response invokeInner(Request request) throws Exception {
        // The frequency check runs before the card and parameter checks, and a vetoed request
        // returns SUCCESS without reaching the switch below.
        if (mAdParams != null
                && GameAdFrequencyManager.getInstance().controlFrequencyInvokeAd(request, getScreenedAdsType(), mAdParams.postId)) {
            return Response.SUCCESS;
        }
        //卡片模式不支持
        if (GameRuntime.getInstance().isGameCard()) {
            request.getCallback().callback(Response.ERROR);
            return Response.ERROR;
        }
        if (mAdParams == null) {
            request.getCallback().callback(Response.ERROR);
            return Response.ERROR;
        }
        String action = request.getAction();
        LogUtils.logInfo(TAG, " action = " + action);

        // Unlike the two checks above, this path returns ERROR without calling the request's
        // callback.
        if (GameRuntime.getInstance().getOriginActivity() == null) {
            return Response.ERROR;
        }
        switch (action) {
            case "show":
                handleEventRequest(request);
                showAd(request);
                break;
            case ACTION_HIDE:
                hideAd(request);
                break;
            case ACTION_DESTROY:
                destroyAd(request);
                break;
            // These event names match the ones mIAdListener later passes to runCallbackContext, so
            // these actions only register the JS listener with handleEventRequest.
            case "onLoad":
            case "onClick":
            case "onClose":
            case "onError":
            case EVENT_SIZE:
            case EVENT_ON_RESIZE:
                handleEventRequest(request);
                break;
            default:
                return Response.ERROR;
        }
        return Response.SUCCESS;
    }

    private BaseGameAdFeature.AdParams initAdParams(String paramJson) throws JSONException {
        LogUtils.logInfo(TAG, "createBannerAd paramJson: " + paramJson);
        AuditHelper.showAdType("bannerAd banner");
        if (TextUtils.isEmpty(paramJson)) {
            return null;
        }
        JSONObject params;
        String adId;
        String appId;
        int verCode = 0;
        params = new JSONObject(paramJson);
        // adUnitId takes priority over posId when both are present. For example,
        // {"posId":"a","adUnitId":"b"} gives postId "b", and adIntervals defaults to 0 when it is
        // missing.
        adId = params.optString("posId");
        int mAdIntervals = params.optInt("adIntervals", 0);
        if (params.has("adUnitId")) {
            adId = params.optString("adUnitId");
        }
        if (TextUtils.isEmpty(adId) || TextUtils.equals(DEFAULT_POSID, adId)) {
            LogUtils.logWtf(TAG, "adUnitId is empty");
            return null;
        }
        AppInfo appInfo = null;
        JSONObject styleParam = null;
        // style is optional. A null styleParam later makes getLayoutParams pin the banner to the
        // top-left corner.
        if (params.has("style")) {
            styleParam = params.optJSONObject("style");
        }

        appId = GameRuntime.getInstance().getAppId();
        appInfo = GameRuntime.getInstance().getAppInfo();

        if (appInfo == null) {
            return null;
        }
        verCode = appInfo.getVersionCode();

        // A missing activity also yields null, since both the SDK ad and the container need
        // mActivity.
        if (mActivity == null) {
            return null;
        }
        BaseGameAdFeature.AdParams adParams = new BaseGameAdFeature.AdParams();
        adParams.postId = adId;
        adParams.pkg = appId;
        adParams.versionCode = verCode;
        adParams.adIntervals = mAdIntervals;
        adParams.styleParam = styleParam;
        return adParams;
    }

    private void creatBannerAd(BaseGameAdFeature.AdParams params) {
        // A finishing or destroyed activity is rejected because VivoBannerAd is built against
        // mActivity.
        if (params == null || mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed()) {
            LogUtils.logWtf(TAG, "creatBannerAd params error");
            return;
        }

        BannerAdParams.Builder builder = new BannerAdParams.Builder(params.postId);
        // In the ad test environment, a fixed test package name replaces the game's package.
        builder.setRpkGamePkgName(AdManager.isAdTestEnv ? AdManager.AD_TEST_PACKAGE : params.pkg);
        builder.setRpkGameVerCode(params.versionCode);
        boolean isOffscreenMode = GameRuntime.getInstance().isOffscreenRenderMode();
        // The SDK is told which scene the banner runs in: 5 for off-screen rendering, 4 for normal
        // on-screen rendering.
        if (isOffscreenMode) {
            builder.setScene(5);
        } else {
            builder.setScene(4);
        }
        if (params.adIntervals >= MIN_INTERVALS) {
            builder.setRefreshIntervalSeconds(params.adIntervals);
        }
        builder.setAdSource(AdManager.AD_SOURCE_TYPE);
        builder.setExtraParamsJSON(AdUtils.generateAdSourceString(GameRuntime.getInstance().getStartSource()));
        BannerAdParams bannerAdParams = builder.build();

        // An existing bannerAd is reused even if the new params differ. Only removeAdView clears
        // it, which forces a fresh ad on the next call.
        if (bannerAd == null) {
            bannerAd = new VivoBannerAd(mActivity, bannerAdParams, mIAdListener);
        }
        GameBannerAdManager.VivoBannerAdInfo bannerAdInfo = new GameBannerAdManager.VivoBannerAdInfo();
        bannerAdInfo.setPostId(params.postId);
        bannerAdInfo.setVivoBannerAd(bannerAd);
        // Publishing the ad under this postId, with no object id yet, lets checkBannerAd accept it
        // until setJavaObjectId stamps an owner.
        GameBannerAdManager.getInstance().setBannerAdInfo(bannerAdInfo);
        // 2: loading
        mAdLoadStatus = 2;

        // Loading runs on a worker thread. The start time is recorded after load() returns and is
        // used by onAdReady to report the load duration.
        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    bannerAd.load();
                    LogUtils.logInfo(TAG, "creatBannerAd load...");
                    mAdLoadStartTime = System.currentTimeMillis();
                    AdManager.getInstance().loadAd(IS_BANNER_AD_SCREENED);
                } catch (Exception e) {
                    LogUtils.logError(TAG, "creatBannerAd failed", e);
                }
            }
        });
    }

    /**
     * Builds the container at most once per ad lifetime, since removeAdView sets mContainer back
     * to null. It starts hidden and only becomes visible through showAd or a pending show in
     * onAdReady.
     */
    private void initContainer(BaseGameAdFeature.AdParams params) {
        if (mContainer != null || params == null) {
            return;
        }
        mContainer = new AdClickViewGroup(mActivity, getAdType());

        // In off-screen mode the container goes to the off-screen view after its onDismiss.
        // Otherwise it goes into the root view's banner container, and if there is no root view it
        // stays unattached.
        if (GameRuntime.getInstance().isOffscreenRenderMode()) {
            mContainer.setVisibility(View.GONE);
            FrameLayout.LayoutParams lp = getLayoutParams(params.styleParam);
            if (GameRuntime.getInstance().getOfsView() != null) {
                GameRuntime.getInstance().getOfsView().onDismiss();
                GameRuntime.getInstance().getOfsView().onAddView(mContainer, lp);
            }
        } else {
            GameRootView gameRootView = GameRuntime.getInstance().getGameRootView();
            if (gameRootView != null) {
                FrameLayout container = gameRootView.getAdContainer(getScreenedAdsType());
                mContainer.setVisibility(View.GONE);
                FrameLayout.LayoutParams lp = getLayoutParams(params.styleParam);
                container.addView(mContainer, lp);
            }
        }
    }

    /**
     * Only changes the shared slot when it still belongs to this instance, so one banner can't
     * flip another's playing flag.
     */
    private void setAdPlayingState(boolean isPlay) {
        GameBannerAdManager.VivoBannerAdInfo bannerAdInfo = GameBannerAdManager.getInstance().getBannerAdInfo();
        if (checkBannerAd(bannerAdInfo)) {
            bannerAdInfo.setPlaying(isPlay);
            GameBannerAdManager.getInstance().setBannerAdInfo(bannerAdInfo);
        }
    }

    /**
     * Placement rules: with no style the banner sits top-left. With left or top given, margins are
     * set and gravity is left unset. With a style that has neither, the banner is centred at the
     * bottom. Example: {"left":50,"top":100} in portrait sets only topMargin=100, because left is
     * honoured only in landscape and each value must pass checkCoordinate.
     */
    private FrameLayout.LayoutParams getLayoutParams(JSONObject styleParam) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        if (styleParam == null) {
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            return layoutParams;
        }

        if (styleParam.has(PARAM_KEY_LEFT) || styleParam.has(PARAM_KEY_TOP)) {
            if (styleParam.has(PARAM_KEY_LEFT)) {
                if (GameRuntime.getInstance().isLand()) {
                    int left = styleParam.optInt(PARAM_KEY_LEFT);
                    if (checkCoordinate(mActivity, left, true)) {
                        layoutParams.leftMargin = left;
                    }
                }
            }

            if (styleParam.has(PARAM_KEY_TOP)) {
                int top = styleParam.optInt(PARAM_KEY_TOP);
                if (checkCoordinate(mActivity, top, false)) {
                    layoutParams.topMargin = top;
                }
            }
        } else {
            layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        }
        return layoutParams;
    }

    /**
     * Answers the caller on the UI thread before hiding. The container and ad view are kept, so a
     * later show only has to make them visible again.
     */
    private void hideAd(final Request request) {
        GameRuntime.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    request.getCallback().callback(Response.SUCCESS);
                    setAdPlayingState(false);
                    if (mContainer == null) {
                        return;
                    }
                    mContainer.setVisibility(View.GONE);
                } catch (Exception e) {
                    LogUtils.logError(TAG, "hideAd failed", e);
                }
            }
        });
    }

    /**
     * removeAdView only posts the teardown, so the success callback here may arrive before the
     * view is gone. If the slot is already cleared, setAdPlayingState does nothing.
     */
    private void destroyAd(Request request) {
        removeAdView();
        request.getCallback().callback(Response.SUCCESS);
        setAdPlayingState(false);
    }

    private void showAd(final Request request) {
        if (shouldControlAd(request, request.getApplicationContext(), 2)) {
            return;
        }
        if (mAdParams == null) {
            callbackError(request, 1001, "参数错误");
            return;
        }

        // The listener answers this show once the pending load settles. mIAdListener calls it from
        // onAdReady, where the container is then made visible, or from onAdFailed, where the
        // request gets 30002. Each callback clears the listener, so it fires only once.
        setOnAdStatusListener(new OnAdStatusListener() {
            @Override
            public void onLoadSuccess() {
                mOnAdStatusListener = null;
                if (mContainer == null) {
                    callbackError(request, 30000, "ad object has not been init, please init again");
                }
            }

            @Override
            public void onLoadFail(JSONObject jsonObject) {
                mOnAdStatusListener = null;
                request.getCallback().callback(new Response(30002, jsonObject));
            }
        });

        try {
            GameBannerAdManager.VivoBannerAdInfo bannerAdInfo = GameBannerAdManager.getInstance().getBannerAdInfo();
            // Because && binds tighter than ||, a slot for another postId forces a reload only
            // while it is not playing. A playing foreign ad falls through to the "ad is playing"
            // error below.
            if (bannerAdInfo == null || bannerAdInfo.getVivoBannerAd() == null ||
                    !TextUtils.equals(bannerAdInfo.getPostId(), mAdParams.postId) && !bannerAdInfo.isPlaying()) {
                // 2: loading
                if (mAdLoadStatus == 2) {
                    return;
                }
                // The status is reset from 1 or -1 before reloading. While the status is 2
                // (loading), nothing is restarted, and the listener set above completes this show.
                mAdLoadStatus = 0;
                creatBannerAd(mAdParams);
                return;
            }

            if (bannerAdInfo.isPlaying()) {
                callbackError(request, 200, "ad is playing, please do not play again");
                return;
            }

            // 1: loaded, -1: load failed
            if (mAdLoadStatus == 1) {
                GameRuntime.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mContainer == null) {
                            return;
                        }
                        // The ad view is re-attached only when the container is empty, for example
                        // after another banner reparented it. Any old parent is emptied first,
                        // because a View can have just one parent.
                        if (mContainer.getChildCount() == 0 && bannerAdInfo.getVivoBannerAd().getAdView() != null) {
                            View adView = bannerAdInfo.getVivoBannerAd().getAdView();
                            ViewParent viewParent = adView.getParent();
                            if (viewParent != null) {
                                ((ViewGroup) viewParent).removeAllViews();
                            }
                            mContainer.addView(adView);
                            LogUtils.logInfo(TAG, "addView...");
                        }
                        // In off-screen mode with the service in the background, the view is
                        // attached but left hidden.
                        if (GameRuntime.getInstance().isOffscreenRenderMode()
                                && !GameRuntime.getInstance().getIsServiceForeground()) {
                            return;
                        }
                        mContainer.setVisibility(View.VISIBLE);
                        LogUtils.logInfo(TAG, "showAdView...");
                    }
                });
            } else if (mAdLoadStatus == -1) {
                // With status 0 or 2 nothing is answered here. The listener set above responds
                // when the load finishes.
                callbackError(request, 30002, "ad load failed, please load again");
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, "showBannerAd error", e);
            callbackError(request, 1003, "内部错误");
        }
    }

    /**
     * Teardown without an ad id is skipped. The work runs on the UI thread because it detaches
     * views.
     */
    private void removeAdView() {
        if (mAdParams == null || TextUtils.isEmpty(mAdParams.postId)) {
            return;
        }
        GameRuntime.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (GameRuntime.getInstance().isOffscreenRenderMode()) {
                        if (GameRuntime.getInstance().getOfsView() != null && mContainer != null) {
                            mContainer.removeAllViews();
                            // In off-screen mode the emptied container is handed back to the
                            // off-screen view through onAttachView instead of being removed from a
                            // parent.
                            GameRuntime.getInstance().getOfsView().onAttachView(mContainer);
                            mContainer = null;
                        }
                    } else {
                        if (mContainer != null) {
                            mContainer.removeAllViews();
                            ViewParent parent = mContainer.getParent();
                            if (parent instanceof ViewGroup) {
                                ((ViewGroup) parent).removeView(mContainer);
                            }
                            mContainer = null;
                        }
                    }
                    // The lifecycle listener is registered only after a click, so it is removed
                    // only when mClicked is set.
                    if (mClicked) {
                        GameRuntime.getInstance().removeLifecycleListener(mLifeCycle);
                        mClicked = false;
                    }
                    // Clearing the field makes the next creatBannerAd build a new VivoBannerAd.
                    // The shared SDK ad is destroyed and the slot emptied only when checkBannerAd
                    // shows the slot is this instance's.
                    bannerAd = null;
                    GameBannerAdManager.VivoBannerAdInfo vivoBannerAdInfo = GameBannerAdManager.getInstance().getBannerAdInfo();
                    if (checkBannerAd(vivoBannerAdInfo)) {
                        VivoBannerAd vivoBannerAd = vivoBannerAdInfo.getVivoBannerAd();
                        if (vivoBannerAd != null) {
                            vivoBannerAd.destroy();
                        }
                        GameBannerAdManager.getInstance().setBannerAdInfo(null);
                        LogUtils.logInfo(TAG, "removeAdView...");
                    }
                } catch (Exception e) {
                    LogUtils.logError(TAG, "removeAdView failed", e);
                }
            }
        });
    }

    /**
     * The slot belongs to this instance when its postId matches and either no owner is stamped
     * (jObjectId 0) or the stamp equals this object's id.
     */
    private boolean checkBannerAd(GameBannerAdManager.VivoBannerAdInfo bannerAdInfo) {
        return bannerAdInfo != null && mAdParams != null &&
                TextUtils.equals(mAdParams.postId, bannerAdInfo.getPostId()) &&
                (bannerAdInfo.getjObjectId() == 0 || bannerAdInfo.getjObjectId() == getJavaObjectId());
    }

    /**
     * SDK callbacks that feed the status fields, the shared slot and the JS events. onAdReady's
     * view work is posted to the UI thread.
     */
    private IAdListener mIAdListener = new IAdListener() {
        @Override
        public void onAdShow() {
            // The show time is stored so onAdClick can report the show-to-click interval, and the
            // reported flag is reset so each new show allows one report.
            mAdShowTime = System.currentTimeMillis();
            mIsClickReported = false;
            runCallbackContext("show", 5, null);
            Map<String, String> map = new HashMap<>();
            map.put("dt", AdUtils.getTodayDate());
            map.put("package", GameRuntime.getInstance().getAppInfo().getPackage());
            GameReportHelper.reportSingle(mActivity, "00034|068", map, false);

            if (mContainer != null) {
                // Posting to the container delays measuring until after layout. The same width and
                // height are sent as both the nominal and the real size.
                mContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject result = new JSONObject();
                        try {
                            result.put(PARAM_KEY_WIDTH, mContainer.getWidth());
                            result.put(PARAM_KEY_HEIGHT, mContainer.getHeight());
                            result.put(PARAM_KEY_REAL_WIDTH, mContainer.getWidth());
                            result.put(PARAM_KEY_REAL_HEIGHT, mContainer.getHeight());
                        } catch (Exception e) {
                            LogUtils.logError(TAG, "EVENT_ON_RESIZE error", e);
                        }
                        runCallbackContext(EVENT_SIZE, CODE_ON_SIZE, result);
                        runCallbackContext(EVENT_ON_RESIZE, CODE_ON_SIZE, result);
                    }
                });
            }
            setAdPlayingState(true);
            setAdControlShowCount();
            AdManager.getInstance().showAd(IS_BANNER_AD_SCREENED);
        }

        @Override
        public void onAdFailed(VivoAdError vivoError) {
            // -1 makes a later showAd answer 30002 at once instead of waiting. The SDK error is
            // mapped through AdUtils before it is sent to JS and passed to the pending show
            // listener.
            mAdLoadStatus = -1;
            JSONObject paramsValue = new JSONObject();
            try {
                mGameAdError = AdUtils.getAdError(mActivity, new GameAdError(vivoError.getErrorCode(), vivoError.getErrorMsg()));
                paramsValue.put("errMsg", mGameAdError.getErrorMsg());
                paramsValue.put("errCode", mGameAdError.getErrorCode());
                AdManager.getInstance().loadAdFailed(IS_BANNER_AD_SCREENED, mGameAdError.getErrorCode());
                LogUtils.logInfo(TAG, " errormsg = " + mGameAdError.getErrorMsg() + " code = " + mGameAdError.getErrorCode());
            } catch (Exception e) {
                LogUtils.logError(TAG, " onAdFailed is error ", e);
            }
            runCallbackContext("onError", 3, paramsValue);
            if (mOnAdStatusListener != null) {
                mOnAdStatusListener.onLoadFail(paramsValue);
            }
            setAdPlayingState(false);
        }

        @Override
        public void onAdReady() {
            LogUtils.logInfo(TAG, "banner ad ready");
            // Load time is reported only for the first ready callback, even if the SDK becomes
            // ready again on later refreshes.
            if (!mAdHasReady) {
                mAdHasReady = true;
                AdManager.getInstance().loadAdReady(IS_BANNER_AD_SCREENED, (System.currentTimeMillis() - mAdLoadStartTime));
            }
            GameBannerAdManager.VivoBannerAdInfo bannerAdInfo = GameBannerAdManager.getInstance().getBannerAdInfo();
            // Ready callbacks for a slot this instance doesn't own, or one already playing, are
            // ignored, so a refresh never re-attaches a view that is on screen.
            if (!checkBannerAd(bannerAdInfo) || bannerAdInfo.isPlaying()) {
                return;
            }
            final VivoBannerAd vivoBannerAd = bannerAdInfo.getVivoBannerAd();
            GameRuntime.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mContainer == null) {
                        initContainer(mAdParams);
                    }
                    // Without a container or ad view, the load is turned into an onError with
                    // 30000 and status -1, so the next show reloads.
                    if (mContainer == null || vivoBannerAd == null ||
                            vivoBannerAd.getAdView() == null) {
                        JSONObject params = new JSONObject();
                        try {
                            params.put("errMsg", "ad object has not been init, please init again");
                            params.put("errCode", 30000);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        runCallbackContext("onError", 3, params);
                        mAdLoadStatus = -1;
                        return;
                    }
                    View adView = vivoBannerAd.getAdView();

                    ViewParent viewParent = adView.getParent();
                    if (viewParent != null) {
                        ((ViewGroup) viewParent).removeAllViews();
                    }
                    // The container is emptied before adding, so it always holds exactly the
                    // current ad view.
                    mContainer.removeAllViews();
                    mContainer.addView(adView);
                    runCallbackContext("onLoad", 1, null);
                    mAdLoadStatus = 1;
                    // The banner becomes visible here only when a show is waiting. A ready ad with
                    // no pending show stays attached but hidden until showAd runs.
                    if (mOnAdStatusListener != null) {
                        mOnAdStatusListener.onLoadSuccess();

                        boolean isServiceForeground = GameRuntime.getInstance().getIsServiceForeground();
                        if (GameRuntime.getInstance().isOffscreenRenderMode() && !isServiceForeground) {
                            return;
                        }
                        mContainer.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        @Override
        public void onAdClick(ClickInfo info) {
            runCallbackContext("onClick", 4, null);
            LogUtils.logInfo(TAG, "onAdClick :" + (info != null ? info.getClickArea() : 0));
            addClickRecord();
            // The interval is reported once per show. For example, shown at t=1000 and clicked at
            // t=4000 reports 3000, and mAdShowTime drops to 0 so further clicks skip the report.
            if (mAdShowTime > 0 && mAdShowTime < System.currentTimeMillis() && !mIsClickReported) {
                long intervalTime = System.currentTimeMillis() - mAdShowTime;
                mAdShowTime = 0;
                mIsClickReported = true;
                reportAdExposureClickInterval("1", intervalTime);
            }
            AdManager.getInstance().clickAd(IS_BANNER_AD_SCREENED);
        }

        @Override
        public void onAdClosed() {
            // Closing tears the banner down completely rather than hiding it, so the next show
            // must load a new ad.
            removeAdView();
            runCallbackContext("onClose", 2, null);
            setAdPlayingState(false);
            setAdControlCloseCount();
        }
    };

    /**
     * Accepts offsets in [0, screen size). For example, on a 1080-pixel-wide screen left=1079 is
     * kept, while left=1080 or -1 is ignored.
     */
    private boolean checkCoordinate(Context context, int offset, boolean isWidth) {
        if (offset < 0) {
            return false;
        }
        return isWidth ? offset < DensityUtils.getScreenWidth(context) : offset < DensityUtils.getScreenHeight(context);
    }

    @Override
    public void dispose() {
        // removeAdView only posts the view teardown to the UI thread, and super.dispose runs right
        // after, possibly before the views are removed.
        removeAdView();
        super.dispose();
    }

    @Override
    public void setJavaObjectId(int objectID) {
        super.setJavaObjectId(objectID);
        // The current shared slot, when checkBannerAd accepts it, is stamped with this instance's
        // id, so checkBannerAd afterwards only matches this instance.
        GameBannerAdManager.VivoBannerAdInfo bannerAdInfo = GameBannerAdManager.getInstance().getBannerAdInfo();
        if (checkBannerAd(bannerAdInfo)) {
            bannerAdInfo.setjObjectId(objectID);
            GameBannerAdManager.getInstance().setBannerAdInfo(bannerAdInfo);
        }
    }
}
