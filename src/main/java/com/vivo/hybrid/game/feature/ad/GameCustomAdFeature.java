/*
 * Runs one native express ad for the game script. The constructor parses the ad parameters and
 * starts an early load. SDK callbacks then place the returned view, on the UI thread, into a
 * hidden container that sits either in the game root's ad container or in the offscreen view.
 * Script actions ("show", "hide", "isShow", "destroy") reach invokeInner and drive that container.
 * All instances share one VivoCustomAdInfo held by GameCustomAdManager, which records the post id,
 * the view, a playing flag and an owner object id. A method acts on that record only when
 * checkCustomAd accepts it. mAdLoadStatus tracks the load: 2 while loading, 1 when loaded and -1
 * after failure, and showAd sets 0 just before it starts a new load.
 */
package com.vivo.hybrid.game.feature.ad;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.vivo.logging.LogUtils;
import com.vivo.hybrid.common.util.DensityUtils;
import com.vivo.hybrid.game.GameRootView;
import com.vivo.hybrid.game.config.GameConfig;
import com.vivo.hybrid.game.debug.audit.AuditHelper;
import com.vivo.hybrid.game.feature.ad.adcontrol.GameAdFrequencyManager;
import com.vivo.hybrid.game.feature.ad.base.AdClickViewGroup;
import com.vivo.hybrid.game.feature.ad.base.BaseGameAdFeature;
import com.vivo.hybrid.game.feature.ad.base.GameAdError;
import com.vivo.hybrid.game.feature.ad.utils.GameCustomAdManager;
import com.vivo.hybrid.game.feature.ad.utils.GameCustomAdManager.VivoCustomAdInfo;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.hapjs.bridge.LifecycleListener;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.DisplayUtil;
import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;
import com.vivo.hybrid.game.runtime.brivirel.tm.ExecutorThread;
import com.vivo.hybrid.game.utils.GameScreenUtils;
import com.vivo.mobilead.listener.ClickInfo;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.nativead.UnifiedVivoNativeExpressAd;
import com.vivo.mobilead.unified.nativead.UnifiedVivoNativeExpressListener;
import com.vivo.mobilead.unified.nativead.VivoNativeExpressView;

import org.json.JSONException;
import org.json.JSONObject;

public class GameCustomAdFeature extends BaseGameAdFeature {

    private static final String TAG = "GameCustomAdFeature";

    /**
     * Returned by getName as this feature's registered name.
     */
    protected static final String FEATURE_NAME = "game.customad";

    /**
     * PARAM_WIDTH is read from the style object, while PARAM_KEY_WIDTH and PARAM_HEIGHT label the
     * size sent with the onLoad event; both width keys hold the same text.
     */
    private static final String PARAM_WIDTH = "width";
    private static final String PARAM_HEIGHT = "height";

    /**
     * These tokens are matched against the gravity string with contains, so "left bottom" and
     * "leftbottom" both yield LEFT and BOTTOM.
     */
    public static final String PARAM_GRAVITY_LEFT = "left";
    public static final String PARAM_GRAVITY_RIGHT = "right";
    public static final String PARAM_GRAVITY_TOP = "top";
    public static final String PARAM_GRAVITY_BOTTOM = "bottom";
    public static final String PARAM_GRAVITY_CENTER = "center";

    /**
     * This action is answered through the return value alone, as SUCCESS_ALLIANCE or
     * ERROR_ALLIANCE, and never through the request callback.
     */
    protected static final String ACTION_IS_SHOW = "isShow";

    private static final String PARAM_KEY_WIDTH = "width";
    private static final String PARAM_KEY_GRAVITY = "gravity";
    private static final String PARAM_KEY_LEFT = "left";
    private static final String PARAM_KEY_TOP = "top";
    private static final String PARAM_KEY_STYLE = "style";

    /**
     * Created on the executor thread on the first load and reused by later loads; removeAdView
     * sets it to null so that the next load builds a new one.
     */
    private UnifiedVivoNativeExpressAd nativeExpressAd;
    private AdParams mAdParams;
    /**
     * Pixel size of the ad, first set from 360x170 dp in the constructor and then replaced by the
     * measured view size in addCustomAdView; getLayoutParams uses it to clamp margins and onLoad
     * reports it.
     */
    private int mAdWidth = -1;
    private int mAdHeight = -1;

