/*
 * Drives one rewarded video ad through the ad SDK for a web app host and relays each outcome to
 * the page. The constructor hooks the host's lifecycle and back key. createAdInstance starts the
 * first load, and load and show then check `state` and `adResponse` before acting. SDK callbacks
 * move `state` along, drop the response once playback ends or fails, and answer the stored load or
 * show callback and the event listener. destroy releases everything on the UI thread but may wait
 * while the player is open, in which case the close callbacks call it again.
 */
package com.vivo.chimera.webad.presenter;

import android.app.Activity;

import com.vivo.ad.video.ActivityBridge;
import com.vivo.ad.video.BackVideoAdListener;
import com.vivo.ad.video.VideoAdResponse;
import com.vivo.chimera.webad.error.AdErrorUtils;
import com.vivo.chimera.webad.event.AdEventListener;
import com.vivo.chimera.webad.request.BaseAdRequest;
import com.vivo.chimera.webad.request.VideoAdRequest;
import com.vivo.hybrid.log.Logger;
import com.vivo.mobilead.model.VivoAdError;
import com.vivo.mobilead.video.BackVivoVideoAd;
import com.vivo.mobilead.video.VideoAdParams;

import org.brivirel.bridge.LifecycleListener;
import org.brivirel.common.utils.ThreadUtils;
import org.brivirel.webviewapp.bridge.BackPressHybridManager;

/**
 * 激励视频
 */
// State values: 1 loaded, 4 closed before completion, 5 error, 6 loading, 7 playing,
// 8 playback completed, 9 completed and closed
public class RewardedVideoAdPresenter extends AdPresenter<VideoAdRequest> implements BackVideoAdListener {

    private static final String TAG = "RewardedVideoAdPresenter";
    /**
     * Null until createAdInstance runs and again after destroy; load and show reject calls while
     * it is null.
     */
    private BackVivoVideoAd backVideoAd;
    private ActivityBridge activityBridge;
    private VideoAdParams adParams;
    private AdEventListener.VideoAdEvent rewardEvent;
    private BackPressHybridManager webViewBridge;
    /**
     * Set by onAdLoad and cleared whenever playback ends or fails, so each show needs a fresh load
     * first.
     */
    private VideoAdResponse adResponse;
    /**
     * Held until onAdLoad or onAdFailed answers it.
     */
    private org.brivirel.bridge.FeatureCallback loadCallback;
    /**
     * Held until onVideoStart or onVideoError answers it.
     */
    private org.brivirel.bridge.FeatureCallback showCallback;
    /**
     * Passes back presses to the open player so it can consume them; returns false when no player
     * is open, leaving the press to the host.
     */
    private BackPressHybridManager.BackKeyListener backPressListener = new BackPressHybridManager.BackKeyListener() {
        @Override
        public boolean onBackPressed() {
            if (activityBridge != null) {
                return activityBridge.onBackPressed();
            } else {
                Logger.info(TAG, "mActivityBridge is null");
                return false;
            }
        }
    };
    /**
     * Forwards host resume and pause to the player while one is open, and releases the presenter
     * when the host is destroyed.
     */
    private LifecycleListener lifecycleListener = new LifecycleListener() {
        @Override
        public void onHostResume() {
            super.onHostResume();
            if (activityBridge != null) {
                activityBridge.onResume();
                Logger.info(TAG, "LifecycleListener: onResume");
            }
        }

        @Override
        public void onHostPause() {
            super.onHostPause();
            if (activityBridge != null) {
                activityBridge.onPause();
                Logger.info(TAG, "LifecycleListener: onPause");
            }
        }

        @Override
        public void onHostDestroy() {
            destroy();
            Logger.info(TAG, "LifecycleListener: onDestroy");
        }
    };


    public RewardedVideoAdPresenter(BackPressHybridManager webAppHost, Activity activity, BaseAdRequest.AdRequestBuilder adRequestBuilder, Object iEvent) {
        super(activity, adRequestBuilder, iEvent);
        attachHost(webAppHost);
    }

    @Override
    protected void bindEvent(Object iEvent) {
        if (iEvent instanceof AdEventListener.VideoAdEvent) {
            rewardEvent = (AdEventListener.VideoAdEvent) iEvent;
        } else {
            Logger.info(TAG, "iEvent is not instanceof IAdEvent.IRewardedVideoAdEvent");
        }
    }

    /**
     * adParams stays null when there is no adRequest, and createAdInstance then does nothing.
     */
    @Override
    protected void buildAdParams() {
        if (adRequest != null) {
            VideoAdRequest request = new VideoAdRequest(adRequest);
            adParams = request.buildVideoAdParams();
        }
        if (adParams == null) {
            Logger.info(TAG, "createAdInstance: mVideoAdParams is null");
        }
    }

