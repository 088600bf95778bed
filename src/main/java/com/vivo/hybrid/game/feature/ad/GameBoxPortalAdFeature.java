/*
 * Shows a draggable entry icon that opens a box-portal ad, driven by script requests routed
 * through invokeInner. The constructor parses the JSON parameters, creates the SDK ad and starts
 * its load on a background thread. It also records the ad in the GameBoxPortalAdManager singleton,
 * which holds one shared entry keyed by post id and JavaScript object id. When the SDK reports
 * ready, the container and icon are built on the UI thread, and a pending or later "show" attaches
 * the icon and makes it visible. Tapping the icon opens the SDK ad; closing it removes the views,
 * destroys the ad and calls showAd again with the last show request.
 */
package com.vivo.hybrid.game.feature.ad;

import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.vivo.hybrid.common.util.DensityUtils;
import com.vivo.hybrid.game.debug.audit.AuditHelper;
import com.vivo.hybrid.game.feature.ad.adcontrol.GameAdFrequencyManager;
import com.vivo.hybrid.game.feature.ad.base.AdClickViewGroup;
import com.vivo.hybrid.game.feature.ad.base.BaseGameAdFeature;
import com.vivo.hybrid.game.feature.ad.base.GameAdError;
import com.vivo.hybrid.game.feature.ad.utils.AdUtils;
import com.vivo.hybrid.game.feature.ad.utils.GameBoxPortalAdManager;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;
import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;
import com.vivo.hybrid.game.runtime.brivirel.tm.ExecutorThread;
import com.vivo.hybrid.game.utils.GameScreenUtils;
import com.vivo.hybrid.game.utils.diskcache.DiskCacheManager;
import com.vivo.logging.LogUtils;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.box.BoxAdParams;
import com.vivo.mobilead.unified.box.BoxItemInfo;
import com.vivo.mobilead.unified.box.UnifiedVivoBoxPortalAd;
import com.vivo.mobilead.unified.box.boxportal.UnifiedVivoBoxPortalListener;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小游戏盒子广告
 */
public class GameBoxPortalAdFeature extends BaseGameAdFeature {
    /**
     * Log tag shared by every log call in this class.
     */
    private static final String TAG = "GameBoxPortalAdFeature";
    /**
     * Ad unit id that initAdParams rejects in the same way as an empty id.
     */
    private static final String DEFAULT_POSID = "-1";
    /**
     * Maximum icon width in dp; onFinalImageSet converts it to pixels before clamping the loaded
     * image width.
     */
    public static final int PORTAL_ICON_MAX_WIDTH = 100;
    public static final String FEATURE_NAME = "game.boxportalad";
    public static final String EVENT_SHOW = "onShow";
    protected static final String PARAM_MARGIN_TOP = "marginTop";
    protected static final String PARAM_IMAGE = "image";
    protected static final String ACTION_HIDE = "hide";
    protected static final String ACTION_DESTROY = "destroy";

    /**
     * Parsed creation parameters; stays null when parsing fails, when running as a game card, or
     * when required data is absent, and most paths then refuse to act.
     */
    private BoxPortalAdParams mAdParams;
    private SimpleDraweeView mPortalIcon;
    /**
     * SDK ad owned by this feature; createBoxPortalAd creates it only while this is null, and
     * removeAdView clears it so the next load builds a fresh one.
     */
    private UnifiedVivoBoxPortalAd boxPortalAd;

    /**
     * Last raw touch position, updated on every event so each ACTION_MOVE applies only the delta
     * since the previous event.
     */
    private int x;
    private int y;
    /**
     * Raw touch-down position, compared on ACTION_UP to tell a tap from a drag.
     */
    private int clickDownX;
    private int clickDownY;

    /**
     * Local guard against a second show; showPortalIcon raises it, while setAdPlayingState and
     * removeAdView only ever lower it.
     */
    private boolean mIsPlaying;
    /**
     * Last request that reached showPortalIcon, reused by onAdClose to request the icon again.
     */
    private Request mShowRequest;

