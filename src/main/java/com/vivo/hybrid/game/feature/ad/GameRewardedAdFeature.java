/*
 * Runs the rewarded-video ad feature that game scripts call. Script actions come in through
 * invokeInner: load and show run on the UI thread, while onClose, onLoad, onError, onStart,
 * onFinish and onClick register script callbacks. The ad SDK object is created in creatVideoAd,
 * and its events arrive in mVideoAdListener, which turns them into script events and into replies
 * to pending requests. The state tied to a post id is kept in the GameVideoAdManager singleton's
 * VivoVideoAdInfo, and each instance updates it only when its own postId matches. When the real ad
 * should or must not play, a local video, an ad-card dialog or a shortcut guide dialog is shown
 * instead, and each one calls the same listener, so the script gets the same event sequence.
 */
package com.vivo.hybrid.game.feature.ad;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.vivo.ad.video.VideoAdListener;
import com.vivo.hybrid.game.config.GameConfig;
import com.vivo.hybrid.game.debug.audit.AuditHelper;
import com.vivo.hybrid.game.dialog.RewardedShortcutDialog;
import com.vivo.hybrid.game.feature.GameLifecycleListener;
import com.vivo.hybrid.game.feature.ad.adcard.GameAdCardManager;
import com.vivo.hybrid.game.feature.ad.adcontrol.privilege.GameAdPrivilegeManager;
import com.vivo.hybrid.game.feature.ad.base.BaseGameAdFeature;
import com.vivo.hybrid.game.feature.ad.base.GameAdError;
import com.vivo.hybrid.game.feature.ad.localvideo.LocalVideoHelper;
import com.vivo.hybrid.game.feature.ad.rewardad.RewardActivityAdapter;
import com.vivo.hybrid.game.feature.ad.utils.AdUtils;
import com.vivo.hybrid.game.feature.ad.utils.GameVideoAdManager;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.LauncherManager;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.analytics.GameResLoadReportHelper;
import com.vivo.hybrid.game.runtime.dialog.adapter.OnBackPressedListener;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.ShortcutManager;
import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;
import com.vivo.hybrid.game.runtime.hapjs.cache.CacheStorage;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.runtime.brivirel.tm.JsExecuteTask;
import com.vivo.hybrid.game.utils.GameScreenUtils;
import com.vivo.hybrid.game.utils.ToastUtils;
import com.vivo.logging.LogUtils;
import com.vivo.mobilead.listener.ClickInfo;
import com.vivo.mobilead.model.VivoAdError;
import com.vivo.mobilead.video.VideoAdParams;
import com.vivo.mobilead.video.VivoVideoAd;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges one script-side rewarded ad object to the ad SDK. mAdLoadStatus follows three states: 0
 * while a load is in flight, 1 once the ad is ready to show, and -1 once it must be reloaded after
 * a play, a close or a failure.
 */