    /**
     * At most one ad instance is made. state is set to 6 before loadAd so that load or show calls
     * during this first load are rejected. No loadCallback is stored for this load.
     */
    @Override
    protected void createAdInstance() {
        if (adParams == null) {
            Logger.info(TAG, "createAdInstance: mVideoAdParams is null");
            return;
        }

        if (backVideoAd != null) {
            return;
        }
        backVideoAd = new BackVivoVideoAd(activity, adParams, this);
        state = 6;
        backVideoAd.loadAd();
    }

    // Registers the lifecycle and back-press listeners on the host
    private void attachHost(BackPressHybridManager webViewBridge) {
        // The player bridge is fetched again in show, so here it is set only if an ad instance
        // already exists.
        if (backVideoAd != null) {
            setActivityBridge(backVideoAd.getActivityBridge());
        }
        this.webViewBridge = webViewBridge;
        if (this.webViewBridge != null) {
            this.webViewBridge.attachLifecycleListener(lifecycleListener);
            this.webViewBridge.setBackKeyListener(backPressListener);
        }
    }

    private void setActivityBridge(ActivityBridge activityBridge) {
        this.activityBridge = activityBridge;
    }

    /**
     * A loaded response in state 1 is answered at once without reloading. After a finished or
     * failed run (4, 5, 8, 9) the response is cleared, state goes to 6 and the callback waits for
     * onAdLoad or onAdFailed. For example, state 9 starts a new load. Any other state leaves the
     * callback unanswered.
     */
    public void load(org.brivirel.bridge.FeatureCallback callback) {
        if (backVideoAd == null) {
            notifyError(callback, 1105, "rewardedVideoAd has not been initialized");
            Logger.info(TAG, "load: mBackVivoVideoAd == null");
            return;
        }
        if (adResponse != null && state == 1) {
            replySuccess(callback);
            Logger.info(TAG, "load: mBackVivoVideoAd has been loaded");
            return;
        }
        if (state == 6 || state == 7) {
            notifyError(callback, 1105, "rewardedVideoAd can not load now for it is playing or loading");
            Logger.info(TAG, "load: action ignore，ad is playing or loading");
        } else if (state == 5 ||
                state == 4 ||
                state == 8 ||
                state == 9) {
            adResponse = null;
            state = 6;
            backVideoAd.loadAd();
            this.loadCallback = callback;
            Logger.info(TAG, "load: loadAd");
        }
    }

    /**
     * The checks run in order: busy (6, 7), then stale (4, 5, 8, 9 or no response), then ready
     * (1). For example, state 8 gets "needs to be refresh". The player bridge is fetched just
     * before playing so back presses and lifecycle events reach the player.
     */
    public void show(org.brivirel.bridge.FeatureCallback callback) {
        if (backVideoAd == null) {
            notifyError(callback, 1106, "rewardedVideoAd has not been initialized");
            Logger.info(TAG, "show: mBackVivoVideoAd == null");
            return;
        }
        if (state == 7 || state == 6) {
            notifyError(callback, 1106, "rewardedVideoAd can not be show now for it is playing or loading");
            Logger.info(TAG, "show: rewardedVideoAd can not be show now for it is playing or loading");
        } else if (state == 5 ||
                state == 4 ||
                adResponse == null ||
                state == 8 ||
                state == 9) {
            notifyError(callback, 1106, "rewardedVideoAd needs to be refresh");
            Logger.info(TAG, "show: rewardedVideoAd needs to be refresh");
        } else if (state == 1) {
            setActivityBridge(backVideoAd.getActivityBridge());
            adResponse.playVideoAD(activity);
            this.showCallback = callback;
            Logger.info(TAG, "show: playVideoAD");
        }
    }

