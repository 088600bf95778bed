/*
 * Exposes a rewarded video ad to game scripts as a feature. invokeInner sends load and show to the
 * UI thread and registers script event subscriptions. Each ad lives in a shared GameVideoAdManager
 * record keyed by post id, and an instance touches that record only while the post ids match. The
 * single mVideoAdListener receives every ad callback, updates mAdLoadStatus, isPlaying and the
 * record's playing flag, and answers the pending per-request listeners and script events. A show
 * that arrives before loading has finished creates an ad and waits for onAdLoad to answer it; some
 * load failures fall back to a local video.
 */
package com.vivo.hybrid.game.feature.browserad;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.vivo.browser.ad.video.ActivityBridge;
import com.vivo.browser.ad.video.VideoAdListener;
import com.vivo.browser.ad.video.VideoAdResponse;
import com.vivo.browser.mobilead.error.AdError;
import com.vivo.browser.mobilead.video.RewardVideoAd;
import com.vivo.browser.mobilead.video.VideoAdParams;
import com.vivo.log.util.LogUtils;
import com.vivo.hybrid.game.debug.audit.AuditHelper;
import com.vivo.hybrid.game.feature.GameLifecycleListener;
import com.vivo.hybrid.game.feature.ad.AdManager;
import com.vivo.hybrid.game.feature.ad.GameRewardedAdShortCutDialog;
import com.vivo.hybrid.game.feature.ad.base.BaseGameAdFeature;
import com.vivo.hybrid.game.feature.ad.base.GameAdError;
import com.vivo.hybrid.game.feature.ad.localvideo.LocalVideoHelper;
import com.vivo.hybrid.game.feature.ad.utils.AdUtils;
import com.vivo.hybrid.game.feature.browserad.osvideoad.VideoHelper;
import com.vivo.hybrid.game.feature.browserad.utils.GameVideoAdManager;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.LauncherManager;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;
import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.runtime.brivirel.tm.ExecutorThread;
import com.vivo.hybrid.game.utils.GameScreenUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description: 接入浏览器激励广告
 */
public class GameRewardedAdFeature extends BaseGameAdFeature {

    private static final String TAG = "GameBrowserRewardedAdFeature";

    /**
     * Returned by getName; scripts reach this feature under this name.
     */
    protected static final String FEATURE_NAME = "game.browserrewardedVideoAd";

    /**
     * Event names that scripts subscribe to; each is paired with a numeric code below when fired
     * through runCallbackContext.
     */
    public static final String EVENT_START = "onStart";
    public static final String EVENT_FINISH = "onFinish";

    public static final int CODE_ON_START = 4;
    public static final int CODE_ON_FINISH = 5;

    /**
     * Set when a show starts the ad, when the local video starts and in onVideoStart; cleared on
     * completion, close and error. While true, show answers without starting anything and load
     * failures are not reported.
     */
    private boolean isPlaying = false;
    /**
     * Start time in epoch milliseconds, set in onVideoStart and read by reportVideoClose; 0 means
     * no video has started yet.
     */
    protected long mVideoPlayTime = 0;
    private boolean mIsVideoCloseReported = false;

    /**
     * True from onAdLoad or onVideoStart until close; only while true are back, resume and pause
     * forwarded to the ad's ActivityBridge.
     */
    private boolean isHandleLifeCircle = false;
    private boolean shouldCompensate = false;
    private AdParams mAdParams;

    private WeakReference<GameRewardedAdShortCutDialog> mShortCutDialogRef;

    private WeakReference<Dialog> mDialogRef;
    /**
     * One-shot request to play the local video instead of the ad; showLocalVideo and the fallback
     * runnable in onAdFailed reset it after use.
     */
    private boolean mShouldPlayLocalVideo = false;
    /**
     * Pending answer for one load request; it clears itself on first use so a request is answered
     * once.
     */
    private OnAdLoadListener mOnAdLoadListener;
    /**
     * Kept so the lifecycle listener is added only once per instance.
     */
    private GameLifecycleListener mGameLifecycleListener;
    /**
     * Makes destroyAd run its teardown only once.
     */
    private boolean mIsDestroyed;