public class GameRewardedAdFeature extends BaseGameAdFeature {
    public static final int AD_QQ_TYPE = 21;
    public static final int AD_TT_TYPE = 31;
    public static final int AD_VIVO_TYPE = 11;
    public static final String FEATURE_NAME = "game.rewardedVideoAd";
    public static final String EVENT_START = "onStart";
    public static final String EVENT_FINISH = "onFinish";
    private static final String TAG = "GameRewardedAdFeature";
    public static final int CODE_ON_START = 4;
    public static final int CODE_ON_FINISH = 5;
    /**
     * Static flag read by the lifecycle listener's onResume. It is set to false when the listener
     * is registered and again each time onResume consumes it, so onResume acts only after some
     * other code sets it to true.
     */
    public static boolean sCanStart;
    /**
     * Logged by the lifecycle listener and reset to -1 whenever that listener is removed.
     */
    public static int vivoAdType = -1;
    /**
     * Holds the most recent onClose registration request. sendCloseEvent replies to it when no
     * onClose callback context exists. Because the field is static, the latest registration from
     * any instance wins.
     */
    private static Request mCloseRequest;
    private boolean isPlaying = false;
    /**
     * Wall-clock start of the current play in milliseconds, set in onVideoStart. reportVideoClose
     * uses it to compute how long the video ran.
     */
    protected long mVideoPlayTime = 0;
    /**
     * sendCloseEvent sets this to true, and each new start sets it back to false. While it is
     * true, the later close paths skip a second onClose, and the queued show runnables in
     * showAdSdkVideo do nothing.
     */
    private boolean mIsRewardCallback;       // 标识位，防止重复回调
    private OnAdPlayListener mOnAdPlayListener;
    private OnAdLoadListener mOnAdLoadListener;
    /**
     * Makes reportVideoClose report at most once per play. onVideoStart clears it.
     */
    private boolean mIsVideoCloseReported = false;
    /**
     * True from a start until the reward or the close. While it is true, onVideoError returns
     * without doing anything, so a late SDK error cannot produce onError during a play.
     */
    private boolean isHandleLifeCircle = false;
    private GameLifecycleListener mGameLCListener;
    private boolean mIsComplete;
    /**
     * Asks the next show to play a local video instead of the SDK ad. isNeedRevealVideo and
     * showLocalVideo set it, and showLocalVideo consumes it.
     */
    private boolean mShouldPlayLocalVideo = false;
    /**
     * Asks showLocalVideo to show the shortcut guide dialog once in place of the local video. A
     * shown ad-card dialog clears it.
     */
    private boolean mShowShortcutDialog = false;
    /**
     * SDK ad object reused across loads. creatVideoAd builds it only while it is null, and
     * onVideoHalfwayClose and dispose set it back to null so that the next create builds a fresh
     * one.
     */
    private VivoVideoAd mVivoVideoAd;
    /**
     * Set when the user cancels the shortcut dialog. The following showLocalVideo consumes it and
     * forces a local video.
     */
    private boolean mIsUserClick;
    /**
     * Marks that a shortcut dialog button or the back key already handled the close. This keeps
     * the dismiss listener from sending a second close, and it lets showRewardedAd skip the
     * no-touch check when a show is re-entered from the dialog.
     */
    private boolean mHasCloseEvent;
    /**
     * True once a reward was granted through the ad-card ad-free path. It stops onVideoStart and
     * onVideoError from treating the ad card as being in use again.
     */
    private boolean mIsVerifyByAdFree;
    /**
     * Weak reference to the shortcut dialog, so that load and show can see whether it is still on
     * screen without keeping it alive.
     */
    private WeakReference<RewardedShortcutDialog> mShortCutDialogRef;
    /**
     * Rolling trail of the last 15 listener events, joined into the report that is sent when a
     * close event fires twice.
     */
    private List<String> mVideoEventList = new ArrayList<>();
    /**
     * Makes sure only the first click on the ad-card dialog runs its confirm or cancel action.
     */
    private boolean mAdCardUseHandle;
    /**
     * Single listener shared by the SDK ad, the local video player and the dialogs. Each handler
     * updates the play flags, emits script events, and mirrors the playing or ready state into the
     * shared VivoVideoAdInfo.
     */
    private VideoAdListener mVideoAdListener = new VideoAdListener() {

        @Override
        public void onVideoStart() {
            // Called when a video or a dialog starts. It resets the flags for this play, registers
            // the lifecycle listener, releases a pending show request through onPlaySuccess, and
            // emits onStart.
            recordVideoAd("onVideoStart");
            LogUtils.logWarning(TAG, "onVideoStart");
            // The ad card is marked in use with reward times left, yet a real ad started. The
            // privilege state is refreshed, the user is shown a toast, and the exemption failure
            // is reported.
            if (!mIsVerifyByAdFree && GameVideoAdManager.getInstance().isAdCardUse()
                    && GameAdCardManager.getInstance().isAdCardRewardTimes()) {
                LogUtils.logWarning(TAG, "onVideoStart isAdCardUse: true, but play ad.");
                GameAdPrivilegeManager.getInstance().refeshAdPrivilege(mActivity);
                ToastUtils.makeToast(mActivity, R.string.ad_card_abnormal_play, Toast.LENGTH_SHORT).show();
                GameAdCardManager.getInstance().reportAdCardExemptEvent(getAdType(), false, false, 1103, false);
            }

            isPlaying = true;
            mIsRewardCallback = false;
            mIsComplete = false;
            // Registered before isHandleLifeCircle is set, so that resuming the game during the
            // play can be handled as described in addGameLifecycleListener.
            addGameLifecycleListener();
            isHandleLifeCircle = true;
            if (mOnAdPlayListener != null) {
                mOnAdPlayListener.onPlaySuccess();
            }
            runCallbackContext(EVENT_START, CODE_ON_START, null);
            mIsVideoCloseReported = false;
            mVideoPlayTime = System.currentTimeMillis();
            GameVideoAdManager.VivoVideoAdInfo videoAdInfo = GameVideoAdManager.getInstance().getVideoAdInfo();
            // Another instance may own the shared entry, so the playing flag is changed only when
            // the shared entry's post id matches this instance's post id.
            if (videoAdInfo != null && TextUtils.equals(videoAdInfo.getPostId(), mAdParams.postId)) {
                // 保存数据到全局管理器
                videoAdInfo.setPlaying(true);
                GameVideoAdManager.getInstance().setVideoAdInfo(videoAdInfo);
            }
            AdManager.getInstance().showAd("rewardedAd");
        }

        @Override
        public void onVideoCompletion() {
            recordVideoAd("onVideoCompletion");
            LogUtils.logInfo(TAG, "onVideoCompletion");
            // Marks the play complete and emits onFinish. Setting the status to -1 makes the next
            // load or show reload the ad instead of reusing the one already played.
            mIsComplete = true;
            runCallbackContext(EVENT_FINISH, CODE_ON_FINISH, null);
            mAdLoadStatus = -1;    // 播放完了刷新广告
            isPlaying = false;
            removeGameLifecycleListener();
            GameVideoAdManager.VivoVideoAdInfo videoAdInfo = GameVideoAdManager.getInstance().getVideoAdInfo();
            if (videoAdInfo != null && TextUtils.equals(videoAdInfo.getPostId(), mAdParams.postId)) {
                // 保存数据到全局管理器
                videoAdInfo.setPlaying(false);
                GameVideoAdManager.getInstance().setVideoAdInfo(videoAdInfo);
            }
        }

        @Override
        public void onVideoClose(int position) {
            LogUtils.logInfo(TAG, "onVideoClose");
            recordVideoAd("onVideoClose" + position);
            // If no onClose has gone out yet, the user left before the reward. onVideoHalfwayClose
            // sends onClose with isEnded false and releases the SDK ad, and the close is counted
            // for ad control.
            if (!mIsRewardCallback) {
                onVideoHalfwayClose();
                AdManager.getInstance().clickAd("rewardedAd");
                setAdControlCloseCount();
            }
            isPlaying = false;
            removeGameLifecycleListener();
            GameVideoAdManager.VivoVideoAdInfo videoAdInfo = GameVideoAdManager.getInstance().getVideoAdInfo();
            if (videoAdInfo != null && TextUtils.equals(videoAdInfo.getPostId(), mAdParams.postId)) {
                // 保存数据到全局管理器
                videoAdInfo.setPlaying(false);
                GameVideoAdManager.getInstance().setVideoAdInfo(videoAdInfo);
            }
        }

        @Override
        public void onRewardVerify() {
            recordVideoAd("onRewardVerify");
            LogUtils.logInfo(TAG, "onRewardVerify");
            mIsComplete = true;
            isPlaying = false;
            isHandleLifeCircle = false;
            sendCloseEvent(true);
            removeGameLifecycleListener();
            GameVideoAdManager.VivoVideoAdInfo videoAdInfo = GameVideoAdManager.getInstance().getVideoAdInfo();
            if (videoAdInfo != null && TextUtils.equals(videoAdInfo.getPostId(), mAdParams.postId)) {
                // 保存数据到全局管理器
                videoAdInfo.setPlaying(false);
                GameVideoAdManager.getInstance().setVideoAdInfo(videoAdInfo);
            }
        }

        @Override
        public void onRewardVerify(int remainingCount) {
            LogUtils.logInfo(TAG, "onRewardVerify 剩余次数:" + remainingCount);
            mIsVerifyByAdFree = true;
            isPlaying = true;
            mIsRewardCallback = false;
            mIsComplete = false;
            isHandleLifeCircle = true;
            runCallbackContext(EVENT_START, CODE_ON_START, null);
            GameVideoAdManager.VivoVideoAdInfo videoAdInfo = GameVideoAdManager.getInstance().getVideoAdInfo();
            if (videoAdInfo != null && TextUtils.equals(videoAdInfo.getPostId(), mAdParams.postId)) {
                // 保存数据到全局管理器
                videoAdInfo.setPlaying(true);
                GameVideoAdManager.getInstance().setVideoAdInfo(videoAdInfo);
            }
            GameAdCardManager.getInstance().handleValidAdTimes(remainingCount, new GameAdCardManager.IValidCallBack() {
                @Override
                public void requestCallback(boolean isValid) {
                    // Valid: onRewardVerify comes first, so onClose with isEnded true goes out
                    // before onVideoCompletion emits onFinish. Not valid: a local video plays with
                    // this same listener so the user can still earn the reward, and a toast
                    // explains that the card did not apply.
                    if (isValid) {
                        onRewardVerify();
                        onVideoCompletion();
                    } else {
                        LogUtils.logInfo(TAG, "onRewardVerify requestCallback:false, playLocalVideo...");
                        String appId = LauncherManager.getCurrentLauncherName(mActivity);
                        LocalVideoHelper.getInstance().playLocalVideo(mActivity, appId, mVideoAdListener);
                        ToastUtils.makeToast(mActivity, R.string.ad_card_not_exempt, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        @Override
        public void onVideoCloseAfterComplete() {
            recordVideoAd("onVideoCloseAfterComplete");
            LogUtils.logInfo(TAG, "onVideoCloseAfterComplete");
            isPlaying = false;
            removeGameLifecycleListener();
            isHandleLifeCircle = false;
            mAdLoadStatus = -1;    // 播放完了刷新广告
            if (!mIsRewardCallback) {
                sendCloseEvent(mIsComplete);
            }
            reportVideoClose();
            GameVideoAdManager.VivoVideoAdInfo videoAdInfo = GameVideoAdManager.getInstance().getVideoAdInfo();
            if (videoAdInfo != null && TextUtils.equals(videoAdInfo.getPostId(), mAdParams.postId)) {
                // 保存数据到全局管理器
                videoAdInfo.setPlaying(false);
                GameVideoAdManager.getInstance().setVideoAdInfo(videoAdInfo);
            }
        }

        @Override
        public void onAdClick(ClickInfo clickInfo) {
            runCallbackContext("onClick", CODE_ON_START, null);
            LogUtils.logInfo(TAG, "onAdClick :" + (clickInfo != null ? clickInfo.getClickArea() : 0));
        }

        @Override
        public void onVideoError(VivoAdError vivoAdError) {
            LogUtils.logInfo(TAG, "onVideoError: " + vivoAdError.toString());
            if (isHandleLifeCircle) {
                return;
            }
            if (!mIsVerifyByAdFree && GameVideoAdManager.getInstance().isAdCardUse()) {
                onRewardVerify(-1);
                return;
            }
            removeGameLifecycleListener();
            mAdLoadStatus = -1;    // 播放失败刷新广告
            JSONObject result = new JSONObject();
            try {
                // AdUtils.getAdError maps the SDK code and message into the values reported to the
                // script. A JSONException here leaves the result object partly filled, and the
                // failure listeners still receive it.
                GameAdError adError = new GameAdError(vivoAdError.getErrorCode(), vivoAdError.getErrorMsg());
                adError = AdUtils.getAdError(mActivity, adError);
                result.put("errMsg", adError.getErrorMsg());
                result.put("errCode", adError.getErrorCode());
                AdManager.getInstance().loadAdFailed("rewardedAd", adError.getErrorCode());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (mOnAdPlayListener != null) {
                mOnAdPlayListener.onPlayFailed(result);
            }
            runCallbackContext("onError", 3, result);
            // Only this instance's shared entry is marked as not playing.
            updatePlayingState();
        }

        @Override
        public void onVideoCached() {
            LogUtils.logInfo(TAG, "onVideoCached");
        }

        @Override
        public void onAdLoad() {
            recordVideoAd("onAdLoad");
            // 广告数据加载成功回调
            LogUtils.logInfo(TAG, "loadRewardedAd: onAdLoad");
            // Load time is measured from mAdLoadStartTime only for the first ready callback of
            // each load. loadRewardedAd clears mAdHasReady before every load.
            if (!mAdHasReady) {
                mAdHasReady = true;
                AdManager.getInstance().loadAdReady("rewardedAd", System.currentTimeMillis() - mAdLoadStartTime);
            }
            GameVideoAdManager.VivoVideoAdInfo videoAdInfo = GameVideoAdManager.getInstance().getVideoAdInfo();
            // Ready state is recorded only for a matching post id. Status 1 lets the next show
            // play at once, and onPlaySuccess starts any show request that was waiting for this
            // load.
            if (videoAdInfo != null && TextUtils.equals(videoAdInfo.getPostId(), mAdParams.postId)) {
                // 保存数据到全局管理器
                videoAdInfo.setIsVideoAdReady(true);
                GameVideoAdManager.getInstance().setVideoAdInfo(videoAdInfo);
                mAdLoadStatus = 1;
                callBackOnLoad(false);
                if (mOnAdPlayListener != null) {
                    LogUtils.logInfo(TAG, "onAdLoad onPlaySuccess...");
                    mOnAdPlayListener.onPlaySuccess();
                }
                reportRewardAdResult(true, 0, "success");
            }
            GameVideoAdManager.getInstance().isCanReturnClose(true);
        }

        @Override
        public void onAdFailed(VivoAdError vivoAdError) {
            recordVideoAd("onAdFailed");
            LogUtils.logInfo(TAG, "loadRewardedAd onAdFailed: " + vivoAdError.toString());
            mAdLoadStatus = -1;
            if (isNeedRevealVideo(vivoAdError)) {
                mAdLoadStatus = 1;
                GameVideoAdManager.VivoVideoAdInfo videoAdInfo = GameVideoAdManager.getInstance().getVideoAdInfo();
                if (videoAdInfo != null && TextUtils.equals(videoAdInfo.getPostId(), mAdParams.postId)) {
                    if (mOnAdPlayListener != null) {
                        mOnAdPlayListener.onPlaySuccess();
                    }
                }
                GameVideoAdManager.getInstance().isCanReturnClose(true);
            } else {
                JSONObject result = new JSONObject();
                try {
                    GameAdError adError = new GameAdError(vivoAdError.getErrorCode(), vivoAdError.getErrorMsg());
                    adError = AdUtils.getAdError(mActivity, adError);
                    result.put("errMsg", adError.getErrorMsg());
                    result.put("errCode", adError.getErrorCode());
                    AdManager.getInstance().loadAdFailed("rewardedAd", adError.getErrorCode());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // While a video is playing, a failed background load is only reported. It must not
                // raise onError or close the running play.
                if (isPlaying) {
                    reportRewardAdResult(false, vivoAdError.getErrorCode(), vivoAdError.getErrorMsg());
                    return;
                }
                runCallbackContext("onError", 3, result);
                if (mOnAdStatusListener != null) {
                    mOnAdStatusListener.onLoadFail(result);
                }

                if (mOnAdLoadListener != null) {
                    mOnAdLoadListener.onLoadFail(result);
                }

                GameVideoAdManager.VivoVideoAdInfo videoAdInfo = GameVideoAdManager.getInstance().getVideoAdInfo();
                // An onClose with isEnded false goes out only if the manager allows it and nothing
                // is playing, either in this instance or in the shared entry.
                if (GameVideoAdManager.getInstance().isCanReturnClose(false) && !isPlaying && videoAdInfo != null && !videoAdInfo.isPlaying()) {
                    LogUtils.logInfo(TAG, "load fail and can return close event....");
                    sendCloseEvent(false);
                }
            }

            // Runs for both branches, so a failure that switched to a local video is still
            // reported as a failed request.
            reportRewardAdResult(false, vivoAdError.getErrorCode(), vivoAdError.getErrorMsg());
        }
    };
    private boolean mIsDestroyed = false;
    private BaseGameAdFeature.AdParams mAdParams;
    private boolean mHasLoadCallback = false;

    /**
     * In game-card mode no ad is prepared. Otherwise the parameters are parsed and a load starts
     * right away. If the parameters are bad, mAdParams stays null and later load and show calls
     * answer with error 1001.
     */
    public GameRewardedAdFeature(String rawParams) {
        super(rawParams);
        if (GameRuntime.getInstance().isGameCard()) {
            return;
        }
        try {
            mAdParams = initAdParams(rawParams);
        } catch (Exception e) {
            LogUtils.logError(TAG, "initAdParams error", e);
            return;
        }
        if (mAdParams == null) {
            LogUtils.logWtf(TAG, "initAdParams mAdParams null");
            return;
        }
        try {
            creatVideoAd(mAdParams);
        } catch (Exception e) {
            LogUtils.logError(TAG, "creatVideoAd error", e);
        }
    }

    @Override
    protected Response invokeInner(Request request) throws Exception {
        if (GameRuntime.getInstance().isGameCard()) {
            request.getCallback().callback(Response.ERROR);
            return Response.ERROR;
        }
        String action = request.getAction();
        LogUtils.logInfo(TAG, " action = " + action);
        if (GameRuntime.getInstance().getOriginActivity() == null) {
            return Response.ERROR;
        }
        switch (action) {
            case "load":
                GameRuntime.getInstance().runOnUiThread(() -> loadRewardedAd(request));
                break;

            case "show":
                GameRuntime.getInstance().runOnUiThread(() -> showRewardedAd(request));
                break;

            case "destroy":
                destroy(request);
                break;

            case "onClose":
                // There is no break here on purpose: an onClose request is remembered for
                // sendCloseEvent and then registered like the other event names.
                mCloseRequest = request;
            case "onLoad":
            case "onClick":
            case "onError":
            case EVENT_START:
            case EVENT_FINISH:
                handleEventRequest(request);
                break;

            default:
                return Response.ERROR;
        }
        return Response.SUCCESS;
    }

    @Override
    public String getName() {
        return FEATURE_NAME;
    }

    @Override
    protected String getScreenedAdsType() {
        return "rewardedAd";
    }

    /**
     * Replies to a script load request. Either it answers at once, or it leaves a one-shot
     * mOnAdLoadListener that callBackOnLoad or onAdFailed fires later. mHasLoadCallback is reset
     * so that this load can emit its own onLoad.
     */
    private void loadRewardedAd(Request request) {
        LogUtils.logInfo(TAG, "loadRewardedAd ....");
        mHasLoadCallback = false;
        if (mAdParams == null) {
            callbackError(request, 1001, "参数错误");
            return;
        }

        Dialog dialog = null;
        if (mShortCutDialogRef != null && mShortCutDialogRef.get() != null) {
            dialog = mShortCutDialogRef.get().getDialog();
        }

        // While the shortcut dialog is on screen, it counts as a loaded ad. The load succeeds at
        // once and no SDK request is made.
        if (dialog != null && dialog.isShowing()) {
            request.getCallback().callback(Response.SUCCESS);
            runCallbackContext("onLoad", 1, Response.SUCCESS);
            return;
        }

        mOnAdLoadListener = new OnAdLoadListener() {
            @Override
            public void onLoadSuccess() {
                mOnAdLoadListener = null;
                request.getCallback().callback(Response.SUCCESS);
            }

            @Override
            public void onLoadFail(JSONObject result) {
                mOnAdLoadListener = null;
                request.getCallback().callback(new Response(Response.CODE_GENERIC_ERROR, result));
            }
        };

        try {
            GameVideoAdManager.VivoVideoAdInfo videoAdInfo = GameVideoAdManager.getInstance().getVideoAdInfo();
            // 已经创建应用内广告
            if (videoAdInfo != null && videoAdInfo.getVivoVideoAd() != null
                    && (TextUtils.equals(videoAdInfo.getPostId(), mAdParams.postId)
                    || videoAdInfo.isPlaying())) {
                // Reuse path. If the ad is playing or already loaded (status 1), the reply is
                // success at once. Status -1, for example after a finished play, reloads the same
                // SDK object and sets the status to 0. Status 0 means a load is already running,
                // so the listener simply waits for it.
                if (videoAdInfo.isPlaying()) {
                    LogUtils.logInfo(TAG, "ad is playing...");
                    request.getCallback().callback(Response.SUCCESS);
                    mOnAdLoadListener = null;
                } else if (mAdLoadStatus == 1) {
                    request.getCallback().callback(Response.SUCCESS);
                    runCallbackContext("onLoad", 1, null);
                    mOnAdLoadListener = null;
                    AdManager.getInstance().rewardEventRecord(request.getAction(), 0);
                    return;
                } else if (mAdLoadStatus != 0) {
                    mAdLoadStatus = 0;
                    VivoVideoAd vivoVideoAd = videoAdInfo.getVivoVideoAd();
                    if (vivoVideoAd != null) {
                        vivoVideoAd.loadAd();
                        AdManager.getInstance().rewardEventRecord(request.getAction(), 0);
                        reportRewardAdRequest();
                    } else {
                        LogUtils.logWtf(TAG, "vivoVideoAd null");
                        callbackError(request, 1003, "内部错误");
                    }
                }
            } else {
                // 创建应用内广告
                if (mAdLoadStatus != 0) {
                    creatVideoAd(mAdParams);
                }
            }
            // This also runs on the playing branch. Clearing mAdHasReady makes the next onAdLoad
            // report its load time again, measured from this moment.
            mAdHasReady = false;
            mAdLoadStartTime = System.currentTimeMillis();
            AdManager.getInstance().loadAd("rewardedAd");
        } catch (Exception e) {
            LogUtils.logError(TAG, "loadRewardedAd error", e);
            callbackError(request, 1003, "内部错误");
        }
    }

    /**
     * Replies to a script show request, trying in order: the first-frame and touch gate, a local
     * video or dialog, no-network local play, and then the SDK ad. When the ad is not ready yet, a
     * one-shot play listener waits for onAdLoad or for a local-video fallback.
     */
    private void showRewardedAd(Request request) {
        // A show is refused until the first frame has rendered and the user has touched the
        // screen. mHasCloseEvent skips the touch check when the show comes back through the
        // shortcut dialog.
        if (!GameRuntime.getInstance().isFirstFrameShow() || (!mHasCloseEvent && GameVideoAdManager.getInstance().showButNotClick())) {
            LogUtils.logDebug(TAG, "首帧未渲染或未点击屏幕，回调激励视频播放错误");
            callbackError(request, 1001, "首帧未渲染或未点击屏幕，回调激励视频播放错误");
            return;
        }
        if (showLocalVideo(request)) {
            return;
        }

        if (LocalVideoHelper.getInstance().isNoNetPlayGame(mActivity)) {
            LogUtils.logInfo(TAG, "isNoNetPlayGame playLocalVideo...");
            LocalVideoHelper.getInstance().playLocalVideo(mActivity, LauncherManager.getCurrentLauncherName(mActivity), mVideoAdListener);
            AdManager.getInstance().rewardEventRecord(request.getAction(), 100);
            request.getCallback().callback(Response.SUCCESS);
            if (GameAdCardManager.getInstance().isAdCardRewardTimes()) {
                GameAdCardManager.getInstance().reportAdCardExemptEvent(getAdType(), false, false, 1104, false);
            }
            return;
        }

        if (mAdParams == null) {
            callbackError(request, 1001, "参数错误");
            return;
        }

        // Runs when the ad becomes ready later on. It answers the request, gives a local video the
        // first chance, and otherwise starts the SDK video if nothing is playing. showAdSdkVideo
        // clears this listener, so it fires at most once.
        setOnAdPlayListener(new OnAdPlayListener() {
            @Override
            public void onPlaySuccess() {
                GameRuntime.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mOnAdPlayListener = null;
                        request.getCallback().callback(Response.SUCCESS);
                        if (showLocalVideo(request)) {
                            return;
                        }
                        GameVideoAdManager.VivoVideoAdInfo videoAdInfo = GameVideoAdManager.getInstance().getVideoAdInfo();
                        if (videoAdInfo != null && videoAdInfo.getVivoVideoAd() != null && !isPlaying) {
                            LogUtils.logInfo(TAG, "onPlaySuccess  showAd...");
                            // 开始播放
                            mIsRewardCallback = false;
                            mIsComplete = false;
                            showAdSdkVideo(mActivity, videoAdInfo, request);
                        }
                        Map<String, String> params = new HashMap<>();
                        params.put("dt", AdUtils.getTodayDate());
                        params.put("package", GameRuntime.getInstance().getAppInfo().getPackage());
                        GameReportHelper.reportSingle(mActivity, "00037|068", params, false);
                    }
                });
            }

            @Override
            public void onPlayFailed(JSONObject result) {
                mOnAdPlayListener = null;
                request.getCallback().callback(new Response(Response.CODE_GENERIC_ERROR, result));
            }
        });


        try {
            GameVideoAdManager.VivoVideoAdInfo videoAdInfo = GameVideoAdManager.getInstance().getVideoAdInfo();
            // 已经创建应用内广告
            if (videoAdInfo != null && videoAdInfo.getVivoVideoAd() != null
                    && (TextUtils.equals(videoAdInfo.getPostId(), mAdParams.postId)
                    || videoAdInfo.isPlaying())) {
                if (videoAdInfo.isPlaying()) {
                    LogUtils.logInfo(TAG, "ad is playing...");
                    request.getCallback().callback(Response.SUCCESS);
                    return;
                }
                // 正在播放中
                if (isPlaying) {
                    LogUtils.logInfo(TAG, "ad is playing...");
                    request.getCallback().callback(Response.SUCCESS);
                    return;
                }

                // Status -1 recreates and reloads the ad, and the reply waits for the play
                // listener. Status 1 plays at once, and isPlaying is set first so that a repeated
                // show returns early. Status 0 means the load is still running and waits for the
                // listener.
                if (mAdLoadStatus == -1) {
                    // 重新创建广告
                    creatVideoAd(mAdParams);
                } else if (mAdLoadStatus == 1) {
                    // 立即播放
                    isPlaying = true;
                    LogUtils.logInfo(TAG, "show action showAd...");
                    mIsRewardCallback = false;
                    mIsComplete = false;
                    showAdSdkVideo(mActivity, videoAdInfo, request);
                    request.getCallback().callback(Response.SUCCESS);
                    AdManager.getInstance().rewardEventRecord(request.getAction(), 0);
                }
            } else {
                // 等待应用内广告创建
                if (mAdLoadStatus != 0) {
                    creatVideoAd(mAdParams);
                }
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, "showRewardedAd error", e);
            callbackError(request, 1003, "内部错误");
        }
    }

    /**
     * Shows the loaded SDK video, unless onClose was already sent. When the game is in the
     * foreground and ad-card reward times are available, the ad-card dialog is offered first, and
     * both of its buttons run the same show action.
     */
    private void showAdSdkVideo(Activity activity, GameVideoAdManager.VivoVideoAdInfo videoAdInfo, Request request) {
        if (activity == null || videoAdInfo == null) {
            return;
        }
        // Clearing the pending play listener keeps a later onAdLoad from starting a second show.
        mOnAdPlayListener = null; // 释放
        Runnable showRunnable = new Runnable() {
            @Override
            public void run() {
                if (mIsRewardCallback) {
                    return;
                }
                videoAdInfo.showAd(activity);
            }
        };

        //游戏在前台才显示权益弹窗
        if (GameRuntime.getInstance().isGameFrontRunning() && GameAdCardManager.getInstance().isAdCardRewardTimes()
                && showAdCardRewardUseDialog(activity, request, showRunnable, showRunnable)) {
            // Marked as playing while the dialog is up, so that repeated show requests are
            // answered early and do not open another dialog.
            isPlaying = true;
            return;
        }

        if (mIsRewardCallback) {
            return;
        }
        videoAdInfo.showAd(activity);
    }

    /**
     * Returns true when it has fully answered the request: either something is already playing or
     * on screen, or it started a local video, the ad-card dialog or the shortcut dialog. It
     * returns false to let the caller go on with the SDK ad.
     */
    private boolean showLocalVideo(Request request) {
        if (shouldControlVideoAd(getAdType())) {
            mShouldPlayLocalVideo = true;
        }
        String appId = LauncherManager.getCurrentLauncherName(mActivity);
        // A cancel from the shortcut dialog forces a local video. isPlaying is cleared, because
        // the dialog's simulated start set it, and otherwise the check below would return early.
        if (mIsUserClick) {
            mIsUserClick = false;
            reportLocalVideoShow(true);
            mShouldPlayLocalVideo = true;
            isPlaying = false;
        } else if (mShouldPlayLocalVideo && !mShowShortcutDialog) {
            reportLocalVideoShow(false);
        }

        Dialog dialog = null;
        if (mShortCutDialogRef != null && mShortCutDialogRef.get() != null) {
            dialog = mShortCutDialogRef.get().getDialog();
        }
        if (isPlaying || (dialog != null && dialog.isShowing())) {
            LogUtils.logInfo(TAG, "ad is playing...");
            request.getCallback().callback(Response.SUCCESS);
            return true;
        }
        // Nothing to do locally when no local play was requested, or when the launcher name is
        // empty, since the video player needs it.
        if (!mShouldPlayLocalVideo || TextUtils.isEmpty(appId)) {
            return false;
        }
        mShouldPlayLocalVideo = false;
        // Emits onLoad with the local-video marker, unless this load already emitted onLoad.
        callBackOnLoad(true);

        // The ad-card dialog takes priority. Confirm grants the reward without a video, and cancel
        // plays the local video. Otherwise the shortcut dialog appears once, and if it does not,
        // the local video plays.
        if (GameRuntime.getInstance().isGameFrontRunning() && GameAdCardManager.getInstance().isAdCardRewardTimes()
                && showAdCardRewardUseDialog(mActivity, request, new Runnable() {
            @Override
            public void run() {
                mVideoAdListener.onRewardVerify(-1);
            }
        }, new Runnable() {
            @Override
            public void run() {
                LocalVideoHelper.getInstance().playLocalVideo(mActivity, appId, mVideoAdListener);
            }
        })) {
            GameAdCardManager.getInstance().setAdSdkExempt(false);
            LogUtils.logInfo(TAG, "showLocalVideo  adCard Use...");
        } else if (mShowShortcutDialog && GameRuntime.getInstance().isGameFrontRunning()) {
            // 前台才显示弹窗
            mShowShortcutDialog = false;
            LogUtils.logInfo(TAG, "showShortCutDlg...");
            showShortCutDlg(mActivity, request);
        } else {
            LogUtils.logInfo(TAG, "playLocalVideo...");
            LocalVideoHelper.getInstance().playLocalVideo(mActivity, appId, mVideoAdListener);
        }
        request.getCallback().callback(Response.SUCCESS);
        AdManager.getInstance().rewardEventRecord(request.getAction(), 100);
        // Set after every branch, so later show calls are answered through the isPlaying check
        // until a close clears it.
        isPlaying = true;
        return true;
    }

    @Override
    protected boolean callbackError(Request request, int errCode, String errorMsg) {
        LogUtils.logInfo(TAG, "callbackError request action:" + request.getAction() + " errCode" + errCode + " errMsg:" + errorMsg);
        if (request != null) {
            AdManager.getInstance().rewardEventRecord(request.getAction(), errCode);
        }
        return super.callbackError(request, errCode, errorMsg);
    }

    /**
     * Builds the ad parameters from the feature's raw JSON, or returns null when the input is
     * empty, the unit id is unusable, or the app info or activity is missing.
     */
    private AdParams initAdParams(String rawParams) throws JSONException {
        AuditHelper.showAdType("rewardedAd 视频");
        if (TextUtils.isEmpty(rawParams)) {
            return null;
        }
        JSONObject jsonObject = new JSONObject(rawParams);
        String adUnitId = jsonObject.optString("posId");
        // When adUnitId is present it replaces posId even if it is empty. For example, with posId
        // "a" and adUnitId "", the id ends up empty and the method returns null.
        if (jsonObject.has("adUnitId")) {
            adUnitId = jsonObject.optString("adUnitId");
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

        AdParams adParams = new AdParams();
        adParams.postId = adUnitId;
        adParams.pkg = pkg;
        adParams.versionCode = versionCode;
        return adParams;
    }

    /**
     * Builds or reuses the SDK ad, publishes it in the shared manager, and starts a load. The
     * builder settings only matter when mVivoVideoAd is null, because an existing object is reused
     * as it is.
     */
    private void creatVideoAd(AdParams adParams) {
        if (adParams == null) {
            LogUtils.logWtf(TAG, "creatVideoAd params error");
            return;
        }
        LogUtils.logInfo(TAG, "creatVideoAd");
        VideoAdParams.Builder builder = new VideoAdParams.Builder(adParams.postId);
        builder.setRpkGamePkgName(AdManager.isAdTestEnv ? AdManager.AD_TEST_PACKAGE : adParams.pkg);
        builder.setRpkGameVerCode(adParams.versionCode);

        builder.setExtraParamsJSON(AdUtils.generateAdSourceString(GameRuntime.getInstance().getStartSource()));
        // The SDK scene value depends on whether the runtime renders offscreen.
        if (GameRuntime.getInstance().isOffscreenRenderMode()) {
            builder.setScene(5);
        } else {
            builder.setScene(4);
        }
        builder.setAdSource(AdManager.AD_SOURCE_TYPE);

        if (mVivoVideoAd == null) {
            mVivoVideoAd = new VivoVideoAd(mActivity, builder.build(), mVideoAdListener);
        }
        // A fresh shared entry replaces the previous one, holding only this post id and SDK
        // object. Other instances therefore stop matching it until their own create runs.
        GameVideoAdManager.VivoVideoAdInfo videoAdInfo = new GameVideoAdManager.VivoVideoAdInfo();
        videoAdInfo.setPostId(adParams.postId);
        videoAdInfo.setVivoVideoAd(mVivoVideoAd);
        // 保存数据到全局管理器
        GameVideoAdManager.getInstance().setVideoAdInfo(videoAdInfo);
        // The status is set to 0 before loadAd, so that any load or show arriving in the meantime
        // waits for the listener instead of starting another create.
        mAdLoadStatus = 0;
        try {
            mVivoVideoAd.loadAd();
            mAdLoadStartTime = System.currentTimeMillis();
            AdManager.getInstance().loadAd("rewardedAd");
            reportRewardAdRequest();
        } catch (Exception e) {
            LogUtils.logError(TAG, "creatVideoAd failed", e);
        }
    }

    private void destroy(Request request) {
    }

    /**
     * Keeps the trail at most 15 entries long. Adding a 16th entry drops the oldest one.
     */
    private void recordVideoAd(String event) {
        mVideoEventList.add(event);
        if (mVideoEventList.size() > 15) {
            mVideoEventList.remove(0);
        }
    }

    /**
     * Joins the trail with no separator. It is used only for the duplicate-close report in
     * sendCloseEvent.
     */
    private String obtainEventStr() {
        StringBuilder sb = new StringBuilder();
        for (String event : mVideoEventList) {
            sb.append(event);
        }
        return sb.toString();
    }

    /**
     * Decides whether a failed load should be replaced by a local video. When it returns true, it
     * has already emitted onLoad through callBackOnLoad and set mShouldPlayLocalVideo.
     */
    private boolean isNeedRevealVideo(VivoAdError vivoAdError) {
        // 使用模拟广告原因：开关控制，无网状态，平板或折叠屏。
        if (!mShouldPlayLocalVideo && !GameScreenUtils.isVivoPad() && !GameScreenUtils.isVivoFoldable()
                && !GameVideoAdManager.getInstance().isNeedShowLocalVideo(mAdParams.postId)
                && !shouldControlVideoAd(getAdType()) && !GameAdCardManager.getInstance().isAdCardRewardTimes()) {
            // In the ordinary case, only entering the game without a network switches to a local
            // video.
            if (LocalVideoHelper.getInstance().isNoNetEnter()) {
                LogUtils.logInfo(TAG, "isNeedRevealVideo by isNoNetPlayGame...");
                callBackOnLoad(true);
                mShouldPlayLocalVideo = true;
                return true;
            }
            return false;
        } else {
            // On a pad, on a foldable, or when the manager, ad control or ad card asks for it, a
            // local video is always used. The shortcut dialog is added only when the manager wants
            // one and no ad-card reward times are available.
            LogUtils.logInfo(TAG, "isNeedRevealVideo by pad or fold or needShow...");
            callBackOnLoad(true);
            mShouldPlayLocalVideo = true;
            // 非广告权益才弹出弹窗
            if (GameVideoAdManager.getInstance().isNeedShowShortcut() && !GameAdCardManager.getInstance().isAdCardRewardTimes()) {
                mShowShortcutDialog = true;
            }
            return true;
        }
    }

    /**
     * Handles leaving a video before the reward: onClose with isEnded false, the play-length
     * report, and status -1 so the next show reloads.
     */
    private void onVideoHalfwayClose() {
        isPlaying = false;
        mIsComplete = false;
        removeGameLifecycleListener();
        isHandleLifeCircle = false;
        mAdLoadStatus = -1; // 播放失败刷新广告
        sendCloseEvent(false);
        reportVideoClose();
        GameVideoAdManager.VivoVideoAdInfo videoAdInfo = GameVideoAdManager.getInstance().getVideoAdInfo();
        // The SDK ad is destroyed only when the shared entry belongs to this post id and either
        // has no owner id (0) or has this object's id. Setting mVivoVideoAd to null makes
        // creatVideoAd build a new object next time.
        if (videoAdInfo != null && TextUtils.equals(videoAdInfo.getPostId(), mAdParams.postId)
                && (videoAdInfo.getjObjectId() == 0 || videoAdInfo.getjObjectId() == getJavaObjectId())) {
            // 保存数据到全局管理器
            if (videoAdInfo.getVivoVideoAd() != null) {
                if (videoAdInfo.getVivoVideoAd() == mVivoVideoAd) {
                    mVivoVideoAd = null;
                }
                videoAdInfo.getVivoVideoAd().destroy();
            }
            videoAdInfo.setPlaying(false);
            videoAdInfo.setVideoCls(null);
            GameVideoAdManager.getInstance().setVideoAdInfo(videoAdInfo);
        }
    }

    /**
     * Registers at most one listener per play. Resuming the game while a video still counts as
     * playing needs handling: in offscreen render mode the video activity is brought back to the
     * front, and otherwise the play counts as abandoned.
     */
    private void addGameLifecycleListener() {
        if (mGameLCListener != null) {
            return;
        }
        mGameLCListener = new GameLifecycleListener() {
            @Override
            public void onResume() {
                LogUtils.logInfo(TAG, "mGameLCListener  onStart mRewardActivity : " + vivoAdType + " , isPlaying:" + isPlaying + " sCanStart:" + sCanStart);
                // A resume after the play has already ended only unregisters the listener.
                if (!isPlaying) {
                    removeGameLifecycleListener();
                    return;
                }
                if (!sCanStart) {
                    return;
                }
                sCanStart = false;
                if (GameRuntime.getInstance().isOffscreenRenderMode()) {
                    GameVideoAdManager.VivoVideoAdInfo videoAdInfo = GameVideoAdManager.getInstance().getVideoAdInfo();
                    if (videoAdInfo != null) {
                        try {
                            String videoCls = videoAdInfo.getVideoCls();
                            if (!TextUtils.isEmpty(videoCls)) {
                                // The video activity class name is stored in the shared entry. If
                                // that class cannot be found, the resume is ignored.
                                Intent intent = new Intent(mActivity, Class.forName(videoCls));
                                intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                                mActivity.startActivity(intent);
                            }
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // A resume outside offscreen mode counts as leaving the video, and it is
                    // handled like a halfway close.
                    RewardActivityAdapter.setRequestLimitNotPlaying();
                    onVideoHalfwayClose();
                }
            }
        };
        sCanStart = false;
        GameRuntime.getInstance().addLifecycleListener(mGameLCListener);
    }

    /**
     * Safe to call repeatedly, because it returns early once the listener is gone.
     */
    private void removeGameLifecycleListener() {
        LogUtils.logInfo(TAG, "removeGameLifecycleListener ");
        if (mGameLCListener == null) {
            return;
        }
        GameRuntime.getInstance().removeLifecycleListener(mGameLCListener);
        vivoAdType = -1;
        mGameLCListener = null;
    }

    /**
     * Emits onLoad at most once per load cycle; loadRewardedAd resets the guard. The local-video
     * marker is sent only for a local video and only when the app is on the whitelist, and
     * otherwise the standard success payload is sent.
     */
    private void callBackOnLoad(boolean isLocalVideo) {
        if (mHasLoadCallback) {
            return;
        }
        mHasLoadCallback = true;
        boolean hasPermission = GameConfig.isWhiteListed("localVideoWhiteList", "",
                GameRuntime.getInstance().getAppId());
        if (isLocalVideo && hasPermission) {
            runCallbackContext("onLoad", 1, "localAdVideo");
        } else {
            runCallbackContext("onLoad", 1, Response.SUCCESS);
        }
        //调用OnAdStatusListener接口
        if (mOnAdStatusListener != null) {
            mOnAdStatusListener.onLoadSuccess();
        }

        // The load listener sets itself to null when it fires, so a request that is waiting is
        // answered only once.
        if (mOnAdLoadListener != null) {
            mOnAdLoadListener.onLoadSuccess();
        }
    }

    /**
     * Marks the shared entry as not playing, but only when it belongs to this instance's post id.
     */
    private void updatePlayingState() {
        GameVideoAdManager.VivoVideoAdInfo videoAdInfo = GameVideoAdManager.getInstance().getVideoAdInfo();
        if (videoAdInfo != null && TextUtils.equals(videoAdInfo.getPostId(), mAdParams.postId)) {
            // 保存数据到全局管理器
            videoAdInfo.setPlaying(false);
            GameVideoAdManager.getInstance().setVideoAdInfo(videoAdInfo);
        }
    }

    /**
     * 发送onClose事件
     *
     * @param isComplete 是否为完整回调
     */
    private void sendCloseEvent(boolean isComplete) {
        LogUtils.logInfo(TAG, "sendCloseEvent isComplete:" + isComplete);
        recordVideoAd("sendCloseEvent" + isComplete);
        // A second close before a new start is reported together with the event trail, which helps
        // trace duplicate rewards. The close is still sent.
        if (mIsRewardCallback) {
            GameResLoadReportHelper.getInstance().reportFrameErrorDetail(41, obtainEventStr());
        }
        // Set before the reply, so that any close path or queued show that runs afterwards sees
        // that the play is already finished.
        mIsRewardCallback = true;
        JSONObject result = new JSONObject();
        try {
            result.put("isEnded", isComplete);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // With no onClose context, the reply goes through the stored onClose request on the JS
        // thread, and whether a request was available is reported.
        if (getCallbackContext("onClose") == null) {
            // 回调未初始化的特殊逻辑
            GameRuntime.getInstance().runOnJsThread(new JsExecuteTask() {

                @Override
                public void run() {
                    boolean isCallback;
                    if (mCloseRequest != null) {
                        mCloseRequest.getCallback().callback(new Response(result));
                        isCallback = true;
                    } else {
                        LogUtils.logWtf(TAG, "sendCloseEvent fail, callback is null.");
                        isCallback = false;
                    }
                    reportRewardCallbackError(isCallback);
                }
            });
        } else {
            // 回调正常走原逻辑
            runCallbackContext("onClose", 2, result);
        }
    }

    /**
     * Reports the fallback close together with this instance's post id and the shared entry's post
     * id. For example, if the ids are "a" and "b", isSame is "0".
     */
    private void reportRewardCallbackError(boolean isCallback) {
        HashMap<String, String> extraMap = new HashMap<String, String>();
        try {
            String oldPosId = mAdParams != null ? mAdParams.postId : "";
            String newPosId = "";
            if (GameVideoAdManager.getInstance().getVideoAdInfo() != null) {
                newPosId = GameVideoAdManager.getInstance().getVideoAdInfo().getPostId();
            }
            extraMap.put("oldPosId", oldPosId);
            extraMap.put("newPosId", newPosId);
            extraMap.put("isCallback", isCallback ? "1" : "0");
            extraMap.put("isSame", TextUtils.equals(oldPosId, newPosId) ? "1" : "0");
            LogUtils.logInfo(TAG, "reportRewardCallbackError extra:" + extraMap.toString());
        } catch (Exception e) {
            LogUtils.logError(TAG, "reportRewardCallbackError", e);
        }
        GameResLoadReportHelper.getInstance().reportFrameErrorDetail(42, null, extraMap);
    }

    /**
     * Reports the play length once per play. For example, a start at 10,000 ms and a close at
     * 40,000 ms gives an interval of 30000. If no start time has been set (0), nothing is
     * reported.
     */
    private void reportVideoClose() {
        if (mVideoPlayTime > 0 && mVideoPlayTime < System.currentTimeMillis() && !mIsVideoCloseReported) {
            mIsVideoCloseReported = true;
            long interval = System.currentTimeMillis() - mVideoPlayTime;
            Source source = GameRuntime.getInstance().getStartSource();
            Map<String, String> params = new HashMap<>();
            if (source != null) {
                params.put("source_pkg", source.getPackageName());
                params.put("source_type", source.getType());
            }
            params.put("package", GameRuntime.getInstance().getAppId());
            params.put("interval", String.valueOf(interval));
            params.put("adType", "3");
            GameReportHelper.reportSingle(mActivity, "00135|068", params, false);
            LogUtils.logInfo(TAG, "reportVideoClose: " + interval);
        }
    }

    private void setOnAdPlayListener(OnAdPlayListener onAdPlayListener) {
        this.mOnAdPlayListener = onAdPlayListener;
    }

    private void destroyAd() {
        if (isDestroyed() == true) {
            LogUtils.logInfo(TAG, "ad destroyed.");
            return;
        }
        mIsDestroyed = true;
    }

    private boolean isDestroyed() {
        return mIsDestroyed;
    }

    /**
     * Offers the ad-card dialog and returns whether it was shown. The flags are reset first, so
     * that each dialog allows exactly one handled click.
     */
    public boolean showAdCardRewardUseDialog(Activity activity, Request request, Runnable confirmRun, Runnable cancelRun) {
        mIsVerifyByAdFree = false;
        mAdCardUseHandle = false;
        GameVideoAdManager.getInstance().setAdCardUse(false);
        boolean showAdCardDialog = GameAdCardManager.getInstance().showAdCardRewardUseDialog(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming marks the card as in use. When the hybrid-prevent setting is on, no
                // video plays and the reward is granted at once through the ad-free path.
                GameVideoAdManager.getInstance().setAdCardUse(true);
                if (GameAdCardManager.getInstance().isNeedHybridPrevent()) {
                    GameAdCardManager.getInstance().setAdSdkExempt(false);
                    mVideoAdListener.onRewardVerify(-1);// 不播放视频，直接按免广告处理
                    mAdCardUseHandle = true;
                    return;
                }
                if (confirmRun != null && !mAdCardUseHandle) {
                    confirmRun.run();
                }
                mAdCardUseHandle = true;
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameVideoAdManager.getInstance().setAdCardUse(false);
                if (cancelRun != null && !mAdCardUseHandle) {
                    cancelRun.run();
                }
                mAdCardUseHandle = true;
            }
        }, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        if (showAdCardDialog) {
            // The ad-card dialog replaces the shortcut dialog for this show.
            mShowShortcutDialog = false;//优先展示广告权益弹窗
        }
        return showAdCardDialog;
    }

    /**
     * 展示快捷方式引导弹窗
     */
    private void showShortCutDlg(Activity activity, Request request) {
        // Shows the shortcut guide dialog and makes it behave like an ad play. onVideoStart runs
        // after show, which resets the flags and registers the lifecycle listener. Each button
        // then replays the matching sequence of listener events.
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        RewardedShortcutDialog mDialog = new RewardedShortcutDialog(activity);
        mDialog.setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining sets mHasCloseEvent before the dialog is dismissed, so the dismiss
                // listener does not send a close. mIsUserClick then makes the re-entered show play
                // a local video.
                mHasCloseEvent = true;
                if (dismissShortCutDlg(mDialog)) {
                    return;
                }
                mIsUserClick = true;
                showRewardedAd(request);
                shortCutClickReport(true);
            }
        });
        mDialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHasCloseEvent = true;
                // Accepting counts as a full reward. onVideoCompletion emits onFinish,
                // onRewardVerify sends onClose with isEnded true, and onVideoCloseAfterComplete
                // skips a second close. The shortcut is installed only when a cached icon URI
                // exists.
                mVideoAdListener.onVideoCompletion();
                mVideoAdListener.onRewardVerify();
                mVideoAdListener.onVideoCloseAfterComplete();
                if (dismissShortCutDlg(mDialog)) {
                    return;
                }
                try {
                    Source source = new Source();
                    source.putExtra("scene", "dialog");
                    source.putExtra("original", System.getProperty("runtime.source"));
                    String appIcon = GameRuntime.getInstance().getAppInfo().getIcon();
                    String appName = GameRuntime.getInstance().getAppInfo().getPackage();
                    String appTitle = GameRuntime.getInstance().getAppInfo().getName();
                    Uri appIconUri = CacheStorage.getInstance(mActivity).getCache(GameRuntime.getInstance().getAppId())
                            .getIconUri();
                    if (appIconUri == null) {
                        return;
                    }
                    ShortcutManager.install(mActivity, appName, appTitle, appIconUri, source);
                } catch (Exception e) {
                    LogUtils.logError(TAG, " short cut error ", e);
                }
                shortCutClickReport(false);
            }
        });
        mDialog.setOnBackPressedListener(new OnBackPressedListener() {
            @Override
            public void onBackPressed() {
                mHasCloseEvent = true;
                // The back key counts as leaving early. onVideoClose sends onClose with isEnded
                // false, and onVideoCompletion emits onFinish.
                mVideoAdListener.onVideoClose(0);
                mVideoAdListener.onVideoCompletion();
                if (dismissShortCutDlg(mDialog)) {
                    return;
                }
                Map<String, String> params = new HashMap<>();
                params.put("package", GameRuntime.getInstance().getAppId());
                GameReportHelper.reportSingle(mActivity, "00156|068", params, false);
            }
        });
        mDialog.setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Any other dismissal, such as a tap outside the dialog, closes the play the same
                // way the back key does. This happens only when no button has already handled the
                // close.
                if (!mHasCloseEvent) {
                    // 处理其它取消的情况，例如点击空白区域取消等。
                    mVideoAdListener.onVideoClose(0);
                    mVideoAdListener.onVideoCompletion();
                }
                dismissShortCutDlg(mDialog);
            }
        });
        mShortCutDialogRef = new WeakReference<>(mDialog);
        Map<String, String> params = new HashMap<>();
        params.put("package", GameRuntime.getInstance().getAppId());
        GameReportHelper.reportSingle(mActivity, "00154|068", params, false);
        mDialog.show();
        // Cleared after show, so that the only way to set it again is through this dialog's
        // handlers.
        mHasCloseEvent = false;
        mVideoAdListener.onVideoStart();
        GameVideoAdManager.getInstance().updateShortcutShowTime();
    }

    /**
     * Reports which dialog button was pressed. Cancel uses position "0" and the close label, and
     * confirm uses position "1" and the open label.
     */
    private void shortCutClickReport(boolean isCancel) {
        HashMap<String, String> params = new HashMap<>();
        params.put("package", GameRuntime.getInstance().getAppId());
        params.put("btn_name", mActivity.getString(isCancel ? R.string.game_reward_short_cut_close : R.string.game_reward_short_cut_open));
        params.put("btn_position", isCancel ? "0" : "1");
        GameReportHelper.reportSingle(mActivity, "00155|068", params, false);
    }

    /**
     * 本地激励视频展示上报
     *
     * @param isUserClickShow 判断是否是用户点击屏幕触发的激励视频展示上报
     */
    private void reportLocalVideoShow(boolean isUserClickShow) {
        Map<String, String> params = new HashMap<>();
        params.put("package", GameRuntime.getInstance().getAppId());
        if (GameRuntime.getInstance().getStartSource() != null) {
            params.put("source_pkg", GameRuntime.getInstance().getStartSource().getPackageName());
            params.put("source_type", GameRuntime.getInstance().getStartSource().getType());
        }
        params.put("is_user_click", isUserClickShow ? "0" : "1");
        GameReportHelper.reportSingle(mActivity, "00322|068", params, false);
    }

    /**
     * Returns true when the activity is gone or finishing, and the callers then stop without
     * running their follow-up steps. Otherwise it dismisses the dialog if it is still showing,
     * drops the weak reference, and returns false.
     */
    private boolean dismissShortCutDlg(RewardedShortcutDialog mDialog) {
        if (mActivity == null || mActivity.isDestroyed() || mActivity.isFinishing()) {
            return true;
        }
        if (mDialog != null && mDialog.getDialog() != null && mDialog.getDialog().isShowing()) {
            mDialog.dismiss();
        }
        if (mShortCutDialogRef != null) {
            mShortCutDialogRef.clear();
            mShortCutDialogRef = null;
        }
        return false;
    }

    @Override
    public void dispose() {
        super.dispose();
        removeGameLifecycleListener();
        mVivoVideoAd = null;
    }

    /**
     * 请求广告上报
     */
    private void reportRewardAdRequest() {
        Map<String, String> params = new HashMap<>();
        params.put("package", GameRuntime.getInstance().getAppId());
        if (GameRuntime.getInstance().getStartSource() != null) {
            params.put("source_pkg", GameRuntime.getInstance().getStartSource().getPackageName());
            params.put("source_type", GameRuntime.getInstance().getStartSource().getType());
        }
        GameReportHelper.reportSingle(mActivity, "00329|068", params, false);
    }

    /**
     * 请求广告返回结果上报
     *
     * @param success  是否返回广告结果，true为是，false为否
     * @param errCode  广告请求错误码对于错误结果
     * @param errorMsg 广告请求错误信息
     */
    private void reportRewardAdResult(boolean success, int errCode, String errorMsg) {
        Map<String, String> params = new HashMap<>();
        params.put("package", GameRuntime.getInstance().getAppId());
        if (GameRuntime.getInstance().getStartSource() != null) {
            params.put("source_pkg", GameRuntime.getInstance().getStartSource().getPackageName());
            params.put("source_type", GameRuntime.getInstance().getStartSource().getType());
        }
        params.put("request_result", success ? "0" : "1");
        params.put("err_code", String.valueOf(errCode));
        params.put("err_msg", errorMsg);
        GameReportHelper.reportSingle(mActivity, "00330|068", params, false);
    }

    /**
     * One-shot bridge between a show request and the later moment the ad becomes ready or fails.
     * The implementation clears mOnAdPlayListener when it fires.
     */
    public interface OnAdPlayListener {
        void onPlaySuccess();

        void onPlayFailed(JSONObject result);
    }

    /**
     * One-shot bridge between a load request and the later load result. It is fired from
     * callBackOnLoad or onAdFailed.
     */
    public interface OnAdLoadListener {
        void onLoadSuccess();

        void onLoadFail(JSONObject result);
    }

    @Override
    public void setJavaObjectId(int javaObjectId) {
        super.setJavaObjectId(javaObjectId);

        GameVideoAdManager.VivoVideoAdInfo videoAdInfo = GameVideoAdManager.getInstance().getVideoAdInfo();
        if (videoAdInfo != null) {
            videoAdInfo.setjObjectId(javaObjectId);
            // 保存数据到全局管理器
            GameVideoAdManager.getInstance().setVideoAdInfo(videoAdInfo);
        }
    }
}