    /**
     * destroyed is set first. If an open player's onBackPressed returns true, release stops there.
     * The later close callback sees destroyed, clears the bridge and calls destroy again, and that
     * second pass releases everything.
     */
    public void destroy() {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                destroyed = true;
                if ((activity == null || !activity.isDestroyed()) && RewardedVideoAdPresenter.this.activityBridge != null) {
                        if (RewardedVideoAdPresenter.this.activityBridge.onBackPressed()) {
                            // 返回 true 时按非法退出处理，直接返回，否则继续做其他释放
                            Logger.info(TAG, "非法退出");
                            return;
                        }
                    }
                    RewardedVideoAdPresenter.this.adResponse = null;
                    RewardedVideoAdPresenter.this.activity = null;
                    RewardedVideoAdPresenter.this.loadCallback = null;
                    RewardedVideoAdPresenter.this.showCallback = null;
                    RewardedVideoAdPresenter.this.rewardEvent = null;
                    RewardedVideoAdPresenter.this.activityBridge = null;
                    RewardedVideoAdPresenter.this.backVideoAd = null;
                    // The lifecycle listener is nulled after detaching, so this presenter cannot
                    // reattach to a host.
                    if (webViewBridge != null) {
                        webViewBridge.detachLifecycleListener(lifecycleListener);
                        webViewBridge.setBackKeyListener((BackPressHybridManager.BackKeyListener) null);
                        lifecycleListener = null;
                        webViewBridge = null;
                    }
            }
        });
    }

    /**
     * Fails the callback and also reports the code and message to the event listener, if one is
     * bound.
     */
    private void notifyError(org.brivirel.bridge.FeatureCallback callback, int errCode, String errMsg) {
        replyFailure(callback);
        if (rewardEvent != null) {
            rewardEvent.onError(errCode, errMsg);
        }
    }

    /**
     * A null response counts as a failure: state 5, the load callback fails and the listener gets
     * 1105.
     */
    @Override
    public void onAdLoad(VideoAdResponse videoAdResponse) {
        Logger.info(TAG, "onAdLoad");
        this.adResponse = videoAdResponse;
        if (videoAdResponse != null) {
            state = 1;
            replySuccess(loadCallback);
            if (rewardEvent != null) {
                rewardEvent.onAdReady();
            }
        } else {
            state = 5;
            replyFailure(loadCallback);
            if (rewardEvent != null) {
                rewardEvent.onError(1105, "no material found");
            }
            Logger.info(TAG, "onAdLoad: videoAdResponse == null");
        }
    }

    /**
     * With an error and a listener, reportError both answers loadCallback and notifies the
     * listener; with no listener, only the callback fails.
     */
    @Override
    public void onAdFailed(VivoAdError vivoAdError) {
        Logger.info(TAG, "onAdFailed");
        state = 5;
        adResponse = null;
        if (vivoAdError != null) {
            if (rewardEvent != null) {
                AdErrorUtils.reportError(vivoAdError.getErrorCode(), vivoAdError.getErrorMsg(), rewardEvent, loadCallback);
            } else {
                replyFailure(loadCallback);
            }
            loadCallback = null;
        } else {
            replyFailure(loadCallback);
        }
    }

    /**
     * show reports success only once playback actually starts.
     */
    @Override
    public void onVideoStart() {
        state = 7;
        replySuccess(showCallback);
        Logger.info(TAG, "onVideoStart");
    }

    /**
     * Nothing is sent to the page here; the reward is reported at close through onAdClose(true).
     */
    @Override
    public void onVideoCompletion() {
        state = 8;
        adResponse = null;
        Logger.info(TAG, "onVideoCompletion: 播放视频结束，记录奖励");
    }

    /**
     * The player bridge is dropped so back presses and lifecycle events stop reaching it. A
     * destroy that was put off while the player was open is finished here.
     */
    @Override
    public void onVideoCloseAfterComplete() {
        state = 9;
        adResponse = null;
        setActivityBridge(null);
        if (rewardEvent != null) {
            rewardEvent.onAdClose(true);
        } else {
            Logger.info(TAG, "onVideoCompletion: mIRewardedVideoAdEvent == null");
        }
        if (destroyed) {
            this.destroy();
        }
        Logger.info(TAG, "onVideoCloseAfterComplete: 视频播放完成并回到快应用");
    }

    /**
     * An early close gives onAdClose(false), meaning no reward, and finishes any destroy that was
     * put off.
     */
    @Override
    public void onVideoClose(int i) {
        state = 4;
        adResponse = null;
        setActivityBridge(null);
        if (rewardEvent != null) {
            rewardEvent.onAdClose(false);
        } else {
            Logger.info(TAG, "onVideoClose: mIRewardedVideoAdEvent == null");
        }
        if (destroyed) {
            this.destroy();
        }
        Logger.info(TAG, "onVideoClose: 视频播放中断，无奖励");
    }

    /**
     * This mirrors onAdFailed but answers showCallback, since the error comes during playback.
     */
    @Override
    public void onVideoError(VivoAdError vivoAdError) {
        state = 5;
        adResponse = null;
        if (vivoAdError != null) {
            if (rewardEvent != null) {
                AdErrorUtils.reportError(vivoAdError.getErrorCode(), vivoAdError.getErrorMsg(), rewardEvent, showCallback);
            } else {
                replyFailure(showCallback);
            }
            showCallback = null;
            Logger.info(TAG, "onVideoError: 播放视频出错");
        } else {
            replyFailure(showCallback);
        }
    }
}
