/*
 * Keeps one rewarded video ad and its loaded response per process and relays the ad's callbacks to
 * registered listeners. createRewadedAd builds the ad with this helper as its listener, and
 * onAdLoad stores the response. After that, playVideo starts an EmptyActivity subclass chosen by
 * process name, and that activity calls playVideoAD to get the ad's ActivityBridge and play into
 * itself. Start, close and error set a playing flag; with the game runtime's pause state it
 * decides whether playback is relaunched when the game resumes. release and destroy drop the ad
 * and response, so playVideo does nothing until a new load.
 */
package com.vivo.hybrid.game.feature.ad.osvideoad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.vivo.ad.video.ActivityBridge;
import com.vivo.ad.video.BackVideoAdListener;
import com.vivo.ad.video.VideoAdResponse;
import com.vivo.d.a.a_2;
import com.vivo.hybrid.game.feature.GameLifecycleListener;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.ProcessUtils;
import com.vivo.mobilead.model.VivoAdError;
import com.vivo.mobilead.video.BackVivoVideoAd;
import com.vivo.mobilead.video.VideoAdParams;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 视频管理类
 *
 */
public class VideoHelper implements BackVideoAdListener {
    private static final  String TAG = "VideoHelper";

    /**
     * Created lazily by addListener; a copy-on-write list lets a listener remove itself, as
     * EmptyActivity does in onDestroy, while a relay loop is still iterating.
     */
    private List<BackVideoAdListener> mListeners;
    private BackVivoVideoAd mVivoVideoAd;

    private VideoAdResponse mVideoAdResponse;
    /**
     * Refreshed on every playVideoAD call; onResume, onPause and onBackPressed forward activity
     * events through it and do nothing while it is null.
     */
    private ActivityBridge mActivityBridge;

    private final String PROCESS_GAMEAL0 = "GameAL0";
    private final String PROCESS_GAMEOS0 =  "Gameos0";
    private final String PROCESS_GAMEOS1 = "Gameos1";
    private GameLifecycleListener lifecycleListener;
    /**
     * Follows the game runtime's pause and resume through the listener added in the constructor;
     * while it is true, playVideo returns without launching anything.
     */
    private AtomicBoolean mIsGameRuntimePaused = new AtomicBoolean(false);
    /**
     * True from onVideoStart until a close or error; the game-resume handler reads it to reopen
     * the playback activity.
     */
    private boolean mIsPlaying = false;

    private static VideoHelper sInstance;

    private VideoHelper() {
        addGameLifecycleListener();
    }

    /**
     * Synchronized lazy creation means the constructor, and with it the lifecycle-listener
     * registration with GameRuntime, runs once for the single instance.
     */
    public static synchronized VideoHelper getInstance() {
        if (sInstance == null) {
            sInstance = new VideoHelper();
        }
        return sInstance;
    }

    /**
     * 添加视频监听
     */
    public synchronized void addListener(BackVideoAdListener listener) {
        if (mListeners == null) {
            mListeners = new CopyOnWriteArrayList<>();
        }
        mListeners.add(listener);
    }

    public synchronized void removeListener(BackVideoAdListener listener) {
        try {
            if (mListeners != null) {
                mListeners.remove(listener);
            }
        } catch (Exception e) {
            a_2.e(TAG, "removeListener", e);
        }
    }

    /**
     * 创建广告
     */
    public synchronized BackVivoVideoAd createRewadedAd(Context context, VideoAdParams.Builder videoBuilder) {
        // Replaces any earlier ad; because this helper is passed as the listener, every callback
        // of the new ad arrives here and is relayed from here.
        mVivoVideoAd = new BackVivoVideoAd(context, videoBuilder.build(), this);
        return mVivoVideoAd;
    }

    /**
     * 播放视频
     */
    public synchronized void playVideo(Context context) {
        // Returns silently when no response has loaded yet or the game is paused; the caller gets
        // no signal in either case.
        if (!isInitSuccess() || mIsGameRuntimePaused.get()) {
            return;
        }
        launchEmptyActivity(context);
    }

