/*
 * Creates and manages one banner ad for a game running in browser mode, driven by script calls.
 * The constructor parses the JSON parameters on the UI thread and builds the ad, a hidden
 * FrameLayout container for it, and a record in the shared GameBannerAdManager keyed by posId.
 * invokeInner sends show, hide and destroy to the UI thread and registers event callbacks. The ad
 * listener reports to script through runCallbackContext and tracks mAdLoadStatus: 0 while loading,
 * 1 when ready, -1 on failure. showAd installs a one-shot OnAdStatusListener, so a load that
 * finishes after a show request can reveal the container or report the error.
 */
package com.vivo.hybrid.game.feature.browserad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.vivo.browser.mobilead.a.b_2;
import com.vivo.d.a.a_2;
import com.vivo.hybrid.common.util.DensityUtils;
import com.vivo.hybrid.game.GameRootView;
import com.vivo.hybrid.game.debug.audit.AuditHelper;
import com.vivo.hybrid.game.feature.ad.base.BaseGameAdFeature;
import com.vivo.hybrid.game.feature.ad.utils.AdUtils;
import com.vivo.hybrid.game.feature.browserad.utils.GameBannerAdManager;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;
import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;
import com.vivo.hybrid.game.utils.GameAppUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Any instance of this feature can read and write the manager's single record, so each callback
 * acts on it only while checkBannerAd finds this instance's posId in it.
 */
public class GameBannerAdFeature extends BaseGameAdFeature {
    protected static final String FEATURE_NAME = "game.browserbannerad";
    protected static final String EVENT_ON_RESIZE = "onResize";
    protected static final String ACTION_DESTROY = "destroy";
    protected static final String ACTION_HIDE = "hide";
    private static final String TAG = "GameBrowserBannerAdFeature";
    private static final String IS_BANNER_AD_SCREENED = "bannerAd";
    private static final String PARAM_KEY_STYLE = "style";
    private static final String PARAM_KEY_TOP = "top";
    private static final String PARAM_KEY_LEFT = "left";
    private static final String PARAM_KEY_WIDTH = "width";
    private static final String PARAM_KEY_HEIGHT = "height";
    private static final String PARAM_KEY_REAL_WIDTH = "realWidth";
    private static final String PARAM_KEY_REAL_HEIGHT = "realHeight";
    private static final String PARAM_KEY_AD_INTERVALS = "adIntervals";
    protected static final String EVENT_SIZE = "onSize";
    private static final String DEFAULT_POSID = "-1";
    /**
     * Used for both the onSize and the onResize event, which carry the same payload.
     */
    private static final int CODE_ON_SIZE = 4;
    /**
     * adIntervals below this are not passed to the builder. For example, 20 is dropped and 45 is
     * passed to b().
     */
    private static final int MIN_INTERVALS = 30;
    /**
     * Stays null until the UI-thread initialisation succeeds. While it is null, showAd fails with
     * 1001, checkBannerAd is false and removeAdView does nothing.
     */
    private AdParams mAdParams;
    /**
     * Wrapper around the banner view. creatBannerAd creates it hidden. removeAdView sets it to
     * null only outside offscreen mode, and only when it had a ViewGroup parent.
     */
    private ViewGroup mContainer;