    /**
     * Requested width in pixels, taken from the style and clamped to 240–360 dp by initAdParams;
     * -1 means no width is passed to the SDK.
     */
    private int mSetAdWidth = -1;
    /**
     * Keeps customAdLifeCycle from being registered twice; showCustomView sets it and this class
     * never clears it.
     */
    private boolean mAddListener;
    /**
     * Set by removeAdView and cleared each time createCustomAd starts a load; destroyAd checks it
     * so that only one destroy is answered.
     */
    private boolean mIsDestroyed;
    /**
     * True only after showCustomView has made a non-empty container visible; hide, close, removal
     * and container creation clear it, and isShow reads it.
     */
    private boolean mIsShow;

    /**
     * Passes host resume and pause to whatever view the shared manager holds, without checking
     * which instance owns it; showCustomView registers it and removeAdView removes it.
     */
    protected LifecycleListener customAdLifeCycle = new LifecycleListener() {
        @Override
        public void onResume() {
            VivoCustomAdInfo vivoCustomAdInfo = GameCustomAdManager.getInstance().getVivoCustomAdInfo();
            if (vivoCustomAdInfo == null || vivoCustomAdInfo.getVivoCustomAdView() == null) {
                return;
            }
            vivoCustomAdInfo.getVivoCustomAdView().resume();
        }

        @Override
        public void onPause() {
            VivoCustomAdInfo vivoCustomAdInfo = GameCustomAdManager.getInstance().getVivoCustomAdInfo();
            if (vivoCustomAdInfo == null || vivoCustomAdInfo.getVivoCustomAdView() == null) {
                return;
            }
            vivoCustomAdInfo.getVivoCustomAdView().pause();
        }
    };

    public GameCustomAdFeature(String param) {
        super(param);
        // In game-card mode mAdParams stays null, so every later action in invokeInner answers
        // with an error.
        if (GameRuntime.getInstance().isGameCard()) {
            return;
        }
        mIsDestroyed = false;
        // At a density of 3 these defaults are 1080x510 px.
        mAdWidth = DisplayUtil.dp2px(mActivity, 360);
        mAdHeight = DisplayUtil.dp2px(mActivity, 170);
        mSetAdWidth = -1;
        try {
            mAdParams = initAdParams(param);
        } catch (Exception ex) {
            LogUtils.logError(TAG, "initAdParams error", ex);
        }
        if (mAdParams == null) {
            LogUtils.logWtf(TAG, "initAdParams mAdParams null");
            return;
        }
        // When frequency control blocks creation, no early load is made; a later show still loads,
        // because showAd starts a load when the shared record is missing or belongs to another
        // post id.
        if (GameAdFrequencyManager.getInstance().controlFrequencyCreateAd(getScreenedAdsType(), mAdParams.postId)) {
            return;
        }
        try {
            createCustomAd();
        } catch (Exception ex) {
            LogUtils.logError(TAG, "createCustomAd error", ex);
        }
    }

