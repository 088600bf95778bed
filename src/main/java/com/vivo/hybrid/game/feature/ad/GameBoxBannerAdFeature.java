/*
 * Exposes a box-banner ad to game scripts through the show, hide and destroy actions and through
 * event registration. The constructor parses its argument as JSON into AdParams. Unless game-card
 * mode or frequency control stops it, the constructor then builds the SDK ad, stores it in the
 * shared GameBoxBannerAdManager cache and loads it on a worker thread. The SDK listener handles
 * ready, fail, show, click and close. On ready it attaches the ad view to a container on the UI
 * thread and tells any waiting show request through mOnAdStatusListener. mAdLoadStatus (2 loading,
 * 1 loaded, -1 failed), mIsPlaying, mContainer and the cached ad info's playing flag together
 * decide what a show request does. removeAdView, reached from close, destroy and dispose, takes
 * the view down and destroys the cached ad.
 */
package com.vivo.hybrid.game.feature.ad;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.vivo.logging.LogUtils;
import com.vivo.hybrid.common.util.DensityUtils;
import com.vivo.hybrid.game.debug.audit.AuditHelper;
import com.vivo.hybrid.game.feature.ad.adcontrol.GameAdFrequencyManager;
import com.vivo.hybrid.game.feature.ad.base.AdClickViewGroup;
import com.vivo.hybrid.game.feature.ad.base.BaseGameAdFeature;
import com.vivo.hybrid.game.feature.ad.base.GameAdError;
import com.vivo.hybrid.game.feature.ad.utils.AdUtils;
import com.vivo.hybrid.game.feature.ad.utils.GameBoxBannerAdManager;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;
import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;
import com.vivo.hybrid.game.runtime.brivirel.tm.ExecutorThread;
import com.vivo.hybrid.game.utils.GameScreenUtils;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.box.BoxAdParams;
import com.vivo.mobilead.unified.box.BoxItemInfo;
import com.vivo.mobilead.unified.box.UnifiedVivoBoxBannerAd;
import com.vivo.mobilead.unified.box.boxbanner.UnifiedVivoBoxBannerListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GameBoxBannerAdFeature extends BaseGameAdFeature {
    private static final String TAG = "GameBoxBannerAdFeature";

    /**
     * initAdParams treats this value, like an empty string, as having no ad unit.
     */
    private static final String DEFAULT_POSID = "-1";
    protected static final String ACTION_HIDE = "hide";
    protected static final String ACTION_DESTROY = "destroy";
    public static final String FEATURE_NAME = "game.boxbannerad";
    /**
     * Width in dp that the ad view is forced to in offscreen render mode.
     */
    public static final int BOX_BANNER_WIDTH = 336;

    /**
     * Stays null when construction bailed out early, and then invokeInner answers ERROR to every
     * request that frequency control does not swallow.
     */
    private AdParams mAdParams;

    /**
     * Reused by createBoxBannerAd while non-null, and cleared by removeAdView so that the next
     * creation builds a fresh SDK ad.
     */
    private UnifiedVivoBoxBannerAd boxBannerAd;
    /**
     * Set by showBoxBanner and the show path, and cleared by removeAdView and
     * setAdPlayingState(false); while true, showAd refuses with 30015.
     */
    private boolean mIsPlaying;
    private UnifiedVivoBoxBannerListener mUnifiedVivoBoxBannerListener = new UnifiedVivoBoxBannerListener() {
        @Override
        public void onAdShow() {
            // Records the show time for the click-interval report and re-arms that report, so only
            // the first click after each show is measured.
            mAdShowTime = System.currentTimeMillis();
            mIsClickReported = false;
            runCallbackContext("show", 5, null);
            Map<String, String> map = new HashMap<>();
            map.put("dt", AdUtils.getTodayDate());
            map.put("package", GameRuntime.getInstance().getAppInfo().getPackage());
            GameReportHelper.reportSingle(mActivity, "00034|068", map, false);
            // Marks the cached ad as playing, so a later show request is answered with error 200
            // instead of being shown twice.
            setAdPlayingState(true);
            setAdControlShowCount();
            AdManager.getInstance().showAd("boxBannerAd");
        }

        @Override
        public void onAdFailed(VivoAdError error) {
            // A status of -1 makes a later show request whose cached ad matches answer 30002
            // rather than wait.
            mAdLoadStatus = -1;
            JSONObject jsonObject = new JSONObject();
            try {
                mGameAdError = AdUtils.getAdError(mActivity, new GameAdError(error.getCode(), error.getMsg()));
                jsonObject.put("errMsg", mGameAdError.getErrorMsg());
                jsonObject.put("errCode", mGameAdError.getErrorCode());
                AdManager.getInstance().loadAdFailed("boxBannerAd", mGameAdError.getErrorCode());
                LogUtils.logInfo(TAG, " errormsg = " + mGameAdError.getErrorMsg()
                        + " code = " + mGameAdError.getErrorCode());
            } catch (Exception e) {
                LogUtils.logError(TAG, " onAdFailed is error ", e);
            }
            // If a show request is waiting, the failure goes to its listener, which answers that
            // request with 30002 and fires onError itself; otherwise onError fires here, so the
            // event is raised once either way.
            if (mOnAdStatusListener == null) {
                runCallbackContext("onError", 3, jsonObject);
            }
            if (mOnAdStatusListener != null) {
                mOnAdStatusListener.onLoadFail(jsonObject);
            }
            setAdPlayingState(false);
        }

        @Override
        public void onAdReady() {
            LogUtils.logInfo(TAG, "box banner ad ready");
            // mAdHasReady keeps the load-time metric to a single report even if the SDK signals
            // ready more than once.
            if (!mAdHasReady) {
                mAdHasReady = true;
                AdManager.getInstance().loadAdReady("boxBannerAd", (System.currentTimeMillis() - mAdLoadStartTime));
            }
            final GameBoxBannerAdManager.VivoBoxBannerAdInfo adInfo = GameBoxBannerAdManager.getInstance().getBoxBannerAdInfo();
            // The cache must belong to this feature (checkBoxBannerAd) and must not already be
            // playing before its view is re-attached.
            if (checkBoxBannerAd(adInfo)) {
                if (!adInfo.isPlaying()) {
                    final UnifiedVivoBoxBannerAd vivoBoxBannerAd = adInfo.getVivoBoxBannerAd();
                    GameRuntime.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mContainer == null) {
                                // setContainerView can leave mContainer null, in offscreen mode
                                // without an offscreen view or without params, and then the else
                                // branch reports 30000.
                                setContainerView();
                            }
                            if (mContainer != null && vivoBoxBannerAd != null && vivoBoxBannerAd.getAdView() != null) {
                                View adView = vivoBoxBannerAd.getAdView();
                                ViewParent adVewParent = adView.getParent();
                                // A view may have only one parent, so it is detached from any
                                // earlier container before being added here.
                                if (adVewParent != null) {
                                    ((ViewGroup) adVewParent).removeAllViews();
                                }
                                mContainer.removeAllViews();
                                // Layout params come from the SDK; offscreen mode overrides them
                                // to the fixed box width with no horizontal margins.
                                FrameLayout.LayoutParams params = vivoBoxBannerAd.getBoxParentParams();
                                // 离屏渲染模式下盒子广告宽度固定为336
                                if (GameRuntime.getInstance().isOffscreenRenderMode()) {
                                    params.width = DensityUtils.dpToPx(mActivity, BOX_BANNER_WIDTH);
                                    params.leftMargin = 0;
                                    params.rightMargin = 0;
                                }
                                mContainer.addView(adView, params);
                                // onLoad fires and the status becomes loaded before a waiting show
                                // listener is told, and that listener then shows the container on
                                // this UI-thread pass.
                                runCallbackContext("onLoad", 1, null);
                                mAdLoadStatus = 1;
                                if (mOnAdStatusListener != null) {
                                    mOnAdStatusListener.onLoadSuccess();
                                }
                            } else {
                                // This path fires onError and marks failure, but leaves any
                                // waiting mOnAdStatusListener in place.
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("errMsg", "ad object has not been init, please init again");
                                    jsonObject.put("errCode", 30000);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                runCallbackContext("onError", 3, jsonObject);
                                mAdLoadStatus = -1;
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void onAdClick(BoxItemInfo item) {
            runCallbackContext("onClick", 4, null);
            addClickRecord();
            // The interval is reported only when a show time is set, lies in the past and has not
            // been reported yet; zeroing mAdShowTime blocks repeats. Example: shown at 1000 ms and
            // clicked at 3500 ms reports 2500.
            if (mAdShowTime > 0 && mAdShowTime < System.currentTimeMillis() && !mIsClickReported) {
                long intervalTime = System.currentTimeMillis() - mAdShowTime;
                mAdShowTime = 0;
                mIsClickReported = true;
                reportAdExposureClickInterval("1", intervalTime);
            }
            AdManager.getInstance().clickAd("boxBannerAd");
        }

        @Override
        public void onAdClose() {
            // Close tears down the view and the cached ad, so the next show finds no cache and
            // creates and loads a new ad.
            removeAdView();
            runCallbackContext("onClose", 2, null);
            setAdPlayingState(false);
            setAdControlCloseCount();
        }
    };

    public GameBoxBannerAdFeature(String packageName) {
        super(packageName);
        // In game-card mode nothing is set up, leaving mAdParams null.
        if (GameRuntime.getInstance().isGameCard()) {
            return;
        }
        try {
            mAdParams = initAdParams(packageName);
        } catch (Exception e) {
            LogUtils.logError(TAG, "initAdParams error", e);
            return;
        }
        if (mAdParams == null) {
            LogUtils.logWtf(TAG, "initAdParams mAdParams null");
            return;
        }
        // A frequency veto skips creation but keeps mAdParams, so a later show can still create
        // the ad through showAd's fallback branch.
        if (GameAdFrequencyManager.getInstance().controlFrequencyCreateAd(getScreenedAdsType(), mAdParams.postId)) {
            return;
        }
        try {
            createBoxBannerAd(mAdParams);
        } catch (Exception e) {
            LogUtils.logError(TAG, "createBoxBannerAd error", e);
        }
    }

    @Override
    protected Response invokeInner(Request request) throws Exception {
        // Frequency control is checked first; when it takes over, SUCCESS is returned without
        // touching the request callback here.
        if (mAdParams != null
                && GameAdFrequencyManager.getInstance().controlFrequencyInvokeAd(request, getScreenedAdsType(), mAdParams.postId)) {
            return Response.SUCCESS;
        }
        // Without params every action fails, and the callback is told as well as the return value.
        if (GameRuntime.getInstance().isGameCard() || mAdParams == null) {
            request.getCallback().callback(Response.ERROR);
            return Response.ERROR;
        }
        String action = request.getAction();
        LogUtils.logInfo(TAG, " action = " + action);
        // Without the origin activity the call returns ERROR and leaves the callback unanswered.
        if (GameRuntime.getInstance().getOriginActivity() == null) {
            return Response.ERROR;
        }

        switch (action) {
            case "show":
                // show first registers the request's event callbacks, so load, error and close
                // events reach the script.
                handleEventRequest(request);
                showAd(request);
                break;
            case ACTION_HIDE:
                hideAd(request);
                break;
            case ACTION_DESTROY:
                destroyAd(request);
                break;
            // These actions only register event callbacks.
            case "onLoad":
            case "onClick":
            case "onClose":
            case "onError":
                handleEventRequest(request);
                break;
            default:
                return Response.ERROR;
        }

        return Response.SUCCESS;
    }

    private AdParams initAdParams(String packageName) throws JSONException {
        LogUtils.logInfo(TAG, "createBoxBannerAd paramJson: " + packageName);
        // The audit record is written before any validation, so it happens even for bad input.
        AuditHelper.showAdType("boxBannerAd");
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        // A malformed string throws JSONException, which the constructor catches and logs.
        JSONObject jsonObject = new JSONObject(packageName);
        String posId = jsonObject.optString("posId");
        // adUnitId overrides posId when both are present; for example {"posId":"a","adUnitId":"b"}
        // yields "b".
        if (jsonObject.has("adUnitId")) {
            posId = jsonObject.optString("adUnitId");
        }
        if (TextUtils.isEmpty(posId) || TextUtils.equals(DEFAULT_POSID, posId)) {
            LogUtils.logWtf(TAG, "adUnitId is empty");
            return null;
        }
        String pkg = GameRuntime.getInstance().getAppId();
        AppInfo appInfo = GameRuntime.getInstance().getAppInfo();
        if (appInfo == null) {
            return null;
        }
        int verCode = appInfo.getVersionCode();
        // The SDK ad is built with mActivity, so no params are produced without it.
        if (mActivity == null) {
            return null;
        }
        AdParams adParams = new AdParams();
        adParams.postId = posId;
        adParams.pkg = pkg;
        adParams.versionCode = verCode;
        return adParams;
    }

    private void createBoxBannerAd(AdParams adParams) {
        if (adParams == null) {
            LogUtils.logWtf(TAG, "createBoxBannerAd params error");
            return;
        }
        BoxAdParams.Builder builder = new BoxAdParams.Builder(adParams.postId);
        // In the ad test environment the test package name replaces the game's own.
        builder.setRpkGamePkgName(AdManager.isAdTestEnv ? AdManager.AD_TEST_PACKAGE : adParams.pkg);
        builder.setRpkGameVerCode(adParams.versionCode);
        // The scene value passed to the SDK differs between offscreen render mode and normal mode.
        if (GameRuntime.getInstance().isOffscreenRenderMode()) {
            builder.setScene(5);
        } else {
            builder.setScene(4);
        }
        builder.setAdSource(3);
        builder.setExtraParamsJSON(AdUtils.generateAdSourceString(GameRuntime.getInstance().getStartSource()));
        BoxAdParams boxAdParams = builder.build();
        // An existing SDK ad is reused, and a new one bound to the listener appears only after
        // removeAdView clears the field.
        if (boxBannerAd == null) {
            boxBannerAd = new UnifiedVivoBoxBannerAd(mActivity, boxAdParams, mUnifiedVivoBoxBannerListener);
        }
        // The new cache entry replaces whatever the manager held, carrying this post id and ad.
        final GameBoxBannerAdManager.VivoBoxBannerAdInfo adInfo = new GameBoxBannerAdManager.VivoBoxBannerAdInfo();
        adInfo.setPostId(adParams.postId);
        adInfo.setVivoBoxBannerAd(boxBannerAd);
        GameBoxBannerAdManager.getInstance().setBannerAdInfo(adInfo);
        // Status 2 is set before the asynchronous load, so showAd does not start a second creation
        // while this one is pending.
        mAdLoadStatus = 2;
        // Loading runs off the calling thread, and its outcome arrives only through
        // mUnifiedVivoBoxBannerListener.
        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    boxBannerAd.loadAd();
                    LogUtils.logInfo(TAG, "creatBannerAd load...");
                    mAdLoadStartTime = System.currentTimeMillis();
                    AdManager.getInstance().loadAd("boxBannerAd");
                } catch (Exception e) {
                    LogUtils.logError(TAG, "createBoxBannerAd failed", e);
                }
            }
        });

    }

    /**
     * Builds the hidden container once, 360 dp wide and wrapped on a pad and full width otherwise,
     * anchored bottom-centre. In offscreen mode it is not attached here; showBoxBanner hands it to
     * the offscreen view instead.
     */
    private void setContainerView() {
        if (GameRuntime.getInstance().isOffscreenRenderMode()
                && GameRuntime.getInstance().getOfsView() == null) {
            return;
        }
        if (mContainer != null) {
            return;
        }
        if (mAdParams == null) {
            return;
        }
        mContainer = new AdClickViewGroup(mActivity, getAdType());
        FrameLayout.LayoutParams params;
        mContainer.setVisibility(View.GONE);
        if (GameScreenUtils.isPad()) {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.width = DensityUtils.dpToPx(mActivity, 360);
        } else {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        if (!GameRuntime.getInstance().isOffscreenRenderMode()
                && GameRuntime.getInstance().getGameRootView() != null) {
            GameRuntime.getInstance().getGameRootView().getAdContainer(getScreenedAdsType()).addView(mContainer, params);
        }
    }

    /**
     * Updates the cached playing flag only when the cache belongs to this feature; the local
     * mIsPlaying is only ever cleared here, never set.
     */
    private void setAdPlayingState(boolean isPlaying) {
        // 获取广告缓存
        GameBoxBannerAdManager.VivoBoxBannerAdInfo vivoBoxBannerAdInfo = GameBoxBannerAdManager.getInstance().getBoxBannerAdInfo();
        // 校验广告缓存
        if (checkBoxBannerAd(vivoBoxBannerAdInfo)) {
            vivoBoxBannerAdInfo.setPlaying(isPlaying);
            GameBoxBannerAdManager.getInstance().setBannerAdInfo(vivoBoxBannerAdInfo);
        }
        if (mIsPlaying && !isPlaying) {
            mIsPlaying = isPlaying;
        }
    }

    /**
     * Hiding only makes the container GONE and keeps the loaded ad and its view, so a later show
     * with status 1 reuses them without reloading.
     */
    private void hideAd(final Request request) {
        GameRuntime.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    request.getCallback().callback(Response.SUCCESS);
                    setAdPlayingState(false);
                    if (mContainer != null) {
                        mContainer.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    LogUtils.logError(TAG, "hideAd failed", e);
                }
            }
        });
    }

    /**
     * The callback reports success at once, although the view removal itself runs later on the UI
     * thread.
     */
    private void destroyAd(Request request) {
        removeAdView();

        request.getCallback().callback(Response.SUCCESS);
        setAdPlayingState(false);
    }

    /**
     * Gatekeeping runs in order: generic ad control, then missing params, then an ad already
     * playing. Only after that is a listener installed, so a load finishing later can still show
     * this request's ad.
     */
    private void showAd(final Request request) {
        if (shouldControlAd(request, request.getApplicationContext(), 7)) {
            return;
        }
        if (mAdParams == null) {
            callbackError(request, 1001, "参数错误");
            return;
        }
        if (mIsPlaying) {
            callbackError(request, 30015, "盒子广告限制触发，只能同时展示一个");
            return;
        }
        setOnAdStatusListener(new OnAdStatusListener() {
            @Override
            public void onLoadSuccess() {
                mOnAdStatusListener = null;
                if (mContainer == null) {
                    callbackError(request, 30000, "ad object has not been init, please init again");
                    return;
                }
                if (GameRuntime.getInstance().isOffscreenRenderMode()
                        && !GameRuntime.getInstance().getIsServiceForeground()) {
                    return;
                }
                showBoxBanner();
            }

            @Override
            public void onLoadFail(JSONObject error) {
                mOnAdStatusListener = null;
                request.getCallback().callback(new Response(30002, error));
                runCallbackContext("onError", 3, error);
            }
        });

        try {
            final GameBoxBannerAdManager.VivoBoxBannerAdInfo adInfo = GameBoxBannerAdManager.getInstance().getBoxBannerAdInfo();
            // The cache is usable when it holds an ad for this post id, or when any cached ad is
            // playing. It then answers 200 if playing, shows if loaded, or reports 30002 if
            // failed, and does nothing while loading (status 2) because onAdReady will call the
            // listener.
            if (adInfo != null && adInfo.getVivoBoxBannerAd() != null
                    && (TextUtils.equals(adInfo.getPostId(), mAdParams.postId) || adInfo.isPlaying())) {
                if (adInfo.isPlaying()) {
                    callbackError(request, 200, "ad is playing, please do not play again");
                } else if (mAdLoadStatus == 1) {
                    GameRuntime.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mContainer == null) {
                                return;
                            }
                            // The view is re-added only when the container is empty, so a
                            // container that still holds it after hide is shown as it is.
                            if (mContainer.getChildCount() == 0
                                    && adInfo.getVivoBoxBannerAd().getAdView() != null) {
                                View adView = adInfo.getVivoBoxBannerAd().getAdView();
                                ViewParent adVewParent = adView.getParent();
                                if (adVewParent != null) {
                                    ((ViewGroup) adVewParent).removeAllViews();
                                }

                                mContainer.addView(adView);
                                LogUtils.logInfo(TAG, "addView...");
                            }
                            // In offscreen mode with the service in the background the ad is kept
                            // attached but not shown.
                            if (GameRuntime.getInstance().isOffscreenRenderMode()
                                    && !GameRuntime.getInstance().getIsServiceForeground()) {
                                return;
                            }

                            showBoxBanner();
                            mIsPlaying = true;
                        }
                    });
                } else if (mAdLoadStatus == -1) {
                    callbackError(request, 30002, "ad load failed, please load again");
                }

            } else if (mAdLoadStatus != 2) {
                mAdLoadStatus = 0;
                createBoxBannerAd(mAdParams);
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, "showBannerAd error", e);
            callbackError(request, 1003, "内部错误");
        }
    }

    /**
     * Must run on the UI thread, and every caller reaches it from a runOnUiThread block. In
     * offscreen mode the offscreen view's current content is dismissed and the container is added
     * to it bottom-centre before being made visible.
     */
    private void showBoxBanner() {
        try {
            if (GameRuntime.getInstance().isOffscreenRenderMode()
                    && GameRuntime.getInstance().getOfsView() != null) {
                FrameLayout.LayoutParams params;
                params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                GameRuntime.getInstance().getOfsView().onDismiss();
                GameRuntime.getInstance().getOfsView().onAddView(mContainer, params);
            }
            mContainer.setVisibility(View.VISIBLE);
            LogUtils.logInfo(TAG, "showAdView...");
            mIsPlaying = true;
        } catch (Exception e) {
            LogUtils.logError(TAG, "showBoxBanner failed", e);
        }
    }

    /**
     * 移除广告View，并销毁管理器中缓存的广告
     */
    private void removeAdView() {
        // Without a post id nothing is torn down; mIsPlaying is cleared at once while the view
        // work is posted to the UI thread.
        if (mAdParams == null || TextUtils.isEmpty(mAdParams.postId)) {
            return;
        }
        mIsPlaying = false;
        GameRuntime.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (GameRuntime.getInstance().isOffscreenRenderMode()) {
                        if (GameRuntime.getInstance().getOfsView() != null
                                && mContainer != null) {
                            mContainer.removeAllViews();
                            // In offscreen mode the emptied container is handed back through
                            // onAttachView instead of being removed from a parent.
                            GameRuntime.getInstance().getOfsView().onAttachView(mContainer);
                            mContainer = null;
                        }
                    } else if (mContainer != null) {
                        mContainer.removeAllViews();
                        // Remove container from parent
                        final ViewParent adContainerParent = mContainer.getParent();
                        if (adContainerParent instanceof ViewGroup) {
                            ((ViewGroup) adContainerParent).removeView(mContainer);
                        }
                        mContainer = null;
                    }
                    // 点击跳转移除生命周期监听事件
                    if (mClicked) {
                        GameRuntime.getInstance().removeLifecycleListener(mLifeCycle);
                        mClicked = false;
                    }
                    // Clearing the field makes the next createBoxBannerAd build a new SDK ad
                    // instead of reusing the destroyed one.
                    boxBannerAd = null;

                    GameBoxBannerAdManager.VivoBoxBannerAdInfo adInfo = GameBoxBannerAdManager.getInstance().getBoxBannerAdInfo();
                    // The cached ad is destroyed and the cache emptied only when it belongs to
                    // this feature, so another instance's ad is left alone.
                    if (checkBoxBannerAd(adInfo)) {
                        UnifiedVivoBoxBannerAd vivoBoxBannerAd = adInfo.getVivoBoxBannerAd();
                        if (vivoBoxBannerAd != null) {
                            vivoBoxBannerAd.destroy();
                        }
                        GameBoxBannerAdManager.getInstance().setBannerAdInfo(null);
                    }
                } catch (Exception e) {
                    LogUtils.logError(TAG, "removeAdView failed", e);
                }
            }
        });

    }

    /**
     * Matches when the post ids are equal and the cache is either unbound (id 0) or bound to this
     * object. Example: same post id with a cached id of 0 gives true; a cached id of 7 against our
     * id of 9 gives false.
     */
    private boolean checkBoxBannerAd(GameBoxBannerAdManager.VivoBoxBannerAdInfo adInfo) {
        return adInfo != null
                && mAdParams != null
                && TextUtils.equals(mAdParams.postId, adInfo.getPostId())
                && (adInfo.getjObjectId() == 0 || adInfo.getjObjectId() == getJavaObjectId());
    }

    @Override
    public String getName() {
        return FEATURE_NAME;
    }

    @Override
    public void dispose() {
        // The view and the cached ad are released before the base class disposes the rest.
        removeAdView();
        super.dispose();
    }

    @Override
    public void setJavaObjectId(int id) {
        super.setJavaObjectId(id);
        // Binding the cache to this instance's id makes later checkBoxBannerAd calls from other
        // instances with the same post id fail.
        GameBoxBannerAdManager.VivoBoxBannerAdInfo adInfo = GameBoxBannerAdManager.getInstance().getBoxBannerAdInfo();
        if (checkBoxBannerAd(adInfo)) {
            adInfo.setjObjectId(id);
            GameBoxBannerAdManager.getInstance().setBannerAdInfo(adInfo);
        }
    }

    /**
     * 返回广告类型标识
     */
    @Override
    protected String getScreenedAdsType() {
        // Used as the key for frequency control and for picking the root view's ad container.
        return "boxBannerAd";
    }
}