    public GameBannerAdFeature(final String paramJson) {
        super(paramJson);
        a_2.b(TAG, "browser:" + this.getClass().getName());
        // Game cards and non-browser runs get no ad. invokeInner rejects their requests with ERROR
        // as well.
        if (GameRuntime.getInstance().isGameCard()) {
            return;
        }

        if (!GameRuntime.getInstance().isIsBrowser()) {
            return;
        }
        // Without an activity nothing is built. mAdParams then stays null, and a later show
        // reports 1001.
        if (mActivity != null) {
            // Parsing and creation run on the UI thread because creation builds and attaches
            // views. Each step catches its own exceptions, so bad JSON only stops the ad.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mAdParams = initAdParams(paramJson);
                    } catch (Exception e) {
                        a_2.e(TAG, "initAdParams error", e);
                        return;
                    }
                    if (mAdParams == null) {
                        a_2.f(TAG, "initAdParams mAdParams null");
                        return;
                    }
                    try {
                        creatBannerAd(mAdParams);
                    } catch (Exception e) {
                        a_2.e(TAG, "creatBannerAd error", e);
                    }
                }
            });
        }
    }

    /**
     * Returns null, which stops creation, when the JSON is empty, the id is empty or "-1", app
     * info is missing, or there is no activity. adUnitId overrides posId whenever the key exists,
     * so {"posId":"a","adUnitId":"b"} gives "b". A present but empty adUnitId gives "" and so
     * null. A missing adIntervals becomes 0.
     */
    private AdParams initAdParams(String paramJson) throws JSONException {
        a_2.b(TAG, "createBannerAd paramJson: " + paramJson);
        AuditHelper.showAdType(IS_BANNER_AD_SCREENED + " banner");
        if (TextUtils.isEmpty(paramJson)) {
            return null;
        }
        JSONObject jsonObject = new JSONObject(paramJson);
        String postId = jsonObject.optString("posId");
        int adIntervals = jsonObject.optInt(PARAM_KEY_AD_INTERVALS, 0);
        if (jsonObject.has("adUnitId")) {
            postId = jsonObject.optString("adUnitId");
        }

        if (TextUtils.isEmpty(postId) || TextUtils.equals(DEFAULT_POSID, postId)) {
            a_2.f(TAG, "adUnitId is empty");
            return null;
        }
        JSONObject styleJson = null;
        // A missing style, or a style that is not an object, leaves null. Outside offscreen mode
        // getLayoutParams then places the banner at the top left.
        if (jsonObject.has(PARAM_KEY_STYLE)) {
            styleJson = jsonObject.optJSONObject(PARAM_KEY_STYLE);
        }
        String appPkg = GameRuntime.getInstance().getAppId();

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
        adParams.pkg = appPkg;
        adParams.versionCode = versionCode;
        adParams.adIntervals = adIntervals;
        adParams.styleParam = styleJson;
        return adParams;
    }

    /**
     * Builds the ad configuration, creates the ad with its listener and places a new hidden
     * container for the current render mode. It then stores the record in the manager and only
     * after that calls b(). The constructor calls it, and so does showAd when no usable matching
     * ad or container exists.
     */
    private void creatBannerAd(AdParams adParams) throws JSONException {
        if (adParams == null) {
            a_2.f(TAG, "creatBannerAd params error");
            return;
        }
        com.vivo.browser.mobilead.a.a_2.a_3 builder = new com.vivo.browser.mobilead.a.a_2.a_3(adParams.postId);
        builder.a(adParams.pkg);
        builder.a(adParams.versionCode);
        if (adParams.adIntervals >= MIN_INTERVALS) {
            builder.b(adParams.adIntervals);
        }
        // The start source of the game is turned into the ad source string by AdUtils.
        builder.b(AdUtils.generateAdSourceString(GameRuntime.getInstance().getStartSource()));
        com.vivo.browser.mobilead.a.a_2 adConfig = builder.a();
        final b_2 vivoBannerAd = new b_2(mActivity, adConfig,
                new com.vivo.browser.mobilead.c.a_2() {
                    @Override
                    public void onAdShow() {
                        mAdShowTime = System.currentTimeMillis();
                        mIsClickReported = false;
                        runCallbackContext("show", 5, null);
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("dt", AdUtils.getTodayDate());
                        params.put("package", GameRuntime.getInstance().getAppInfo().getPackage());
                        GameReportHelper.reportSingle(mActivity, "00034|068", params, false);
                        if (mContainer != null) {
                            // The post defers the size read until the current UI message has
                            // finished, so it reads the container after it has had a chance to be
                            // measured and laid out.
                            mContainer.post(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            JSONObject ret = new JSONObject();
                                            try {
                                                ret.put(PARAM_KEY_WIDTH, mContainer.getWidth());
                                                ret.put(PARAM_KEY_HEIGHT, mContainer.getHeight());
                                                // The real width and height repeat the container's
                                                // pixel size given as width and height.
                                                ret.put(PARAM_KEY_REAL_WIDTH, mContainer.getWidth());
                                                ret.put(PARAM_KEY_REAL_HEIGHT, mContainer.getHeight());
                                            } catch (Exception e) {
                                                a_2.e(TAG,
                                                        "EVENT_ON_RESIZE error", e);
                                            }
                                            // Both event names fire with the same payload and
                                            // code, so a script listening on either name gets the
                                            // size.
                                            runCallbackContext(EVENT_SIZE, CODE_ON_SIZE, ret);
                                            runCallbackContext(EVENT_ON_RESIZE, CODE_ON_SIZE, ret);
                                        }
                                    });
                        }
                        setAdPlayingState(true);
                        setAdControlShowCount();
                    }

                    @Override
                    public void onAdFailed(com.vivo.browser.mobilead.e.a_2 adError) {
                        mAdLoadStatus = -1;
                        JSONObject error = new JSONObject();
                        try {
                            // AdUtils.getBrwAdError rewrites the error before its a() and b()
                            // values are copied into errMsg and errCode.
                            adError = AdUtils.getBrwAdError(mActivity, adError);
                            error.put("errMsg", adError.a());
                            error.put("errCode", adError.b());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (mOnAdStatusListener != null) {
                            mOnAdStatusListener.onLoadFail(error);
                        } else {
                            runCallbackContext("onError", 3, error);
                        }
                        setAdPlayingState(false);
                    }

                    @Override
                    public void onAdReady() {
                        a_2.b(TAG, "banner ad ready");
                        GameBannerAdManager.VivoBannerAdInfo adInfo =
                                GameBannerAdManager.getInstance().getBannerAdInfo();
                        if (!checkBannerAd(adInfo) || adInfo.isPlaying()) {
                            return;
                        }
                        com.vivo.browser.mobilead.banner.VivoBannerAd vivoBannerAd = adInfo.getVivoBannerAd();

                        if (mContainer != null && vivoBannerAd != null
                                && vivoBannerAd.a() != null) {
                            View bannerView = vivoBannerAd.a();
                            ViewParent parent = bannerView.getParent();
                            // An Android view can have only one parent, so it is detached before
                            // addView. removeAllViews also clears any other children of that
                            // parent.
                            if (parent != null) {
                                ((ViewGroup) parent).removeAllViews();
                            }
                            mContainer.removeAllViews();
                            mContainer.addView(bannerView);
                            runCallbackContext("onLoad", 1, null);
                            mAdLoadStatus = 1;
                            if (mOnAdStatusListener != null) {
                                mOnAdStatusListener.onLoadSuccess();
                            }
                        } else {
                            // The view or container is missing. onError fires with 30000 and
                            // status becomes -1.
                            JSONObject error = new JSONObject();
                            try {
                                error.put("errMsg", "ad object has not been init, please init again");
                                error.put(
                                        "errCode",
                                        30000);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            runCallbackContext("onError", 3, error);
                            mAdLoadStatus = -1;
                        }

                    }

                    @Override
                    public void onAdClick() {
                        addClickRecord();
                        if (mAdShowTime > 0 && mAdShowTime < System.currentTimeMillis() && !mIsClickReported) {
                            long time_interval = System.currentTimeMillis() - mAdShowTime;
                            mAdShowTime = 0;
                            mIsClickReported = true;
                            reportAdExposureClickInterval("1", time_interval);
                        }
                    }

                    @Override
                    public void onAdClosed() {
                        removeAdView();
                        runCallbackContext("onClose", 2, null);
                        setAdPlayingState(false);
                        setAdControlCloseCount();
                    }
                });

        // In offscreen mode the container goes to the ofs view with full width and bottom-centre
        // gravity. If that view is null, the container is created but not attached.
        if (GameRuntime.getInstance().isOffscreenRenderMode()) {
            mContainer = new FrameLayout(mActivity);
            mContainer.setVisibility(View.GONE);
            FrameLayout.LayoutParams params = getLayoutParams(adParams.styleParam);
            if (GameRuntime.getInstance().getOfsView() != null) {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                GameRuntime.getInstance().getOfsView().onAddView(mContainer, params);
            }
        } else {
            // Without a root view, mContainer keeps its previous value, which may be null.
            GameRootView rootView = GameRuntime.getInstance().getGameRootView();
            if (rootView != null) {
                // The root view chooses the container by the type from getScreenedAdsType,
                // "bannerAd".
                FrameLayout adContainer = rootView.getAdContainer(getScreenedAdsType());
                mContainer = new FrameLayout(mActivity);
                mContainer.setVisibility(View.GONE);
                FrameLayout.LayoutParams params = getLayoutParams(adParams.styleParam);
                adContainer.addView(mContainer, params);
            }
        }

        // The record is stored before b() is called, so listener callbacks that check the manager
        // find this ad. It replaces any earlier record.
        GameBannerAdManager.VivoBannerAdInfo adInfo = new GameBannerAdManager.VivoBannerAdInfo();
        adInfo.setPostId(adParams.postId);
        adInfo.setVivoBannerAd(vivoBannerAd);
        GameBannerAdManager.getInstance().setBannerAdInfo(adInfo);

        // Runs last, once the container and the record exist, because onAdReady needs mContainer
        // and a matching record.
        vivoBannerAd.b();
    }

    /**
     * Changes the playing flag only when the record matches this posId, then writes the record
     * back.
     */
    private void setAdPlayingState(boolean isPlaying) {
        GameBannerAdManager.VivoBannerAdInfo adInfo =
                GameBannerAdManager.getInstance().getBannerAdInfo();
        if (checkBannerAd(adInfo)) {
            adInfo.setPlaying(isPlaying);
            GameBannerAdManager.getInstance().setBannerAdInfo(adInfo);
        }
    }

    /**
     * Offscreen mode always uses bottom centre and ignores style. Otherwise left and top become
     * raw pixel margins under the default gravity, and left is applied only in landscape. For
     * example, top=100 on a 1920-pixel-high screen sets topMargin 100, while top=2000 is rejected
     * and leaves 0.
     */
    private FrameLayout.LayoutParams getLayoutParams(JSONObject style) {
        FrameLayout.LayoutParams bannerLP =
                new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (GameRuntime.getInstance().isOffscreenRenderMode()) {
            bannerLP.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            return bannerLP;
        }
        if (style == null) {
            bannerLP.gravity = Gravity.TOP | Gravity.LEFT;
        } else {
            if (style.has(PARAM_KEY_LEFT) || style.has(PARAM_KEY_TOP)) {
                if (style.has(PARAM_KEY_LEFT)) {
                    if (GameRuntime.getInstance().isLand()) {
                        int left = style.optInt(PARAM_KEY_LEFT);
                        if (checkCoordinate(mActivity, left, true)) {
                            bannerLP.leftMargin = left;
                        }
                    }
                }

                if (style.has(PARAM_KEY_TOP)) {
                    int top = style.optInt(PARAM_KEY_TOP);
                    if (checkCoordinate(mActivity, top, false)) {
                        bannerLP.topMargin = top;
                    }
                }
            } else { // 如果未传，则取默认值底部水平居中
                bannerLP.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            }
        }

        return bannerLP;
    }

    /**
     * Hiding empties and hides the container but keeps the record and status. A later show with
     * status 1 finds no children and reattaches the banner view.
     */
    private void hideAd(Request request) {
        if (mContainer == null) {
            request.getCallback().callback(Response.ERROR);
            callbackError(request, 30002, "ad load failed, please load again");
            return;
        }
        mContainer.removeAllViews();
        mContainer.setVisibility(View.GONE);
        request.getCallback().callback(Response.SUCCESS);
        setAdPlayingState(false);
    }

    /**
     * Reports success whatever removeAdView managed to remove.
     */
    private void destroyAd(Request request) {
        removeAdView();
        request.getCallback().callback(Response.SUCCESS);
        setAdPlayingState(false);
    }

    /**
     * Outside offscreen mode it detaches the container and sets it to null, so the next show
     * builds a new one. If there was a click, it removes the lifecycle listener. It calls c() on
     * the matching ad and clears the record, so showAd later finds no record and creates a new ad.
     */
    private void removeAdView() {
        if (mAdParams == null || TextUtils.isEmpty(mAdParams.postId)) {
            return;
        }

        if (GameRuntime.getInstance().isOffscreenRenderMode()) {
            if (GameRuntime.getInstance().getOfsView() != null) {
                // In offscreen mode the container is passed to onAttachView and mContainer is
                // kept.
                GameRuntime.getInstance().getOfsView().onAttachView(mContainer);
            }
        } else if (mContainer != null) {
            mContainer.removeAllViews();
            ViewParent parent = mContainer.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(mContainer);
                mContainer = null;
            }
        }

        if (mClicked) {
            GameRuntime.getInstance().removeLifecycleListener(mLifeCycle);
            mClicked = false;
        }

        GameBannerAdManager.VivoBannerAdInfo adInfo =
                GameBannerAdManager.getInstance().getBannerAdInfo();
        if (checkBannerAd(adInfo)) {
            com.vivo.browser.mobilead.banner.VivoBannerAd vivoBannerAd = adInfo.getVivoBannerAd();
            if (vivoBannerAd != null) {
                vivoBannerAd.c();
            }
            GameBannerAdManager.getInstance().setBannerAdInfo(null);
        }
    }

    /**
     * True only for a non-null record with the same posId. For example, "123" against a record for
     * "456" is false.
     */
    private boolean checkBannerAd(GameBannerAdManager.VivoBannerAdInfo adInfo) {
        if (adInfo != null && mAdParams != null
                && TextUtils.equals(mAdParams.postId, adInfo.getPostId())) {
            return true;
        }
        return false;
    }

    private boolean checkCoordinate(Context context, int x, boolean isWidth) {
        // A coordinate is accepted only in the range 0 up to, but not including, the bound from
        // the screen width or height. For example, -1 is rejected and 0 is accepted.
        if (x < 0 || isWidth && x >= DensityUtils.getScreenWidth(context)
                || !isWidth && x >= DensityUtils.getScreenHeight(context)) {
            return false;
        }
        return true;
    }

    private boolean isStyleLegal(JSONObject json) {
        // Below platform version 1070 any style passes. Otherwise style must be an object holding
        // all four of left, top, width and height.
        if (!GameAppUtils.isPlatformVersionSupported()) {
            return true;
        }

        if (!json.has(PARAM_KEY_STYLE)) {
            return false;
        }
        JSONObject styleObj = json.optJSONObject(PARAM_KEY_STYLE);
        if (styleObj == null) {
            return false;
        }

        if (!styleObj.has(PARAM_KEY_LEFT) || !styleObj.has(PARAM_KEY_TOP)
                || !styleObj.has(PARAM_KEY_WIDTH) || !styleObj.has(PARAM_KEY_HEIGHT)) {
            return false;
        }

        return true;
    }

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
        Activity activity = GameRuntime.getInstance().getOriginActivity();
        if (activity == null) {
            return Response.ERROR;
        }

        switch (action) {
            case "show":
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The request goes to handleEventRequest before showAd. onAdShow later
                        // reports under the name "show" through runCallbackContext.
                        handleEventRequest(request);
                        showAd(request);
                    }
                });
                break;
            case ACTION_HIDE:
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideAd(request);
                    }
                });
                break;
            case ACTION_DESTROY:
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        destroyAd(request);
                    }
                });
                break;
            case "onLoad":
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

    /**
     * Stops first if shouldControlAd says so. Since && binds tighter than ||, a new ad is created
     * when there is no record or no ad object, or when the posId differs and the record is not
     * playing. A playing record, even under another posId, gives 200. For a matching idle record:
     * a null container means recreate, status 1 means show, -1 means 30002, and 0 waits for the
     * listener.
     */
    private void showAd(final Request request) {
        if (shouldControlAd(request, request.getApplicationContext(), 2)) {
            return;
        }
        if (mAdParams == null) {
            callbackError(request, 1001, "参数错误");
            return;
        }
        setOnAdStatusListener(new OnAdStatusListener() {
            @Override
            public void onLoadSuccess() {
                // The listener clears itself, so only the first load result after this show is
                // routed through it.
                mOnAdStatusListener = null;
                if (mContainer == null) {
                    callbackError(request, 30000,
                            "ad object has not been init, please init again");
                    return;
                }
                // In offscreen mode, while the service is not in the foreground, the container
                // stays hidden.
                if (GameRuntime.getInstance().isOffscreenRenderMode()
                        && !GameRuntime.getInstance().getIsServiceForeground()) {
                    return;
                }
                mContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadFail(JSONObject errorJson) {
                mOnAdStatusListener = null;
                request.getCallback().callback(new Response(30002, errorJson));
                runCallbackContext("onError", 3, errorJson);
            }
        });

        try {
            GameBannerAdManager.VivoBannerAdInfo adInfo =
                    GameBannerAdManager.getInstance().getBannerAdInfo();
            if (adInfo == null || adInfo.getVivoBannerAd() == null
                    || !TextUtils.equals(adInfo.getPostId(), mAdParams.postId)
                            && !adInfo.isPlaying()) {
                mAdLoadStatus = 0;
                creatBannerAd(mAdParams);
            } else {
                if (adInfo.isPlaying()) {
                    callbackError(request, 200,
                            "ad is playing, please do not play again");
                } else {
                    if (mContainer == null) {
                        mAdLoadStatus = 0;
                        creatBannerAd(mAdParams);
                        return;
                    }
                    if (mAdLoadStatus == 1) {
                        // Reattaches the banner after hideAd has emptied the container.
                        if (mContainer.getChildCount() == 0
                                && adInfo.getVivoBannerAd().a() != null) {
                            View bannerView = adInfo.getVivoBannerAd().a();
                            ViewParent parent = bannerView.getParent();
                            if (parent != null) {
                                ((ViewGroup) parent).removeAllViews();
                            }
                            mContainer.addView(bannerView);
                        }
                        if (GameRuntime.getInstance().isOffscreenRenderMode()
                                && !GameRuntime.getInstance().getIsServiceForeground()) {
                            return;
                        }
                        mContainer.setVisibility(View.VISIBLE);
                    } else if (mAdLoadStatus == -1) {
                        callbackError(request, 30002,
                                "ad load failed, please load again");
                    }
                }
            }
        } catch (Exception e) {
            a_2.e(TAG, "showBannerAd error", e);
            callbackError(request, 1003,
                    "内部错误");
        }
    }

    @Override
    public String getName() {
        return FEATURE_NAME;
    }

    /**
     * Also names the ad container that creatBannerAd asks the root view for.
     */
    @Override
    protected String getScreenedAdsType() {
        return IS_BANNER_AD_SCREENED;
    }

}