    /**
     * Builds the SDK request, resets the shared record to this post id with no view, marks the
     * load as running (2) and loads on the executor thread. Results arrive at expressListener.
     */
    private void createCustomAd() {
        if (mAdParams == null) {
            LogUtils.logWtf(TAG, "initAdParams mAdParams null");
            return;
        }
        mIsDestroyed = false;
        com.vivo.mobilead.unified.base.AdParams.Builder builder =
                new com.vivo.mobilead.unified.base.AdParams.Builder(mAdParams.postId);
        // In the ad test environment a fixed test package replaces the game's package name.
        builder.setRpkGamePkgName(AdManager.isAdTestEnv ? AdManager.AD_TEST_PACKAGE : mAdParams.pkg);
        builder.setRpkGameVerCode(mAdParams.versionCode);
        if (GameRuntime.getInstance().isOffscreenRenderMode()) {
            builder.setScene(5);
        } else {
            builder.setScene(4);
        }
        builder.setAdSource(AdManager.AD_SOURCE_TYPE);
        // The shared record object is reused. If it still holds a view, destroyAdView detaches and
        // destroys it when this instance owns it, and clears the manager; the local record is then
        // stored again below.
        VivoCustomAdInfo vivoCustomAdInfo = GameCustomAdManager.getInstance().getVivoCustomAdInfo();
        if (vivoCustomAdInfo == null) {
            vivoCustomAdInfo = new VivoCustomAdInfo();
        } else if (vivoCustomAdInfo.getVivoCustomAdView() != null) {
            destroyAdView();
        }
        if (mSetAdWidth > 0) {
            // The builder takes dp, so the pixel width is converted; for example, 900 px at a
            // density of 3 becomes 300 dp.
            builder.setNativeExpressWidth(DensityUtils.px2dp(mActivity, mSetAdWidth));
            LogUtils.logInfo(TAG, "mSetAdWidth:" + mSetAdWidth);
        }
        vivoCustomAdInfo.setPostId(mAdParams.postId);
        // Clears the old view reference, so a stale view cannot pass for the result of this load
        // before onAdReady stores the new one.
        vivoCustomAdInfo.setVivoCustomAd(null);
        GameCustomAdManager.getInstance().setVivoCustomAdInfo(vivoCustomAdInfo);
        // While the status is 2, showAd starts no second load and waits for the listener instead.
        mAdLoadStatus = 2;
        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The builder made in this call is used only when no SDK object exists yet;
                    // otherwise the existing object loads again with the parameters it was first
                    // built with.
                    if (nativeExpressAd == null) {
                        nativeExpressAd = new UnifiedVivoNativeExpressAd(mActivity,
                                builder.build(),
                                expressListener);
                    }
                    nativeExpressAd.loadAd();
                    LogUtils.logInfo(TAG, "createCustomAd load...");
                } catch (Exception ex) {
                    LogUtils.logError(TAG, "createCustomAd failed", ex);
                }
            }
        });
    }

    /**
     * Creates the click-tracking container at most once, hidden. In offscreen mode it is handed to
     * the offscreen view after that view is dismissed; otherwise it fills the root's ad container
     * for this ad type. onAdReady calls it on the UI thread.
     */
    private void initContainer() {
        try {
            if (mContainer != null || mAdParams == null) {
                return;
            }
            mContainer = new AdClickViewGroup(mActivity, getAdType());
            if (GameRuntime.getInstance().isOffscreenRenderMode()) {
                mContainer.setVisibility(View.GONE);
                FrameLayout.LayoutParams adParams =
                        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                if (GameRuntime.getInstance().getOfsView() != null) {
                    GameRuntime.getInstance().getOfsView().onDismiss();
                    GameRuntime.getInstance().getOfsView().onAddView(mContainer, adParams);
                }
            } else {
                GameRootView gameRootView = GameRuntime.getInstance().getGameRootView();
                if (gameRootView != null) {
                    FrameLayout adParent = gameRootView.getAdContainer(getScreenedAdsType());
                    ViewGroup.LayoutParams adParams =
                            new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    adParent.addView(mContainer, adParams);
                    mContainer.setVisibility(View.GONE);
                    mIsShow = false;
                }
            }
        } catch (Exception ex) {
            LogUtils.logError(TAG, "initContainer e", ex);
        }
    }

    /**
     * Writes the playing flag back to the manager only when the shared record belongs to this
     * instance.
     */
    private void setAdPlayingState(boolean isPlaying) {
        VivoCustomAdInfo vivoCustomAdInfo = GameCustomAdManager.getInstance().getVivoCustomAdInfo();
        if (checkCustomAd(vivoCustomAdInfo)) {
            vivoCustomAdInfo.setPlaying(isPlaying);
            setAdInfo(vivoCustomAdInfo);
        }
    }

    /**
     * Accepts the record when its post id equals ours and it is either unclaimed (object id 0) or
     * claimed by this object. For example, a record claimed by object 7 is refused by an instance
     * whose id is 9, even when the post id matches.
     */
    private boolean checkCustomAd(VivoCustomAdInfo vivoCustomAdInfo) {
        return vivoCustomAdInfo != null && mAdParams != null && TextUtils.equals(mAdParams.postId, vivoCustomAdInfo.getPostId()) &&
                (vivoCustomAdInfo.getjObjectId() == 0 || vivoCustomAdInfo.getjObjectId() == getJavaObjectId());
    }

    private void onError(String errMsg, int errCode) {
        // The error event is sent first, and only then is the load marked failed.
        runCallbackContext("onError", 3, errorData(errMsg, errCode));
        mAdLoadStatus = -1;
    }

    private JSONObject errorData(String errMsg, int errCode) {
        JSONObject data = new JSONObject();
        try {
            // Besides building the payload, this records the error in mGameAdError as a side
            // effect.
            mGameAdError = new GameAdError(errCode, errMsg);
            data.put("errMsg", errMsg);
            data.put("errCode", errCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    // Explicit left/top offsets win over the matching part of the gravity string.
    private FrameLayout.LayoutParams getLayoutParams(JSONObject adStyle) {
        // With no style at all, the ad wraps its content and sits at the bottom left.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (adStyle == null) {
            layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
            return layoutParams;
        }
        int left = 0;
        int top = 0;
        // The 10 px subtraction keeps a little room at the right edge. For example, a 1080 px
        // screen with a 1080 px ad gives -10, which later forces the left margin to 0.
        int maxLeft = GameRuntime.getInstance().getScreenWidth() - mAdWidth - 10;
        int maxTop = GameRuntime.getInstance().getScreenHeight() - mAdHeight;
        if (GameRuntime.getInstance().isOffscreenRenderMode()) {
            maxLeft = GameScreenUtils.getRealScreenWidth(mActivity) - mAdWidth - 10;
            // In offscreen mode the real screen size is used, and a further 70 dp is taken off the
            // largest top offset.
            maxTop = GameScreenUtils.getRealScreenHeight(mActivity) - mAdHeight - DisplayUtil.dp2px(mActivity, 70);
        }
        if (adStyle.has(PARAM_KEY_GRAVITY)) {
            int gravity = Gravity.NO_GRAVITY;
            String adGravity = adStyle.optString(PARAM_KEY_GRAVITY);
            // Left is tested before right, and top before bottom, so "left right" resolves to LEFT
            // and "top bottom" resolves to TOP.
            if (!adStyle.has(PARAM_KEY_LEFT)) {
                if (adGravity.contains(PARAM_GRAVITY_LEFT)) {
                    gravity |= Gravity.LEFT;
                } else if (adGravity.contains(PARAM_GRAVITY_RIGHT)) {
                    gravity |= Gravity.RIGHT;
                }
            }
            if (!adStyle.has(PARAM_KEY_TOP)) {
                if (adGravity.contains(PARAM_GRAVITY_TOP)) {
                    gravity |= Gravity.TOP;
                } else if (adGravity.contains(PARAM_GRAVITY_BOTTOM)) {
                    gravity |= Gravity.BOTTOM;
                }
            }
            // "center" fills only an axis that has neither an explicit offset nor a side word.
            // "center" alone gives CENTER_VERTICAL|CENTER_HORIZONTAL, while "bottom center" gives
            // BOTTOM|CENTER_HORIZONTAL.
            if (adGravity.contains(PARAM_GRAVITY_CENTER)) {
                if (!adStyle.has(PARAM_KEY_TOP)
                        && !adGravity.contains(PARAM_GRAVITY_TOP)
                        && !adGravity.contains(PARAM_GRAVITY_BOTTOM)) {
                    gravity |= Gravity.CENTER_VERTICAL;
                }
                if (!adStyle.has(PARAM_KEY_LEFT)
                        && !adGravity.contains(PARAM_GRAVITY_LEFT)
                        && !adGravity.contains(PARAM_GRAVITY_RIGHT)) {
                    gravity |= Gravity.CENTER_HORIZONTAL;
                }
            }
            // If nothing matched, the gravity stays unspecified, and FrameLayout then places the
            // child at the top left.
            if (gravity != Gravity.NO_GRAVITY) {
                layoutParams.gravity = gravity;
            }
            LogUtils.logInfo(TAG, "gravity:" + gravity);
        }
        // Offsets are clamped to the range 0 to max. For example, left 2000 with maxLeft 600
        // becomes 600, and a negative left, or a screen too small to fit the ad, becomes 0.
        if (adStyle.has(PARAM_KEY_LEFT) || adStyle.has(PARAM_KEY_TOP)) {
            if (adStyle.has(PARAM_KEY_LEFT)) {
                left = adStyle.optInt(PARAM_KEY_LEFT);
                if (left < 0 || maxLeft <= 0) {
                    left = 0;
                } else {
                    left = Math.min(left, maxLeft);
                }
            }
            if (adStyle.has(PARAM_KEY_TOP)) {
                top = adStyle.optInt(PARAM_KEY_TOP);
                if (top < 0 || maxTop <= 0) {
                    top = 0;
                } else {
                    top = Math.min(top, maxTop);
                }
            }
            layoutParams.leftMargin = left;
            layoutParams.topMargin = top;
            LogUtils.logInfo(TAG, "leftMargin:" + left + " topMargin:" + top);
        } else {
            if (!adStyle.has(PARAM_KEY_GRAVITY)) {
                // BOTTOM (0x50) combined with CENTER (0x11) gives 0x51, which means bottom and
                // horizontally centred.
                layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
            }
        }
        return layoutParams;
    }

    private UnifiedVivoNativeExpressListener expressListener = new UnifiedVivoNativeExpressListener() {
        @Override
        public void onAdReady(final VivoNativeExpressView nativeType) {
            LogUtils.logInfo(TAG, "onAdReady................");
            // The shared record is read on the SDK callback thread, then checked on the UI thread.
            // If the record has moved to another post id or owner, or is marked playing, the
            // loaded view is dropped and the load is marked failed.
            final VivoCustomAdInfo vivoCustomAdInfo = GameCustomAdManager.getInstance().getVivoCustomAdInfo();
            GameRuntime.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mContainer == null) {
                        // The container is created lazily here, since removeAdView sets it to
                        // null.
                        initContainer();
                    }
                    if (checkCustomAd(vivoCustomAdInfo) && !vivoCustomAdInfo.isPlaying() && nativeType != null) {
                        vivoCustomAdInfo.setPostId(mAdParams.postId);
                        vivoCustomAdInfo.setVivoCustomAd(nativeType);
                        GameCustomAdManager.getInstance().setVivoCustomAdInfo(vivoCustomAdInfo);
                        // If the view cannot be attached, no onLoad event is sent and the status
                        // becomes -1.
                        if (!addCustomAdView(vivoCustomAdInfo)) {
                            mAdLoadStatus = -1;
                            return;
                        }
                        JSONObject data = new JSONObject();
                        try {
                            data.put(PARAM_KEY_WIDTH, mAdWidth);
                            data.put(PARAM_HEIGHT, mAdHeight);
                        } catch (Exception ex) {
                            LogUtils.logError(TAG, "onAdReady ", ex);
                        }
                        // The onLoad event carries the measured size. After it the status becomes
                        // 1, and a show waiting on this load, through mOnAdStatusListener,
                        // displays the view.
                        runCallbackContext("onLoad", 1, data);
                        mAdLoadStatus = 1;
                        if (mOnAdStatusListener != null) {
                            mOnAdStatusListener.onLoadSuccess();
                        }
                    } else {
                        mAdLoadStatus = -1;
                    }
                }
            });
        }

        @Override
        public void onAdFailed(VivoAdError vivoAdError) {
            LogUtils.logWarning(TAG, "onAdFailed................" + vivoAdError.toString());
            // Clearing the playing flag lets a later show start a new load.
            setAdPlayingState(false);
            // The listener is copied to a local first because its callbacks set the field to null.
            final OnAdStatusListener statusListener = mOnAdStatusListener;
            if (statusListener == null) {
                onError(vivoAdError.getMsg(), vivoAdError.getCode());
                return;
            }
            JSONObject data = errorData(vivoAdError.getMsg(), vivoAdError.getCode());
            mAdLoadStatus = -1;
            // A show waiting on this load answers its request and sends the error event.
            statusListener.onLoadFail(data);
        }

        @Override
        public void onAdClick(VivoNativeExpressView nativeType, ClickInfo clickInfo) {
            // A click is handled as a close: the click is recorded, the view is torn down, and
            // onClose follows onClick.
            runCallbackContext("onClick", 4, null);
            LogUtils.logInfo(TAG, "onAdClick :" + (clickInfo != null ? clickInfo.getClickArea() : 0));
            addClickRecord();
            setAdPlayingState(false);
            removeAdView();
            runCallbackContext("onClose", 2, null);
        }

        @Override
        public void onAdShow(VivoNativeExpressView nativeType) {
            LogUtils.logInfo(TAG, "onAdShow................");
            // Marking the ad as playing makes showAd refuse a second show. The show count feeds
            // frequency control.
            setAdPlayingState(true);
            setAdControlShowCount();
            runCallbackContext("show", 5, null);
        }

        @Override
        public void onAdClose(VivoNativeExpressView nativeType) {
            LogUtils.logInfo(TAG, "onAdClose................");
            // The close count feeds frequency control, and removeAdView destroys the view, so the
            // next show loads again.
            setAdPlayingState(false);
            setAdControlCloseCount();
            removeAdView();
            runCallbackContext("onClose", 2, null);
            mIsShow = false;
        }
    };

    @Override
    protected Response invokeInner(Request request) throws Exception {
        // Frequency control may end the request with SUCCESS before any other check runs.
        if (mAdParams != null
                && GameAdFrequencyManager.getInstance().controlFrequencyInvokeAd(request, getScreenedAdsType(), mAdParams.postId)) {
            return Response.SUCCESS;
        }
        // These cases answer through the callback and also return ERROR; a missing origin activity
        // below returns ERROR without calling back.
        if (GameRuntime.getInstance().isGameCard() || mAdParams == null) {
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
                // The event callback is registered before the action runs, so events raised by
                // showAd or hideAd reach the script.
                handleEventRequest(request);
                showAd(request);
                break;
            case "hide":
                handleEventRequest(request);
                hideAd(request);
                break;
            case ACTION_IS_SHOW:
                if (isShow(request)) {
                    return Response.SUCCESS_ALLIANCE;
                } else {
                    return Response.ERROR_ALLIANCE;
                }
            case "destroy":
                destroyAd(request);
                break;
            // These actions only register the script's callback for the matching event.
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

    private AdParams initAdParams(String param) throws JSONException {
        // Returns null for empty text, a missing or "-1" unit id, missing app info or a missing
        // activity; the constructor then stops without loading.
        LogUtils.logInfo(TAG, "createCustomAd paramJson: " + param);
        if (TextUtils.isEmpty(param)) {
            return null;
        }
        AuditHelper.showAdType("customAd");
        JSONObject aParam = new JSONObject(param);
        String posId = aParam.optString("posId");
        // When both keys exist, "adUnitId" takes priority over "posId".
        if (aParam.has("adUnitId")) {
            posId = aParam.optString("adUnitId");
        }
        if (TextUtils.isEmpty(posId) || TextUtils.equals("-1", posId)) {
            LogUtils.logWtf(TAG, "adUnitId is empty");
            return null;
        }
        JSONObject style = null;
        if (aParam.has(PARAM_KEY_STYLE)) {
            style = aParam.optJSONObject(PARAM_KEY_STYLE);
        }
        String pkgName = GameRuntime.getInstance().getAppId();
        AppInfo appInfo = GameRuntime.getInstance().getAppInfo();
        if (appInfo == null) {
            return null;
        }
        int versionCode = appInfo.getVersionCode();
        if (mActivity == null) {
            return null;
        }
        AdParams adParams = new AdParams();
        adParams.postId = posId;
        adParams.pkg = pkgName;
        adParams.versionCode = versionCode;
        adParams.styleParam = style;
        if (style != null && style.has(PARAM_WIDTH)) {
            // At a density of 3 the limits are 720 to 1080 px: 500 becomes 720, 2000 becomes 1080,
            // and a non-numeric width falls back to -1 and so also becomes 720.
            int width = style.optInt(PARAM_WIDTH, -1);
            int minW = DisplayUtil.dp2px(mActivity, 240);
            int maxW = DisplayUtil.dp2px(mActivity, 360);
            if (width > maxW) {
                width = maxW;
            }
            if (width >= minW) {
                mSetAdWidth = width;
            } else {
                mSetAdWidth = minW;
            }
        }
        return adParams;
    }

    private void showAd(final Request request) {
        // The frequency check runs before the parameter check.
        if (shouldControlAd(request, request.getApplicationContext(), 6)) {
            return;
        }
        if (mAdParams == null) {
            callbackError(request, 1001, "\u53c2\u6570\u9519\u8bef");
            return;
        }
        // This one-shot listener is installed before any branch, so a load that finishes later
        // either shows the view or answers the request with error 30002. Both callbacks clear the
        // field.
        setOnAdStatusListener(new OnAdStatusListener() {
            @Override
            public void onLoadSuccess() {
                mOnAdStatusListener = null;
                if (mContainer == null) {
                    callbackError(request, 30000, "ad object has not been init, please init again");
                    return;
                }
                showCustomView();
            }

            @Override
            public void onLoadFail(JSONObject data) {
                mOnAdStatusListener = null;
                request.getCallback().callback(new Response(30002, data));
                runCallbackContext("onError", 3, data);
            }
        });
        try {
            VivoCustomAdInfo vivoCustomAdInfo = GameCustomAdManager.getInstance().getVivoCustomAdInfo();
            // A record that is missing, or belongs to another post id that is not playing, needs a
            // fresh load. No answer is given here, because the listener answers once the load
            // ends; a load already running (2) is not restarted.
            if (vivoCustomAdInfo == null || (!TextUtils.equals(vivoCustomAdInfo.getPostId(), mAdParams.postId)
                    && !vivoCustomAdInfo.isPlaying())) {
                if (mAdLoadStatus != 2) {
                    mAdLoadStatus = 0;
                    createCustomAd();
                }
                return;
            }
            // If the status is 2 and the post id matches, none of these branches applies and the
            // request waits for the listener.
            if (checkCustomAd(vivoCustomAdInfo) && vivoCustomAdInfo.isPlaying()) {
                callbackError(request, 200, "ad is playing, please do not play again");
            } else if (mAdLoadStatus == 1) {
                GameRuntime.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mContainer == null) {
                            return;
                        }
                        // A hidden container keeps its child and is shown again as it is; an empty
                        // one gets the view attached again first.
                        if (mContainer.getChildCount() == 0) {
                            if (!addCustomAdView(vivoCustomAdInfo)) {
                                callbackError(request, 30002, "ad load failed, please load again");
                                return;
                            }
                            LogUtils.logInfo(TAG, "addView...");
                        }
                        showCustomView();
                    }
                });
                return;
            } else if (mAdLoadStatus == 0) {
                return;
            } else if (mAdLoadStatus == -1) {
                callbackError(request, 30002, "ad load failed, please load again");
            }
        } catch (Exception ex) {
            LogUtils.logError(TAG, "showCustomAd error", ex);
            callbackError(request, 1003, "\u5185\u90e8\u9519\u8bef");
        }
    }

    private void showCustomView() {
        // In offscreen mode nothing is shown while the service is in the background.
        if (GameRuntime.getInstance().isOffscreenRenderMode() && !GameRuntime.getInstance().getIsServiceForeground()) {
            return;
        }
        // The container becomes visible only when it holds the ad view, so mIsShow is never true
        // for an empty container.
        if (mContainer.getChildCount() > 0) {
            mContainer.setVisibility(View.VISIBLE);
            mIsShow = true;
            LogUtils.logInfo(TAG, "showAdView...");
        }
        if (!mAddListener && !mIsDestroyed) {
            mAddListener = true;
            LogUtils.logInfo(TAG, "addLifecycleListener...");
            GameRuntime.getInstance().addLifecycleListener(customAdLifeCycle);
        }
    }

    /**
     * Returns true only when the view was added to the container. Every failure, including any
     * exception, returns false.
     */
    private boolean addCustomAdView(VivoCustomAdInfo vivoCustomAdInfo) {
        if (mContainer != null && vivoCustomAdInfo != null && vivoCustomAdInfo.getVivoCustomAdView() != null && mAdParams != null) {
            try {
                mContainer.removeAllViews();
                // An Android view can have only one parent; without this detach, addView would
                // throw IllegalStateException.
                ViewParent parent = vivoCustomAdInfo.getVivoCustomAdView().getParent();
                if (parent != null) {
                    ((ViewGroup) parent).removeAllViews();
                }
                VivoNativeExpressView nativeType = vivoCustomAdInfo.getVivoCustomAdView();

                // Measuring with UNSPECIFIED gives the view's natural size. A zero result keeps
                // the previous size.
                nativeType.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                int width = nativeType.getMeasuredWidth();
                int height = nativeType.getMeasuredHeight();

                if (width != 0 && height != 0) {
                    mAdWidth = width;
                    mAdHeight = height;
                    LogUtils.logInfo(TAG, "mAdWidth：" + mAdWidth + " mAdHeight:" + mAdHeight);
                }
                int screenHeight;
                if (GameRuntime.getInstance().isLand()) {
                    screenHeight = GameRuntime.getInstance().getScreenHeight();
                } else {
                    // In portrait mode 200 px of height is held back; for example, a 2400 px
                    // screen allows an ad up to 2200 px tall.
                    screenHeight = GameRuntime.getInstance().getScreenHeight() - 200;
                }
                if (mAdWidth > GameRuntime.getInstance().getScreenWidth() || mAdHeight > screenHeight) {
                    LogUtils.logWarning(TAG, "mAdWidth or mAdHeight is over size...");
                    GameAdFrequencyManager.getInstance().reportAdLimit(getScreenedAdsType(), mAdParams.postId, true);
                    // An oversized ad is always reported, but it is rejected only when the config
                    // flag is true; the flag defaults to false.
                    if (GameConfig.getInstance().getBoolean("enableCustomAdSizeLimit", false)) {
                        return false;
                    }
                }
                FrameLayout.LayoutParams layoutParams = getLayoutParams(mAdParams.styleParam);
                mContainer.addView(nativeType, layoutParams);
                return true;
            } catch (Exception ex) {
                LogUtils.logError(TAG, "addCustomAdView failed", ex);
            }
        }
        return false;
    }

    private void hideAd(final Request request) {
        GameRuntime.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The request is answered before the container is hidden. The view stays
                    // attached, so a later show with status 1 makes it visible again without
                    // reloading.
                    mIsShow = false;
                    runCallbackContext("onHide", 6, null);
                    request.getCallback().callback(Response.SUCCESS);
                    if (mContainer != null) {
                        mContainer.setVisibility(View.GONE);
                        setAdPlayingState(false);
                    }
                } catch (Exception ex) {
                    LogUtils.logError(TAG, "hideAd failed", ex);
                }
            }
        });
    }

    /**
     * The request is not used; the answer depends on the container and mIsShow alone.
     */
    private boolean isShow(final Request request) {
        try {
            if (mContainer != null && mIsShow) {
                return true;
            }
        } catch (Exception ex) {
        }
        return false;
    }

    private void destroyAd(Request request) {
        // Once removeAdView has set mIsDestroyed on the UI thread, later destroy requests only log
        // and get no callback.
        if (!isDestroyed() && mAdParams != null && !TextUtils.isEmpty(mAdParams.postId)) {
            removeAdView();
            request.getCallback().callback(Response.SUCCESS);
        } else {
            LogUtils.logInfo(TAG, "ad destroyed.");
        }
    }

    private void removeAdView() {
        // All teardown runs on the UI thread. It drops the SDK object, unregisters both lifecycle
        // listeners, clears the playing flag, marks the instance destroyed, detaches and drops the
        // container, and then destroys the ad view, so the next load and ready callback rebuild
        // everything.
        GameRuntime.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mIsShow = false;
                    nativeExpressAd = null;
                    LogUtils.logInfo(TAG, "removeLifecycleListener...");
                    GameRuntime.getInstance().removeLifecycleListener(customAdLifeCycle);
                    GameRuntime.getInstance().removeLifecycleListener(mLifeCycle);
                    setAdPlayingState(false);
                    mIsDestroyed = true;
                    if (GameRuntime.getInstance().isOffscreenRenderMode()) {
                        if (GameRuntime.getInstance().getOfsView() != null && mContainer != null) {
                            mContainer.removeAllViews();
                            // In offscreen mode the emptied container goes back through
                            // onAttachView, and the field is cleared only when the offscreen view
                            // exists.
                            GameRuntime.getInstance().getOfsView().onAttachView(mContainer);
                            mContainer = null;
                        }
                    } else {
                        if (mContainer != null) {
                            mContainer.removeAllViews();
                            ViewParent viewParent = mContainer.getParent();
                            if (viewParent instanceof ViewGroup) {
                                ((ViewGroup) viewParent).removeView(mContainer);
                            }
                            mContainer = null;
                        }
                    }
                    destroyAdView();
                    LogUtils.logInfo(TAG, "removeAdView...");
                } catch (Exception ex) {
                    LogUtils.logError(TAG, "removeAdView failed", ex);
                }
            }
        });
    }

    private void destroyAdView() {
        try {
            VivoCustomAdInfo vivoCustomAdInfo = GameCustomAdManager.getInstance().getVivoCustomAdInfo();
            // Only the owner of the shared record may destroy its view.
            if (vivoCustomAdInfo == null || vivoCustomAdInfo.getVivoCustomAdView() == null || !checkCustomAd(vivoCustomAdInfo)) {
                return;
            }
            // The view is captured before the manager is cleared so that the posted destroy still
            // reaches it.
            final VivoNativeExpressView vivoNativeExpressView = vivoCustomAdInfo.getVivoCustomAdView();
            GameRuntime.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (vivoNativeExpressView == null) {
                            return;
                        }
                        ViewParent viewParent = vivoNativeExpressView.getParent();
                        if (viewParent != null) {
                            ((ViewGroup) viewParent).removeAllViews();
                        }
                        vivoNativeExpressView.destroy();
                    } catch (Exception ex) {
                        LogUtils.logError(TAG, "destroyAdView", ex);
                    }
                }
            });
            // The record is cleared at once, while the view itself is destroyed later on the UI
            // thread.
            GameCustomAdManager.getInstance().setVivoCustomAdInfo(null);
        } catch (Exception ex) {
            LogUtils.logError(TAG, "destroyAdView failed.", ex);
        }
    }

    private boolean isDestroyed() {
        return mIsDestroyed;
    }

    @Override
    public void dispose() {
        // The views are removed before the base class disposes.
        removeAdView();
        super.dispose();
    }

    private void setAdInfo(VivoCustomAdInfo vivoCustomAdInfo) {
        // Records owned by another object are not written back.
        if (vivoCustomAdInfo.getjObjectId() == 0
                || vivoCustomAdInfo.getjObjectId() == getJavaObjectId()) {
            GameCustomAdManager.getInstance().setVivoCustomAdInfo(vivoCustomAdInfo);
        }
    }

    @Override
    public void setJavaObjectId(int jObjectID) {
        // Claims the current shared record for this object whatever its post id, so checkCustomAd
        // in any other instance refuses it from then on.
        super.setJavaObjectId(jObjectID);
        VivoCustomAdInfo vivoCustomAdInfo = GameCustomAdManager.getInstance().getVivoCustomAdInfo();
        if (vivoCustomAdInfo != null) {
            vivoCustomAdInfo.setjObjectId(jObjectID);
            GameCustomAdManager.getInstance().setVivoCustomAdInfo(vivoCustomAdInfo);
        }
    }

    @Override
    public String getName() {
        return FEATURE_NAME;
    }

    @Override
    protected String getScreenedAdsType() {
        return "customAd";
    }
}