    /**
     * 激励视频广告播放监听器
     */
    public interface OnAdPlayListener {
        /**
         * Called when the show request can be answered; may also start the ad if nothing is
         * playing yet.
         */
        void onPlaySuccess();
        void onPlayFailed(JSONObject object);
    }

    /**
     * 激励视频广告加载监听器
     */
    public interface OnAdLoadListener {
        /**
         * Called once per load request; each implementation in this class clears its own field
         * before answering.
         */
        void onLoadSuccess();

        void onLoadFail(JSONObject object);
    }

    /**
     * Setup runs only outside game-card mode and in browser mode. If parameters cannot be built,
     * mAdParams stays null, and later load and show calls answer with error code 1001.
     */
    public GameRewardedAdFeature(String adUnitParams) {
        super(adUnitParams);
        LogUtils.debug(TAG, "browser:" + this.getClass().getName());
        mIsDestroyed = false;
        if (GameRuntime.getInstance().isGameCard()) {
            return;
        }
        if (!GameRuntime.getInstance().isIsBrowser()) {
            return;
        }
        try {
            mAdParams = initAdParams(adUnitParams);
        } catch (Exception e) {
            LogUtils.error(TAG, "initAdParams error", e);
            return;
        }
        if (mAdParams == null) {
            LogUtils.warn(TAG, "initAdParams mAdParams null");
            return;
        }
        try {
            // Starts loading at construction, so a later load request may find mAdLoadStatus
            // already at 1 and answer at once.
            creatVideoAd(mAdParams, true, false);
        } catch (Exception e) {
            LogUtils.error(TAG, "creatVideoAd error", e);
        }
    }