    private void launchEmptyActivity(Context context){
        if (mVivoVideoAd == null) {
            return;
        }
        Intent intent;
        // Example: a process name ending in GameAL0 starts EmptyActivity.GameAL0, one ending in
        // Gameos0 starts Gameos0, and any other name falls through to Gameos1.
        if (ProcessUtils.getCurrentProcessName().endsWith(PROCESS_GAMEAL0)) {
            intent = new Intent(context, EmptyActivity.GameAL0.class);
        } else if (ProcessUtils.getCurrentProcessName().endsWith(PROCESS_GAMEOS0)) {
            intent = new Intent(context, EmptyActivity.Gameos0.class);
        } else {
            intent = new Intent(context, EmptyActivity.Gameos1.class);
        }
        // Needed because startActivity is called on a plain Context; starting an activity from a
        // non-activity context requires a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    /**
     * 播放视频
     */
    synchronized boolean playVideoAD(Activity activity) {
        // Read from the current ad each time, so a bridge left from an earlier ad is replaced, or
        // set to null when there is no ad.
        mActivityBridge = mVivoVideoAd != null ? mVivoVideoAd.getActivityBridge() : null;

        // Both are required: the bridge receives the activity's events and the response does the
        // playing. False makes EmptyActivity finish.
        if (mActivityBridge == null || mVideoAdResponse == null) {
            return false;
        }
        mVideoAdResponse.playVideoAD(activity);
        return true;
    }

    /**
     * Clears the listeners and drops the ad and response but keeps the bridge and the lifecycle
     * listener; until onAdLoad runs again, playVideo returns early.
     */
    public synchronized void release() {
        try {
            if (mListeners != null) {
                mListeners.clear();
            }
        } catch (Exception e) {
            a_2.e(TAG, "release", e);
        }

        mVivoVideoAd = null;
        mVideoAdResponse = null;
    }

    /**
     * 判断是否初始化成功
     */
    private boolean isInitSuccess() {
        return mVideoAdResponse != null;
    }

    void onResume() {
        // Copied to a local so that one read serves both the null check and the call.
        ActivityBridge activityBridge = mActivityBridge;
        if (activityBridge != null) {
            activityBridge.onResume();
        }
    }

    void onPause() {
        ActivityBridge activityBridge = mActivityBridge;
        if (activityBridge != null) {
            activityBridge.onPause();
        }
    }

    /**
     * Returns the bridge's answer, or false when there is no bridge or it throws; callers then
     * fall back to default back handling or to finishing.
     */
    boolean onBackPressed() {
        try {
            if (mActivityBridge != null) {
                return mActivityBridge.onBackPressed();
            }
        } catch (Exception e) {
            a_2.e(TAG, "onBackPressed", e);
        }
        return false;
    }

    @Override
    public void onAdLoad(VideoAdResponse videoAdResponse) {
        // Stored before listeners are notified, so isInitSuccess is already true if a listener
        // reacts by calling playVideo.
        mVideoAdResponse = videoAdResponse;
        try {
            // An exception from one listener ends the loop, so listeners after it miss this event;
            // every relay below works the same way.
            if (mListeners != null && mListeners.size() > 0) {
                for (BackVideoAdListener listener : mListeners) {
                    listener.onAdLoad(videoAdResponse);
                }
            }
        } catch (Exception e) {
            a_2.e(TAG, "onAdLoad", e);
        }
        a_2.b(TAG, "onAdLoad");
    }

    @Override
    public void onAdFailed(VivoAdError vivoAdError) {
        try {
            if (mListeners != null && mListeners.size() > 0) {
                for (BackVideoAdListener listener : mListeners) {
                    listener.onAdFailed(vivoAdError);
                }
            }
        } catch (Exception e) {
            a_2.e(TAG, "onAdFailed", e);
        }
        a_2.f(TAG, "onAdFailed");
    }

    @Override
    public void onVideoStart() {
        try {
            if (mListeners != null && mListeners.size() > 0) {
                for (BackVideoAdListener listener : mListeners) {
                    listener.onVideoStart();
                }
            }
        } catch (Exception e) {
            a_2.e(TAG, "onVideoStart", e);
        }
        // Set after the listeners run; the lifecycle listener's onResume uses this flag to decide
        // on relaunching.
        setVideoIsPlaying(true);
        a_2.b(TAG, "onVideoStart");
    }

    @Override
    public void onVideoCompletion() {
        try {
            if (mListeners != null && mListeners.size() > 0) {
                for (BackVideoAdListener listener : mListeners) {
                    listener.onVideoCompletion();
                }
            }
        } catch (Exception e) {
            a_2.e(TAG, "onVideoCompletion", e);
        }
        a_2.b(TAG, "onVideoCompletion");
    }

    @Override
    public void onVideoClose(int playPercent) {
        try {
            if (mListeners != null && mListeners.size() > 0) {
                for (BackVideoAdListener listener : mListeners) {
                    listener.onVideoClose(playPercent);
                }
            }
        } catch (Exception e) {
            a_2.e(TAG, "onVideoClose", e);
        }
        setVideoIsPlaying(false);
        a_2.b(TAG, "onVideoClose");
    }

    @Override
    public void onVideoCloseAfterComplete() {
        try {
            if (mListeners != null && mListeners.size() > 0) {
                for (BackVideoAdListener listener : mListeners) {
                    listener.onVideoCloseAfterComplete();
                }
            }
        } catch (Exception e) {
            a_2.e(TAG, "onVideoCloseAfterComplete", e);
        }
        setVideoIsPlaying(false);
        a_2.b(TAG, "onVideoCloseAfterComplete");
    }

    @Override
    public void onVideoError(VivoAdError vivoAdError) {
        try {
            if (mListeners != null && mListeners.size() > 0) {
                for (BackVideoAdListener listener : mListeners) {
                    listener.onVideoError(vivoAdError);
                }
            }
        } catch (Exception e) {
            a_2.e(TAG, "onVideoError", e);
        }
        setVideoIsPlaying(false);
        a_2.b(TAG, "onVideoError");
    }

    private void addGameLifecycleListener() {
        if (lifecycleListener != null) {
            return;
        }
        // Registered once, from the private constructor; the null check keeps a second listener
        // from being added.
        lifecycleListener = new GameLifecycleListener() {
            @Override
            public void onResume() {
                super.onResume();
                // Example: the game pauses mid-video, so the paused flag becomes true; on resume
                // it returns to false and, since mIsPlaying is still true, the playback activity
                // is started again from the runtime's origin activity.
                mIsGameRuntimePaused.compareAndSet(true, false);
                if (mIsPlaying) {
                    Context context = GameRuntime.getInstance().getOriginActivity();
                    if (context == null || VideoHelper.getInstance() == null){
                        return;
                    }
                    launchEmptyActivity(context);
                }
            }

            @Override
            public void onPause() {
                super.onPause();
                mIsGameRuntimePaused.compareAndSet(false, true);
            }
        };
        GameRuntime.getInstance().addLifecycleListener(lifecycleListener);
    }

    private void setVideoIsPlaying(boolean isPlaying) {
        this.mIsPlaying = isPlaying;
    }

    /**
     * Unlike release, this leaves the registered listeners in place.
     */
    public void destroy() {
        mVivoVideoAd = null;
        mVideoAdResponse = null;
    }
}