    /**
     * 盒子广告回调
     */
    private UnifiedVivoBoxPortalListener mUnifiedVivoBoxPortalListener = new UnifiedVivoBoxPortalListener() {
        @Override
        public void onAdReady() {
            LogUtils.logInfo(TAG, "box portal ad ready");
            // Load-ready timing is reported only once per feature instance, even if the SDK
            // signals ready again after a reload.
            if (!mAdHasReady) {
                mAdHasReady = true;
                AdManager.getInstance().loadAdReady("boxPortalAd", System.currentTimeMillis() - mAdLoadStartTime);
            }
            GameBoxPortalAdManager.VivoBoxPortalAdInfo portalAdInfo = GameBoxPortalAdManager.getInstance().getBoxPortalAdInfo();
            // The ready signal is acted on only if the shared entry still belongs to this feature
            // and is not currently playing.
            if (checkBoxPortalAd(portalAdInfo) && !portalAdInfo.isPlaying()) {
                final UnifiedVivoBoxPortalAd vivoBoxPortalAd = portalAdInfo.getVivoBoxPortalAd();
                GameRuntime.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The container may already exist from an earlier ready signal; it is
                        // built lazily here so views are only created once there is an ad to show.
                        if (mContainer == null) {
                            setContainerView(mAdParams);
                        }
                        // On a pad setBoxPortalIcon leaves mPortalIcon null, and in offscreen mode
                        // without a view no container is made, so either case ends in the error
                        // branch below.
                        if (mContainer != null && vivoBoxPortalAd != null && mPortalIcon != null) {
                            runCallbackContext("onLoad", 1, null);
                            // Status 1 marks the ad as ready, which lets showAd show it at once on
                            // a later request.
                            mAdLoadStatus = 1;
                            // Completes a show request that arrived while the load was still in
                            // flight; the listener nulls itself so it fires only once.
                            if (mOnAdStatusListener != null) {
                                mOnAdStatusListener.onLoadSuccess();
                            }
                        } else {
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

        @Override
        public void onAdFailed(VivoAdError vivoAdError) {
            // Status -1 makes later show requests fail fast with code 30002 instead of waiting.
            mAdLoadStatus = -1;
            JSONObject jsonObject = new JSONObject();
            try {
                // The SDK error is passed through AdUtils.getAdError into a GameAdError; any
                // exception here is only logged, and the error callbacks below still run, possibly
                // with an empty JSON object.
                mGameAdError = AdUtils.getAdError(mActivity, new GameAdError(vivoAdError.getCode(), vivoAdError.getMsg()));
                jsonObject.put("errMsg", mGameAdError.getErrorMsg());
                jsonObject.put("errCode", mGameAdError.getErrorCode());
                AdManager.getInstance().loadAdFailed("boxPortalAd", mGameAdError.getErrorCode());
                LogUtils.logInfo(TAG, " errormsg = " + mGameAdError.getErrorMsg() + " code = " + mGameAdError.getErrorCode());
            } catch (Exception ex) {
                LogUtils.logError(TAG, " onAdFailed is error ", ex);
            }
            runCallbackContext("onError", 3, jsonObject);
            if (null != mOnAdStatusListener) {
                mOnAdStatusListener.onLoadFail(jsonObject);
            }
            // Releases the shared playing flag so a later show is not refused as already playing.
            setAdPlayingState(false);
        }

        @Override
        public void onAdShow() {
            // Show time and the reported flag drive the one-time show-to-click interval report in
            // onAdClick.
            mAdShowTime = System.currentTimeMillis();
            mIsClickReported = false;
            runCallbackContext(EVENT_SHOW, 7, null);
            setAdControlShowCount();
            AdManager.getInstance().showAd("boxPortalAd");
        }

        @Override
        public void onAdClose() {
            // Views and the SDK ad are torn down first, so the showAd call below must start from a
            // fresh load.
            removeAdView();
            runCallbackContext("onClose", 2, null);
            setAdPlayingState(false);
            setAdControlCloseCount();
            // Reuses the last show request, so after the ad is closed the flow returns to creating
            // and showing a new entry icon without a new script call.
            showAd(mShowRequest);
        }

        @Override
        public void onAdClick(BoxItemInfo boxItemInfo) {
            runCallbackContext("onClick", 4, null);
            addClickRecord();
            // Only the first click after a show is reported, and only when the show time is set
            // and lies in the past; mAdShowTime is zeroed so later clicks skip this block.
            if (mAdShowTime > 0 && mAdShowTime < System.currentTimeMillis() && !mIsClickReported) {
                long clickInterval = System.currentTimeMillis() - mAdShowTime;
                mAdShowTime = 0;
                mIsClickReported = true;
                reportAdExposureClickInterval("8", clickInterval);
            }
            AdManager.getInstance().clickAd("boxPortalAd");
        }
    };

    public GameBoxPortalAdFeature(String name) {
        super(name);
        // Game-card mode leaves mAdParams null, which makes invokeInner answer every action with
        // an error.
        if (GameRuntime.getInstance().isGameCard()) {
            return;
        }
        try {
            mAdParams = initAdParams(name);
        } catch (Exception e) {
            LogUtils.logError(TAG, "initAdParams error", e);
            return;
        }
        if (mAdParams == null) {
            LogUtils.logWtf(TAG, "initAdParams mAdParams null");
            return;
        }
        // Frequency control may veto creation; params are kept so later calls still pass frequency
        // checks with this post id.
        if (GameAdFrequencyManager.getInstance().controlFrequencyCreateAd(getScreenedAdsType(), mAdParams.postId)) {
            return;
        }
        try {
            createBoxPortalAd(mAdParams);
        } catch (Exception e) {
            LogUtils.logError(TAG, "createBoxPortalAd error", e);
        }
    }

    @Override
    protected Response invokeInner(Request request) throws Exception {
        // When frequency control handles the call, success is returned without running the action.
        if (mAdParams != null
                && GameAdFrequencyManager.getInstance().controlFrequencyInvokeAd(request, getScreenedAdsType(), mAdParams.postId)) {
            return Response.SUCCESS;
        }
        String action = request.getAction();
        LogUtils.logInfo(TAG, " action = " + action);
        if (GameRuntime.getInstance().getOriginActivity() == null) {
            return Response.ERROR;
        }

        // Only "show" both registers the event handler and shows; the callback event names merely
        // register handlers, and any other action is an error.
        if (!GameRuntime.getInstance().isGameCard() && mAdParams != null) {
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
                case "onLoad":
                case "onClick":
                case "onClose":
                case "onError":
                case EVENT_SHOW:
                    handleEventRequest(request);
                    break;
                default:
                    return Response.ERROR;
            }
            return Response.SUCCESS;
        } else {
            // The callback is fired as well as returned, so a script waiting on the callback is
            // not left hanging.
            request.getCallback().callback(Response.ERROR);
            return Response.ERROR;
        }
    }

    /**
     * Parses the constructor JSON into BoxPortalAdParams, or returns null when the id, app info or
     * activity is missing; malformed JSON throws JSONException.
     */
    private BoxPortalAdParams initAdParams(String name) throws JSONException {
        LogUtils.logInfo(TAG, "createBoxPortalAd paramJson: " + name);
        AuditHelper.showAdType("boxPortalAd");
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        JSONObject paramJSONObject = new JSONObject(name);
        String postId = paramJSONObject.optString("posId");
        // "adUnitId" takes priority over "posId" when both keys are present, even if its value is
        // empty.
        if (paramJSONObject.has("adUnitId")) {
            postId = paramJSONObject.optString("adUnitId");
        }
        if (TextUtils.isEmpty(postId) || TextUtils.equals(DEFAULT_POSID, postId)) {
            LogUtils.logWtf(TAG, "adUnitId is empty");
            return null;
        }

        String pkg = GameRuntime.getInstance().getAppId();
        AppInfo appInfo = GameRuntime.getInstance().getAppInfo();
        if (appInfo == null) {
            return null;
        }
        int versionCode = appInfo.getVersionCode();
        boolean isLand = "landscape".equals(appInfo.getDeviceOrientation());
        if (mActivity == null) {
            return null;
        }
        String image = paramJSONObject.optString(PARAM_IMAGE);
        // 非网络地址按游戏包内的本地文件处理
        if (!TextUtils.isEmpty(image) && !image.startsWith("http://") && !image.startsWith("https://")) {
            File imageFile = GameRuntime.getInstance().getApplicationContext().getUnderlyingFile(image);
            if (imageFile != null && !imageFile.isDirectory() && imageFile.exists()) {
                // The resolved file's size is recorded in the memory LRU cache before the path is
                // swapped for its absolute form.
                DiskCacheManager.getInstance().getMemoryLruCache()
                        .recordFile(image, imageFile.length(), false);
                image = imageFile.getAbsolutePath();
            } else {
                image = null;
            }
        }
        // -1 means no explicit margin; setContainerView then picks a default based on orientation.
        int marginTop = paramJSONObject.optInt(PARAM_MARGIN_TOP, -1);
        BoxPortalAdParams adParams = new BoxPortalAdParams();
        adParams.postId = postId;
        adParams.pkg = pkg;
        adParams.versionCode = versionCode;
        adParams.image = image;
        adParams.marginTop = marginTop;
        adParams.isLand = isLand;
        return adParams;
    }

    /**
     * Extends the shared ad parameters with the icon's top margin, image path or URL, and
     * landscape flag.
     */
    public class BoxPortalAdParams extends AdParams {
        public int marginTop;
        public String image;
        public boolean isLand;
    }

    private void createBoxPortalAd(BoxPortalAdParams adParams) throws JSONException {
        if (adParams == null) {
            LogUtils.logWtf(TAG, "createBoxPortalAd params error");
            return;
        }
        // Packages, version and scene are taken from the runtime; in test environments the test
        // package name replaces the game package.
        BoxAdParams.Builder builder = new BoxAdParams.Builder(adParams.postId);
        builder.setRpkGamePkgName(AdManager.isAdTestEnv ? AdManager.AD_TEST_PACKAGE : adParams.pkg);
        builder.setRpkGameVerCode(adParams.versionCode);

        // Scene 5 is used in offscreen render mode and 4 otherwise.
        if (GameRuntime.getInstance().isOffscreenRenderMode()) {
            builder.setScene(5);
        } else {
            builder.setScene(4);
        }

        builder.setAdSource(3);
        builder.setExtraParamsJSON(AdUtils.generateAdSourceString(GameRuntime.getInstance().getStartSource()));
        BoxAdParams boxAdParams = builder.build();

        // An existing SDK ad is reused, in which case the builder parameters above are not applied
        // to it.
        if (boxPortalAd == null) {
            boxPortalAd = new UnifiedVivoBoxPortalAd(mActivity, boxAdParams, mUnifiedVivoBoxPortalListener);
        }
        // A new shared entry replaces whatever the manager held, taking over the slot for this
        // post id; its object id stays unset until setJavaObjectId claims it.
        final GameBoxPortalAdManager.VivoBoxPortalAdInfo vivoBoxPortalAdInfo = new GameBoxPortalAdManager.VivoBoxPortalAdInfo();
        vivoBoxPortalAdInfo.setPostId(adParams.postId);
        vivoBoxPortalAdInfo.setVivoBoxPortalAd(boxPortalAd);
        GameBoxPortalAdManager.getInstance().setPortalAdInfo(vivoBoxPortalAdInfo);
        // Status 2 is set before the async load so concurrent showAd calls see the load in flight
        // and do not start another one.
        mAdLoadStatus = 2;
        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    LogUtils.logInfo(TAG, "createBoxPortalAd loadAd...");
                    // Loading runs off the UI thread; failures are only logged, and the SDK's own
                    // callbacks report load errors to the script.
                    boxPortalAd.loadAd();
                    mAdLoadStartTime = System.currentTimeMillis();
                    AdManager.getInstance().loadAd("boxPortalAd");
                } catch (Exception e) {
                    LogUtils.logError(TAG, "createBoxPortalAd failed", e);
                }
            }
        });
    }

    /**
     * Builds the hidden container and icon once; in offscreen mode with no offscreen view it does
     * nothing, leaving mContainer null.
     */
    private void setContainerView(BoxPortalAdParams adParams) {
        if (GameRuntime.getInstance().isOffscreenRenderMode() && GameRuntime.getInstance().getOfsView() == null) {
            return;
        }
        if (mContainer == null && adParams != null) {
            mContainer = new AdClickViewGroup(mActivity, getAdType());
            mContainer.setVisibility(View.GONE);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Only in normal rendering is the container attached to the game root view here; in
            // offscreen mode showPortalIcon hands it to the offscreen view instead.
            if (!GameRuntime.getInstance().isOffscreenRenderMode() && GameRuntime.getInstance().getGameRootView() != null) {
                lp.gravity = Gravity.RIGHT;
                // Without an explicit margin the default is 263 * 0.917 = 241.171, truncated to
                // 241, in landscape, and 396 * 0.96 = 380.16, truncated to 380, in portrait.
                lp.topMargin = adParams.marginTop != -1 ? adParams.marginTop : (adParams.isLand ? (int) (263 * 0.917) : (int) (396 * 0.96));
                GameRuntime.getInstance().getGameRootView().getAdContainer(getScreenedAdsType()).addView(mContainer, lp);
            }
            setBoxPortalIcon(adParams);
        }
    }

    private void setBoxPortalIcon(BoxPortalAdParams adParams) {

        // On a pad no icon is created, so mPortalIcon stays null and onAdReady reports the ad as
        // not initialised.
        if (GameScreenUtils.isVivoPad()) {
            return;
        }
        mPortalIcon = new SimpleDraweeView(mActivity);
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        if (!TextUtils.isEmpty(adParams.image)) {
            // Resizes the icon once Fresco delivers the final image, and falls back to the
            // built-in drawable when loading fails.
            final BaseControllerListener listener = new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                    if (mActivity == null || imageInfo == null || mPortalIcon == null || layoutParams == null) {
                        return;
                    }
                    int heightImg = imageInfo.getHeight();
                    int widthImg = imageInfo.getWidth();
                    // Width is clamped to the dp maximum and height scaled to keep the aspect
                    // ratio; at density 3 the cap is 300 px, so a 600x200 image becomes 300x100
                    // while an 80x40 image stays 80x40.
                    int portalIconMaxWidth = DensityUtils.dpToPx(mActivity, PORTAL_ICON_MAX_WIDTH);
                    layoutParams.width = Math.min(portalIconMaxWidth, widthImg);
                    layoutParams.height = (int) ((float) (heightImg * Math.min(portalIconMaxWidth, widthImg)) / widthImg);
                    LogUtils.logInfo(TAG, "width:" + layoutParams.width + " height:" + layoutParams.height);
                    mPortalIcon.setLayoutParams(layoutParams);
                }

                @Override
                public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                    LogUtils.logInfo(TAG, "setBoxPortalIcon image received");
                }

                @Override
                public void onFailure(String id, Throwable throwable) {
                    throwable.printStackTrace();
                    if (mPortalIcon != null) {
                        mPortalIcon.setImageResource(R.drawable.game_box_portal_ad);
                    }
                }
            };
            // The URI is rebuilt below: network URLs are parsed as they are, and anything else is
            // treated as the absolute file path made by initAdParams.
            Uri uri = Uri.parse(adParams.image);
            if (adParams.image.startsWith("http://") || adParams.image.startsWith("https://")) {
                uri = Uri.parse(adParams.image);
            }
            else {
                uri = Uri.fromFile(new File(adParams.image));
            }
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setControllerListener(listener)
                    .setUri(uri)
                    .build();

            mPortalIcon.setController(controller);
        } else {
            mPortalIcon.setImageResource(R.drawable.game_box_portal_ad);
        }
        // The icon handles all touches itself, returning true for every event so it receives the
        // whole gesture and can both drag and detect taps.
        mPortalIcon.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        x = (int) event.getRawX();
                        y = (int) event.getRawY();
                        clickDownX = x;
                        clickDownY = y;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int movedY = (int) (event.getRawY() - y);
                        if (mContainer != null) {
                            // Dragging moves the container vertically only, by re-laying out its
                            // bounds with the delta since the last event; horizontal movement is
                            // ignored.
                            mContainer.layout(mContainer.getLeft() + 0, mContainer.getTop() + movedY, mContainer.getRight() + 0, mContainer.getBottom() + movedY);
                        }
                        x = (int) event.getRawX();
                        y = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        x = (int) event.getRawX();
                        y = (int) event.getRawY();
                        // A gesture counts as a tap when the total movement is under 20 px on both
                        // axes; a down at (500, 300) and an up at (510, 315) gives 10 and 15, so
                        // it is a tap.
                        if (Math.abs(x - clickDownX) < 20 && Math.abs(y - clickDownY) < 20) {
                            // 视为点击：展示盒子广告并隐藏入口图标
                            try {
                                GameBoxPortalAdManager.VivoBoxPortalAdInfo portalAdInfo = GameBoxPortalAdManager.getInstance().getBoxPortalAdInfo();
                                // Showing requires the shared entry to still belong to this
                                // feature; the icon is hidden while the SDK ad is on screen.
                                if (checkBoxPortalAd(portalAdInfo) && portalAdInfo.getVivoBoxPortalAd() != null && mPortalIcon != null) {
                                    portalAdInfo.getVivoBoxPortalAd().showAd();
                                    mPortalIcon.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                LogUtils.logError(TAG, "click failed", e);
                            }
                        }
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Sets the shared playing flag only when the entry belongs to this feature, and re-stores the
     * entry in the manager; the local mIsPlaying is only lowered here, never raised.
     */
    private void setAdPlayingState(boolean isPlaying) {
        GameBoxPortalAdManager.VivoBoxPortalAdInfo vivoBoxPortalAdInfo = GameBoxPortalAdManager.getInstance().getBoxPortalAdInfo();
        if (checkBoxPortalAd(vivoBoxPortalAdInfo)) {
            vivoBoxPortalAdInfo.setPlaying(isPlaying);
            GameBoxPortalAdManager.getInstance().setPortalAdInfo(vivoBoxPortalAdInfo);
        }
        if (mIsPlaying && !isPlaying) {
            mIsPlaying = isPlaying;
        }
    }

    /**
     * The callback and visibility change run on the UI thread; the container is hidden but kept,
     * so a later show can reuse it.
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
     * Tears down views and the SDK ad, then reports success at once while the removal itself is
     * still posted to the UI thread.
     */
    private void destroyAd(Request request) {
        removeAdView();
        request.getCallback().callback(Response.SUCCESS);
        setAdPlayingState(false);
    }

    /**
     * Entry point for showing the icon, from a script "show" or a replay after close; it registers
     * a one-shot listener for a pending load and then picks an action from the shared entry and
     * load status.
     */
    private void showAd(final Request request) {
        if (request == null) {
            return;
        }
        if (mAdParams == null) {
            callbackError(request, 1001, "参数错误");
            return;
        }
        // Ad-control rules may block the show outright.
        if (shouldControlAd(request, request.getApplicationContext(), 8)) {
            return;
        }
        if (mIsPlaying) {
            callbackError(request, 30015, "盒子广告限制触发，只能同时展示一个");
            return;
        }
        // The listener is installed before the status checks so that a load already in flight
        // (status 2) finishes the show when onAdReady fires.
        setOnAdStatusListener(new OnAdStatusListener() {
            @Override
            public void onLoadSuccess() {
                mOnAdStatusListener = null;
                if (mContainer == null) {
                    callbackError(request, 30000, "ad object has not been init, please init again");
                    return;
                }
                // While the offscreen render service is in the background the show is dropped, and
                // since the listener already cleared itself it will not be retried by this load.
                if (GameRuntime.getInstance().isOffscreenRenderMode() && !GameRuntime.getInstance().getIsServiceForeground()) {
                    return;
                }
                // A view can have only one parent, so the icon is detached from any old parent
                // before being added to an empty container.
                if (mContainer.getChildCount() == 0 && mPortalIcon != null) {
                    ViewParent parent = mPortalIcon.getParent();
                    if (parent != null) {
                        ((ViewGroup) parent).removeAllViews();
                    }
                    mContainer.removeAllViews();
                    mContainer.addView(mPortalIcon);
                    LogUtils.logInfo(TAG, "onLoadSuccess addView...");
                }
                LogUtils.logInfo(TAG, "onLoadSuccess...");
                showPortalIcon(request);
            }

            @Override
            public void onLoadFail(JSONObject errorObj) {
                mOnAdStatusListener = null;
                request.getCallback().callback(new Response(30002, errorObj));
            }
        });

        try {
            GameBoxPortalAdManager.VivoBoxPortalAdInfo portalAdInfo = GameBoxPortalAdManager.getInstance().getBoxPortalAdInfo();
            // A fresh load is needed when there is no shared ad, or when the slot holds another
            // post id that is not playing; a load already in flight is left alone.
            if (portalAdInfo == null || portalAdInfo.getVivoBoxPortalAd() == null || (!TextUtils.equals(portalAdInfo.getPostId(), mAdParams.postId) && !portalAdInfo.isPlaying())) {
                if (mAdLoadStatus != 2) {
                    mAdLoadStatus = 0;
                    LogUtils.logInfo(TAG, "boxPortalAdInfo is null");
                    createBoxPortalAd(mAdParams);
                }
            } else if (portalAdInfo.isPlaying()) {
                callbackError(request, 200, "ad is playing, please do not play again");
            } else if (mContainer == null && mAdLoadStatus != 2) {
                mAdLoadStatus = 0;
                LogUtils.logInfo(TAG, "mContainer is null");
                createBoxPortalAd(mAdParams);
            } else if (mAdLoadStatus == 1) {
                GameRuntime.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mContainer == null) {
                            return;
                        }
                        if (mContainer.getChildCount() == 0 && mPortalIcon != null) {
                            ViewParent parent = mPortalIcon.getParent();
                            if (parent != null) {
                                ((ViewGroup) parent).removeAllViews();
                            }
                            mContainer.addView(mPortalIcon);
                            LogUtils.logInfo(TAG, "onLoadSuccess addView...");
                        }
                        if (GameRuntime.getInstance().isOffscreenRenderMode() && !GameRuntime.getInstance().getIsServiceForeground()) {
                            return;
                        }
                        LogUtils.logInfo(TAG, "AD_STATUS_READY show...");
                        showPortalIcon(request);
                        mIsPlaying = true;
                    }
                });
            } else if (mAdLoadStatus == -1) {
                callbackError(request, 30002, "ad load failed, please load again");
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, "showPortalAd error", e);
            callbackError(request, 1003, "内部错误");
        }
    }

    /**
     * Stores the request for reuse on close, then makes the icon visible and marks the slot and
     * this feature as playing.
     */
    private void showPortalIcon(Request request) {
        try {
            mShowRequest = request;
            // In offscreen mode the offscreen view is dismissed first, then given the container
            // with right gravity to host.
            if (GameRuntime.getInstance().isOffscreenRenderMode() &&
                    GameRuntime.getInstance().getOfsView() != null) {
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.RIGHT;
                GameRuntime.getInstance().getOfsView().onDismiss();
                GameRuntime.getInstance().getOfsView().onAddView(mContainer, lp);
            }
            LogUtils.logInfo(TAG, "showPortalIcon...");
            mPortalIcon.setVisibility(View.VISIBLE);
            mContainer.setVisibility(View.VISIBLE);

            // The shared playing flag is set before the script callback, so showAd calls made from
            // inside that callback are refused as already playing.
            setAdPlayingState(true);
            runCallbackContext("show", 5, null);
            mIsPlaying = true;
        } catch (Exception e) {
            LogUtils.logError(TAG, "showPortalIcon failed", e);
        }
    }

    /**
     * Removes the container and icon, destroys the shared SDK ad when it belongs to this feature,
     * and frees the manager slot; a missing post id means nothing was ever created.
     */
    private void removeAdView() {
        if (mAdParams == null || TextUtils.isEmpty(mAdParams.postId)) {
            return;
        }
        // Lowered straight away, before the posted UI work runs, so a following showAd is not
        // refused as already playing.
        mIsPlaying = false;
        GameRuntime.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (GameRuntime.getInstance().isOffscreenRenderMode()) {
                        if (GameRuntime.getInstance().getOfsView() != null && mContainer != null) {
                            mContainer.removeAllViews();
                            // In offscreen mode the emptied container is passed to the offscreen
                            // view's onAttachView rather than removed from a parent.
                            GameRuntime.getInstance().getOfsView().onAttachView(mContainer);
                            // Clearing both views makes the next onAdReady rebuild them through
                            // setContainerView.
                            mContainer = null;
                            mPortalIcon = null;
                        }
                    } else {
                        if (mContainer != null) {
                            mContainer.removeAllViews();
                            ViewParent parent = mContainer.getParent();
                            if (parent instanceof ViewGroup) {
                                ((ViewGroup) parent).removeView(mContainer);
                            }

                            mContainer = null;
                            mPortalIcon = null;
                        }
                    }
                    // The lifecycle listener is removed only if a click registered it, and the
                    // flag is reset so this happens once.
                    if (mClicked) {
                        GameRuntime.getInstance().removeLifecycleListener(mLifeCycle);
                        mClicked = false;
                    }

                    boxPortalAd = null;

                    GameBoxPortalAdManager.VivoBoxPortalAdInfo portalAdInfo = GameBoxPortalAdManager.getInstance().getBoxPortalAdInfo();
                    // The SDK ad is destroyed and the slot cleared only when the entry belongs to
                    // this feature, so another feature's ad in the slot is left untouched.
                    if (checkBoxPortalAd(portalAdInfo)) {
                        UnifiedVivoBoxPortalAd vivoBoxPortalAd = portalAdInfo.getVivoBoxPortalAd();
                        if (vivoBoxPortalAd != null) {
                            vivoBoxPortalAd.destroy();
                        }
                        GameBoxPortalAdManager.getInstance().setPortalAdInfo(null);
                    }
                } catch (Exception e) {
                    LogUtils.logError(TAG, "removeAdView failed", e);
                }
            }
        });
    }

    /**
     * The shared entry belongs to this feature when the post ids match and its object id is either
     * unset (0) or equal to this feature's; an entry with id 0 and the same post id matches any
     * instance until setJavaObjectId claims it.
     */
    private boolean checkBoxPortalAd(GameBoxPortalAdManager.VivoBoxPortalAdInfo portalAdInfo) {
        if (portalAdInfo != null &&
                mAdParams != null &&
                TextUtils.equals(mAdParams.postId, portalAdInfo.getPostId()) &&
                (portalAdInfo.getjObjectId() == 0 || portalAdInfo.getjObjectId() == getJavaObjectId())) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void dispose() {
        removeAdView();
        super.dispose();
    }

    /**
     * Claims the shared entry for this object id once it is assigned, so later ownership checks
     * reject other instances with the same post id.
     */
    @Override
    public void setJavaObjectId(int objectId) {
        super.setJavaObjectId(objectId);
        GameBoxPortalAdManager.VivoBoxPortalAdInfo portalAdInfo = GameBoxPortalAdManager.getInstance().getBoxPortalAdInfo();
        if (checkBoxPortalAd(portalAdInfo)) {
            portalAdInfo.setjObjectId(objectId);
            GameBoxPortalAdManager.getInstance().setPortalAdInfo(portalAdInfo);
        }
    }

    @Override
    public String getName() {
        return FEATURE_NAME;
    }

    @Override
    protected String getScreenedAdsType() {
        return "boxPortalAd";
    }
}