    @Override
    protected Response invokeInner(final Request request) throws Exception {
        // The two mode checks answer the callback with an error, but a missing activity only
        // returns ERROR without calling the callback.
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
        // load and show are posted to the UI thread, so SUCCESS returned here only means the
        // action was accepted; the real result reaches the script through the request callback.
        switch (action) {
            case "load":
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadRewardedAd(request);
                    }
                });
                break;
            case "show":
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showRewardedAd(request);
                    }
                });
                break;
            case "destroy":
                destroy(request);
                break;
            case "onLoad":
            case "onClose":
            case "onError":
            case EVENT_START:
            case EVENT_FINISH:
                // Registers script callbacks for these events; runCallbackContext fires them with
                // codes onLoad 1, onClose 2, onError 3, onStart 4 and onFinish 5.
                handleEventRequest(request);
                break;
            default:
                // Unknown actions are rejected without a callback.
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
     * 加载激励广告
     */
    private void loadRewardedAd(final Request request) {
        // Without parameters no ad can be created.
        if (mAdParams == null) {
            callbackError(request, 1001, "参数错误");
            return;
        }
        // Clears the base class's mOnAdStatusListener as well, so neither listener answers again
        // on a later load result.
        mOnAdLoadListener = new OnAdLoadListener() {
            @Override
            public void onLoadSuccess() {
                mOnAdStatusListener = null;
                mOnAdLoadListener = null;
                request.getCallback().callback(Response.SUCCESS);
            }

            @Override
            public void onLoadFail(JSONObject object) {
                mOnAdStatusListener = null;
                mOnAdLoadListener = null;
                request.getCallback().callback(new Response(Response.CODE_GENERIC_ERROR, object));
            }
        };
        try {

            GameVideoAdManager.VivoVideoAdInfo videoAdInfo = GameVideoAdManager.getInstance().getVideoAdInfo();
            // The shared record is rebuilt when it is missing, has no ad, or belongs to another
            // post id that is not playing. Example: record for "A" idle, this instance uses "B",
            // so a new ad for "B" replaces it and mOnAdLoadListener answers when it loads. If "A"
            // is playing, control falls through to the 200 error.
            if (videoAdInfo == null || videoAdInfo.getVivoVideoAd() == null || (!TextUtils.equals(videoAdInfo.getPostId(), mAdParams.postId) && !videoAdInfo.isPlaying())) {
                mAdLoadStatus = 0;
                creatVideoAd(mAdParams, true, false);
                return;
            }

            if (videoAdInfo.isPlaying()) {
                callbackError(request, 200, "ad is playing, please do not play again");
                return;
            }

            // Already loaded: answer at once and fire onLoad again so scripts listening for events
            // also hear it.
            if (mAdLoadStatus == 1) {
                request.getCallback().callback(Response.SUCCESS);
                runCallbackContext("onLoad", 1, null);
                return;
            }

            // A status of 0 means a load is in flight; the request is answered later by
            // mOnAdLoadListener when that load ends.
            if (mAdLoadStatus == 0) {
                return;
            }

            // Remaining case is -1, after a failure, completion or close; the same ad object is
            // loaded again.
            mAdLoadStatus = 0;
            RewardVideoAd vivoVideoAd = videoAdInfo.getVivoVideoAd();
            if (vivoVideoAd != null) {
                vivoVideoAd.loadAd();
            } else {
                LogUtils.warn(TAG, "vivoVideoAd null");
                callbackError(request, 1003, "内部错误");
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "loadRewardedAd error", e);
            callbackError(request, 1003, "内部错误");
        }
    }

    /**
     * 展示激励广告
     */
    private void showRewardedAd(final Request request) {
        // The local video path answers the request itself when it returns true.
        if (showLocalVideo(request)) return;
        if (mAdParams == null) {
            callbackError(request, 1001, "参数错误");
            return;
        }
        // 设置展示的结果状态监听器
        OnAdPlayListener onAdPlayListener = new OnAdPlayListener() {
            @Override
            public void onPlaySuccess() {
                // Answers the show request and reports it, then starts the ad only if nothing is
                // playing. From onAdLoad, isPlaying is still false, so a deferred show starts the
                // ad here; from onVideoStart or the local video fallback, it is already true and
                // only the answer is sent.
                try {
                    mOnAdPlayListener = null;
                    request.getCallback().callback(Response.SUCCESS);
                    Map<String, String> reportParams = new HashMap<String, String>();
                    reportParams.put("dt", AdUtils.getTodayDate());
                    reportParams.put("package", GameRuntime.getInstance().getAppInfo().getPackage());
                    GameReportHelper.reportSingle(mActivity, "00037|068", reportParams, false);
                    // Already shown or playing: only the request is answered here.
                    if (isPlaying) {
                        return;
                    }
                    GameVideoAdManager.VivoVideoAdInfo videoAdInfo = GameVideoAdManager.getInstance().getVideoAdInfo();
                    // Offscreen rendering plays through VideoHelper; otherwise the loaded response
                    // shows its own screen.
                    if (GameRuntime.getInstance().isOffscreenRenderMode()) {
                        VideoHelper.getInstance().playVideo(mActivity);
                    }else {
                        videoAdInfo.getVideoAdResponse().showAd(mActivity);
                    }
                } catch (Exception e) {
                    LogUtils.error(TAG,"onPlaySuccess", e);
                }
            }

            @Override
            public void onPlayFailed(JSONObject object) {
                // Clears itself first so a later error callback does not answer this request
                // again.
                mOnAdPlayListener = null;
                request.getCallback().callback(new Response(Response.CODE_GENERIC_ERROR, object));
            }
        };
        // Registered before the checks so a show that triggers a fresh load can still be answered
        // from onAdLoad.
        setOnAdPlayListener(onAdPlayListener);
        try {
            GameVideoAdManager.VivoVideoAdInfo videoAdInfo = GameVideoAdManager.getInstance().getVideoAdInfo();
            // Same rebuild rule as loading; with a new ad the answer is deferred until onAdLoad
            // calls onPlaySuccess, which then shows it.
            if (videoAdInfo == null || videoAdInfo.getVivoVideoAd() == null || (!TextUtils.equals(videoAdInfo.getPostId(), mAdParams.postId) && !videoAdInfo.isPlaying())) {
                mAdLoadStatus = 0;
                creatVideoAd(mAdParams, false, true);
                return;
            }
            if (videoAdInfo.isPlaying()) {
                callbackError(request, 200, "ad is playing, please do not play again");
                return;
            }

            // An ad that is idle for this post id must have finished loading and hold a response
            // before it can be shown.
            if (mAdLoadStatus != 1 || videoAdInfo.getVideoAdResponse() == null) {
                callbackError(request, 30002, "ad load failed, please load again");
                return;
            }

            // Guards against a second show on this instance before onVideoStart marks the shared
            // record.
            if (isPlaying) {
                callbackError(request, 200, "ad is playing, please do not play again");
                return;
            }
            if (GameRuntime.getInstance().isOffscreenRenderMode()) {
                VideoHelper.getInstance().playVideo(mActivity);
            } else {
                videoAdInfo.getVideoAdResponse().showAd(mActivity);
            }
            // Set right after starting so a repeated show gets error 200. The listener stays
            // registered, so this request is answered when onVideoStart calls onPlaySuccess.
            isPlaying = true;
        } catch (Exception e) {
            LogUtils.error(TAG,"showRewardedAd error", e);
            callbackError(request, 1003, "内部错误");
        }
    }

    /**
     * Returns true when the request has been answered here, so showRewardedAd must stop.
     */
    private boolean showLocalVideo(Request request) {
        // When shouldControlVideoAd is true for this ad type, every show plays the local video.
        if (shouldControlVideoAd(getAdType())) {
            mShouldPlayLocalVideo = true;
        }
        Dialog dialog = mShortCutDialogRef == null ? null : mShortCutDialogRef.get();
        // While a video plays or the shortcut dialog is visible, the show is answered with success
        // and nothing new starts.
        if (isPlaying || (dialog != null && dialog.isShowing())) {
            LogUtils.debug(TAG, "ad is playing...");
            request.getCallback().callback(Response.SUCCESS);
            return true;
        }

        // The flag is consumed, so only this show plays the local video. onLoad is fired first,
        // and the local video reports through mVideoAdListener, so its start, close and error
        // events follow the same path as the ad.
        if (mShouldPlayLocalVideo) {
            mShouldPlayLocalVideo = false;
            callBackOnLoad();
            LogUtils.debug(TAG, "playLocalVideo...");
            LocalVideoHelper.getInstance().playLocalVideoBrowser(GameRuntime.getInstance().getActivity(), LauncherManager.getCurrentLauncherName(mActivity), mVideoAdListener);
            request.getCallback().callback(Response.SUCCESS);
            AdManager.getInstance().rewardEventRecord(request.getAction(), 100);
            isPlaying = true;
            return true;
        }
        return false;
    }

    /**
     * 初始化广告参数
     */
    private AdParams initAdParams(String adUnitParams) throws JSONException {
        AuditHelper.showAdType("rewardedAd 视频");
        if (TextUtils.isEmpty(adUnitParams)) {
            return null;
        }
        JSONObject jsonObject = new JSONObject(adUnitParams);
        String postId = jsonObject.optString("posId");
        // "adUnitId" wins whenever present, even when empty: {"posId":"x","adUnitId":""} gives ""
        // and so null.
        if (jsonObject.has("adUnitId")) {
            postId = jsonObject.optString("adUnitId");
        }
        if (TextUtils.isEmpty(postId) || TextUtils.equals("-1", postId)) {
            LogUtils.warn(TAG, "adUnitId is empty");
            return null;
        }
        String appId = GameRuntime.getInstance().getAppId();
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
        adParams.pkg = appId;
        adParams.versionCode = versionCode;
        return adParams;
    }

    /**
     * 创建广告
     */
    private void creatVideoAd(AdParams adParams, boolean isLoadAd, boolean cacheLoadState) throws JSONException {
        if (adParams == null) {
            LogUtils.warn(TAG, "creatVideoAd params error");
            return;
        }
        VideoAdParams.VideoAdParamsBuilder builder = new VideoAdParams.VideoAdParamsBuilder(adParams.postId);
        builder.setRpkGamePkgName(adParams.pkg);
        builder.setRpkGameVerCode(adParams.versionCode);
        builder.setExtraParamsJSON(AdUtils.generateAdSourceString(GameRuntime.getInstance().getStartSource()));
        // Offscreen mode releases the previous VideoHelper video before creating a new one, and
        // registers the listener on the helper instead of on the ad.
        if (GameRuntime.getInstance().isOffscreenRenderMode()) {
            VideoHelper.getInstance().release();
            GameVideoAdManager.VivoVideoAdInfo vivoVideoAdInfo = new GameVideoAdManager.VivoVideoAdInfo();
            vivoVideoAdInfo.setPostId(adParams.postId);
            RewardVideoAd videoAd = VideoHelper.getInstance().createRewadedAd(mActivity, builder);
            vivoVideoAdInfo.setVivoVideoAd(videoAd);
            GameVideoAdManager.getInstance().setVideoAdInfo(vivoVideoAdInfo);
            VideoHelper.getInstance().addListener(mVideoAdListener);

            // The helper may return no ad; the record then holds null and the next load or show
            // rebuilds it.
            if (videoAd != null) {
                videoAd.loadAd();
            }
        }else {
            GameVideoAdManager.VivoVideoAdInfo vivoVideoAdInfo = new GameVideoAdManager.VivoVideoAdInfo();
            vivoVideoAdInfo.setPostId(adParams.postId);
            RewardVideoAd videoAd = new RewardVideoAd(mActivity, builder.build(), mVideoAdListener);
            vivoVideoAdInfo.setVivoVideoAd(videoAd);
            GameVideoAdManager.getInstance().setVideoAdInfo(vivoVideoAdInfo);
            videoAd.loadAd();
            // Added only in this branch, so back, resume and pause are forwarded only to ads
            // created here.
            addGameLifecycleListener();
        }
    }

    /**
     * Shared by the ad and the local video player, so all state changes for both come through
     * these methods.
     */
    VideoAdListener mVideoAdListener = new VideoAdListener() {
        @Override
        public void onAdLoad(VideoAdResponse videoAdResponse) {
            LogUtils.debug(TAG, "loadRewardedAd: onAdLoad");
            GameVideoAdManager.VivoVideoAdInfo videoAdInfo = GameVideoAdManager.getInstance().getVideoAdInfo();
            // Loads for a record that another post id has since replaced are ignored.
            if (videoAdInfo == null || !TextUtils.equals(videoAdInfo.getPostId(), mAdParams.postId)) {
                return;
            }
            videoAdInfo.setVideoAdResponse(videoAdResponse);
            GameVideoAdManager.getInstance().setVideoAdInfo(videoAdInfo);

            // Status 1 allows show. isHandleLifeCircle turns on forwarding to the ad's
            // ActivityBridge, and a show waiting on this load is answered and started through
            // onPlaySuccess.
            mAdLoadStatus = 1;
            shouldCompensate = false;
            isHandleLifeCircle = true;
            callBackOnLoad();
            if (mOnAdPlayListener != null) {
                LogUtils.debug(TAG, "onAdLoad onPlaySuccess...");
                mOnAdPlayListener.onPlaySuccess();
            }
            // Called with true after a success; onAdFailed calls it with false and uses its result
            // to decide whether to send a close event.
            com.vivo.hybrid.game.feature.ad.utils.GameVideoAdManager.getInstance().isCanReturnClose(true);
        }

        @Override
        public void onAdFailed(final AdError vivoAdError) {
            LogUtils.debug(TAG, "loadRewardedAd onAdFailed: " + vivoAdError.toString());
            // Marked failed at once; the fallback check then runs on ExecutorThread and may change
            // it back.
            mAdLoadStatus = -1;
            ExecutorThread.execute(new Runnable() {
                @Override
                public void run() {
                    // Fallback: the status is reset to 1 so a later show proceeds, and a show
                    // already waiting for this post id is switched to the local video on the main
                    // thread.
                    if (GameRewardedAdFeature.this.isNeedRevealVideo(vivoAdError)) {
                        mAdLoadStatus = 1;
                        GameVideoAdManager.VivoVideoAdInfo videoAdInfo = GameVideoAdManager.getInstance().getVideoAdInfo();
                        if (videoAdInfo != null && TextUtils.equals(videoAdInfo.getPostId(), mAdParams.postId) && mOnAdPlayListener != null) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // Checked again on the main thread because the pending show
                                    // may have been answered between posting and running.
                                    if (mOnAdPlayListener == null) {
                                        return;
                                    }
                                    mShouldPlayLocalVideo = false;
                                    // Set before onPlaySuccess so that call only answers and
                                    // reports, and does not try to show the failed ad.
                                    isPlaying = true;
                                    mOnAdPlayListener.onPlaySuccess();
                                    LocalVideoHelper.getInstance().playLocalVideoBrowser(GameRuntime.getInstance().getActivity(), LauncherManager.getCurrentLauncherName(mActivity), mVideoAdListener);
                                }
                            });
                        }
                        com.vivo.hybrid.game.feature.ad.utils.GameVideoAdManager.getInstance().isCanReturnClose(true);
                        return;
                    }
                    // No fallback: the error is mapped through AdUtils.getAdError and recorded as
                    // a rewarded ad load failure.
                    JSONObject object = new JSONObject();
                    try {
                        GameAdError error = new GameAdError(vivoAdError.getErrorCode(), vivoAdError.getErrorMsg());
                        error = AdUtils.getAdError(mActivity,error);
                        object.put("errMsg", error.getErrorMsg());
                        object.put("errCode", error.getErrorCode());
                        AdManager.getInstance().loadAdFailed("rewardedAd", error.getErrorCode());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // A failure while a video plays is not passed to scripts or listeners.
                    if (isPlaying) {
                        return;
                    }
                    // Fires onError and answers a pending load; a pending show listener is not
                    // called on this path.
                    runCallbackContext("onError", 3, object);
                    if (mOnAdStatusListener != null) {
                        mOnAdStatusListener.onLoadFail(object);
                    }
                    if (mOnAdLoadListener != null) {
                        mOnAdLoadListener.onLoadFail(object);
                    }
                    boolean isOpenNo = com.vivo.hybrid.game.feature.ad.utils.GameVideoAdManager.getInstance().isCanReturnClose(false);
                    // A close event follows only when isCanReturnClose(false) allows it and
                    // nothing has started playing.
                    if (!isOpenNo || isPlaying) {
                        return;
                    }
                    LogUtils.debug(TAG, "load fail and can return close event....");
                    sendCloseEvent(false);
                }
            });
        }

        @Override
        public void onVideoStart() {
            isPlaying = true;
            isHandleLifeCircle = true;
            if (mOnAdPlayListener != null) {
                mOnAdPlayListener.onPlaySuccess();
            }
            runCallbackContext(EVENT_START, CODE_ON_START, null);
            mIsVideoCloseReported = false;
            mVideoPlayTime = System.currentTimeMillis();
            GameVideoAdManager.VivoVideoAdInfo videoAdInfo = GameVideoAdManager.getInstance().getVideoAdInfo();
            // Only the record for this post id gets the shared playing flag, which stops load and
            // show on any instance.
            if (videoAdInfo == null || !TextUtils.equals(videoAdInfo.getPostId(), mAdParams.postId)) {
                return;
            }
            videoAdInfo.setPlaying(true);
            GameVideoAdManager.getInstance().setVideoAdInfo(videoAdInfo);
        }

        @Override
        public void onVideoCompletion() {
            //播放完成事件
            runCallbackContext(EVENT_FINISH, CODE_ON_FINISH, null);
            mAdLoadStatus = -1;
            isPlaying = false;
            GameVideoAdManager.VivoVideoAdInfo videoAdInfo = GameVideoAdManager.getInstance().getVideoAdInfo();
            if (videoAdInfo == null || !TextUtils.equals(videoAdInfo.getPostId(), mAdParams.postId)) {
                return;
            }
            videoAdInfo.setPlaying(false);
            GameVideoAdManager.getInstance().setVideoAdInfo(videoAdInfo);
        }

        @Override
        public void onVideoClose(int playTime) {
            isPlaying = false;
            isHandleLifeCircle = false;
            mAdLoadStatus = -1;
            sendCloseEvent(false);
            reportVideoClose();
            updatePlayingState();
        }

        @Override
        public void onVideoCloseAfterComplete() {
            isPlaying = false;
            isHandleLifeCircle = false;
            mAdLoadStatus = -1;
            sendCloseEvent(true);
            reportVideoClose();
            updatePlayingState();
        }

        @Override
        public void onVideoError(AdError error) {
            LogUtils.debug(TAG, "onVideoError: " + error.toString());
            isPlaying = false;
            mAdLoadStatus = -1;
            JSONObject object = new JSONObject();
            try {
                AdError adError = AdUtils.getBrwAdError(mActivity, error);
                object.put("errMsg", adError.getErrorMsg());
                object.put("errCode", adError.getErrorCode());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (mOnAdPlayListener != null) {
                mOnAdPlayListener.onPlayFailed(object);
            }
            runCallbackContext("onError", 3, object);
            updatePlayingState();
        }
    };

    /**
     * Returns true when a local video should stand in for a failed load. Either branch fires
     * onLoad first, so scripts see a successful load even though the ad failed.
     */
    private boolean isNeedRevealVideo(AdError vivoAdError) {

        if (mShouldPlayLocalVideo
                || GameScreenUtils.isVivoPad()
                || GameScreenUtils.isVivoFoldable()
                || com.vivo.hybrid.game.feature.ad.utils.GameVideoAdManager.getInstance().isNeedShowLocalVideo(mAdParams.postId) || shouldControlVideoAd(getAdType())) {
            // The first branch also sets mShouldPlayLocalVideo so the next show plays the local
            // video; the no-network branch does not set it.
            LogUtils.debug(TAG, "isNeedRevealVideo by pad or fold or needShow...");
            callBackOnLoad();
            mShouldPlayLocalVideo = true;
            return true;
        }

        if (LocalVideoHelper.getInstance().isNoNetPlayGame(mActivity)) {
            LogUtils.debug(TAG, "isNeedRevealVideo by isNoNetPlayGame...");
            callBackOnLoad();
            return true;
        }
        return false;
    }

    /**
     * Notifies all three load sinks: the script onLoad event with code 1, the base status listener
     * and a pending load request.
     */
    private void callBackOnLoad() {
        runCallbackContext("onLoad", 1, Response.SUCCESS);
        if (mOnAdStatusListener != null) {
            mOnAdStatusListener.onLoadSuccess();
        }
        if (mOnAdLoadListener != null) {
            mOnAdLoadListener.onLoadSuccess();
        }
    }

    /**
     * Leaves a record owned by another post id untouched.
     */
    private void updatePlayingState() {
        GameVideoAdManager.VivoVideoAdInfo videoAdInfo = GameVideoAdManager.getInstance().getVideoAdInfo();
        if (videoAdInfo == null || !TextUtils.equals(videoAdInfo.getPostId(), mAdParams.postId)) {
            return;
        }
        videoAdInfo.setPlaying(false);
        GameVideoAdManager.getInstance().setVideoAdInfo(videoAdInfo);
    }

    /**
     * The onClose payload carries isEnded so scripts can tell whether the video was watched to the
     * end before granting a reward.
     */
    private void sendCloseEvent(boolean isEnded) {
        JSONObject object = new JSONObject();
        try {
            object.put("isEnded", isEnded);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        runCallbackContext("onClose", 2, object);
    }

    /**
     * Reports only when a start time was recorded and lies in the past. Example: start at 10000
     * ms, close at 25000 ms gives interval "15000".
     */
    private void reportVideoClose() {
        if (mVideoPlayTime > 0 && mVideoPlayTime < System.currentTimeMillis() && !mIsVideoCloseReported) {
            long interval = System.currentTimeMillis() - mVideoPlayTime;
            Source source = GameRuntime.getInstance().getStartSource();
            Map<String, String> reportParams = new HashMap<>();
            reportParams.put("source_pkg", source.getPackageName());
            reportParams.put("source_type", source.getType());
            reportParams.put("package", GameRuntime.getInstance().getAppId());
            reportParams.put("interval", String.valueOf(interval));
            reportParams.put("adType", "3");
            GameReportHelper.reportSingle(mActivity, "00135|068", reportParams, false);
            LogUtils.debug(TAG, "reportVideoClose: " + interval);
        }
    }

    /**
     * The listener forwards only while isHandleLifeCircle is true, that is between load or start
     * and close; at other times the game handles these events itself.
     */
    private void addGameLifecycleListener() {
        if (mGameLifecycleListener != null) {
            return;
        }
        GameLifecycleListener gameLifecycleListener = new GameLifecycleListener() {
            @Override
            public boolean onBackPressed() {
                ActivityBridge activityBridge = getActivityBridge();
                if (activityBridge != null && isHandleLifeCircle) {
                    // The bridge's result is returned so the ad screen can consume the back press.
                    return activityBridge.onBackPressed();
                }
                return false;
            }

            @Override
            public void onResume() {
                super.onResume();
                ActivityBridge activityBridge = getActivityBridge();
                if (activityBridge != null && isHandleLifeCircle) {
                    activityBridge.onResume();
                }
            }

            @Override
            public void onPause() {
                super.onPause();
                ActivityBridge activityBridge = getActivityBridge();
                if (activityBridge != null && isHandleLifeCircle) {
                    activityBridge.onPause();
                }
            }
        };
        mGameLifecycleListener = gameLifecycleListener;
        GameRuntime.getInstance().addLifecycleListener(gameLifecycleListener);
    }

    /**
     * Returns null when the shared record belongs to another post id or holds no ad, so the
     * lifecycle calls above do nothing then.
     */
    private synchronized ActivityBridge getActivityBridge() {
        GameVideoAdManager.VivoVideoAdInfo videoAdInfo = GameVideoAdManager.getInstance().getVideoAdInfo();
        if (videoAdInfo == null || !TextUtils.equals(mAdParams.postId, videoAdInfo.getPostId())) {
            return null;
        }
        RewardVideoAd vivoVideoAd = videoAdInfo.getVivoVideoAd();
        if (vivoVideoAd == null) {
            return null;
        }
        return vivoVideoAd.getActivityBridge();
    }

    private void setOnAdPlayListener(OnAdPlayListener listener) {
        mOnAdPlayListener = listener;
    }

    private void destroy(Request request) {
    }

    /**
     * Waiting show request; read by onAdLoad, onAdFailed, onVideoStart and onVideoError, and
     * cleared by the listener when it answers.
     */
    private OnAdPlayListener mOnAdPlayListener;

    /**
     * Runs its teardown once; in offscreen mode it also destroys the VideoHelper video.
     */
    private void destroyAd() {
        if (isDestroyed()) {
            LogUtils.debug(TAG, "ad destroyed.");
            return;
        }
        mIsDestroyed = true;
        if (mActivity != null && GameRuntime.getInstance().isOffscreenRenderMode()) {
            VideoHelper.getInstance().destroy();
        }
    }

    private boolean isDestroyed() {
        return mIsDestroyed;
    }
}
