/*
 * Keeps one process-wide rewarded video ad, passes its callbacks on to registered listeners and
 * drives the host activity. createRewadedAd builds the ad with this helper as its callback target,
 * and onAdLoad stores the loaded response. After that, playVideo starts the per-process host
 * activity, which calls playVideoAD to play into itself and then forwards resume, pause and back
 * presses through the ad's bridge. A game lifecycle listener registered in the constructor tracks
 * whether the runtime is paused. When the runtime resumes while a video is playing, that listener
 * starts the host activity again.
 */
package com.vivo.hybrid.game.feature.browserad.osvideoad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.vivo.browser.ad.c.a_2;
import com.vivo.browser.ad.c.b_2;
import com.vivo.browser.ad.c.c_2;
import com.vivo.hybrid.game.feature.GameLifecycleListener;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.ProcessUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 激励广告帮助类，屏蔽部分类暴露
 */
public class VideoHelper implements b_2 {

    private static final String TAG = "VideoHelper";

    private final String PROCESS_GAMEAL0 = "GameAL0";
    private final String PROCESS_GAMEOS0 = "Gameos0";
    private final String PROCESS_GAMEOS1 = "Gameos1";
    private static VideoHelper sInstance;
    /**
     * Copy-on-write, so the callback loops tolerate listeners being added or removed during
     * dispatch, as the host activity does from onDestroy.
     */
    private List<b_2> mListeners;
    private com.vivo.browser.mobilead.h.b_2 mVivoVideoAd;
    /**
     * The loaded ad response. While it is non-null, isInitSuccess is true and playVideo may
     * launch.
     */
    private c_2 mVideoAdResponse;
    /**
     * Refreshed from the current ad on each playVideoAD call. The activity-forwarding methods do
     * nothing while it is null.
     */
    private a_2 mActivityBridge;
    /**
     * Set by the lifecycle listener's onPause and cleared by its onResume. compareAndSet makes
     * each change happen only from the opposite state.
     */
    private AtomicBoolean mIsGameRuntimePaused = new AtomicBoolean(false);
    /**
     * True from onVideoStart until a close or error. It lets the runtime's onResume relaunch the
     * host activity for a video still playing when the game returns.
     */
    private boolean mIsPlaying = false;
    private GameLifecycleListener lifecycleListener;

    /**
     * The lifecycle listener is registered here, once, because the constructor runs only once for
     * the singleton.
     */
    private VideoHelper() {
        addGameLifecycleListener();
    }

    public static synchronized VideoHelper getInstance() {
        if (sInstance == null) {
            sInstance = new VideoHelper();
        }
        return sInstance;
    }


    /**
     * 释放激励广告相关资源
     */
    public synchronized void release() {
        // Clears listeners and the loaded response, so playVideo does nothing until a new ad
        // loads. The lifecycle listener stays registered.
        try {
            if (mListeners != null) {
                mListeners.clear();
            }
        } catch (Exception e) {
            com.vivo.d.a.a_2.e(TAG, "release", e);
        }
        mVivoVideoAd = null;
        mVideoAdResponse = null;

    }

    public synchronized void addListener(b_2 l) {
        if (mListeners == null) {
            mListeners = new CopyOnWriteArrayList<>();
        }
        mListeners.add(l);
    }

    public synchronized void removeListener(b_2 l) {
        try {
            if (mListeners != null) {
                // Called by the host activity's onDestroy before that activity makes its own close
                // report.
                mListeners.remove(l);
            }
        } catch (Exception e) {
            com.vivo.d.a.a_2.e(TAG, "removeListener", e);
        }
    }

    public synchronized com.vivo.browser.mobilead.h.b_2 createRewadedAd(
            Context context, com.vivo.browser.mobilead.video.VideoAdParams.VideoAdParamsBuilder adParams) {
        // Replaces the previous ad. This helper becomes the ad's callback target, so all of its
        // events pass through the methods below.
        mVivoVideoAd = new com.vivo.browser.mobilead.h.b_2(context, adParams.build(), this);
        return mVivoVideoAd;
    }

    public synchronized void playVideo(Context context) {
        // Needs both a loaded response and an unpaused runtime. Unlike the interstitial helper,
        // this sends no not-initialised notice, so a call that fails does so silently.
        if (isInitSuccess() && !mIsGameRuntimePaused.get()) {
            launchEmptyActivity(context);
        }
    }

    private void launchEmptyActivity(Context context) {

        // With no ad object there is nothing to play, so no activity is started.
        if (mVivoVideoAd == null) {
            return;
        }
        Intent intent;
        // For example, a process name ending in GameAL0 starts GameAL0. Any name that ends in
        // neither GameAL0 nor Gameos0 gets Gameos1.
        if (ProcessUtils.getCurrentProcessName().endsWith(PROCESS_GAMEAL0)) {
            intent = new Intent(context, EmptyActivity.GameAL0.class);
        } else if (ProcessUtils.getCurrentProcessName().endsWith(PROCESS_GAMEOS0)) {
            intent = new Intent(context, EmptyActivity.Gameos0.class);
        } else {
            intent = new Intent(context, EmptyActivity.Gameos1.class);
        }
        // The context can be a non-activity context or, from the lifecycle listener, the origin
        // activity. A non-activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

    }

    /**
     * Called from EmptyActivity.onCreate. The bridge is refreshed from the current ad; with no ad
     * or no loaded response it returns false.
     */
    synchronized boolean playVideoAD(Activity activity) {
        mActivityBridge = mVivoVideoAd != null ? mVivoVideoAd.b() : null;
        if (mActivityBridge != null && mVideoAdResponse != null) {
            mVideoAdResponse.a(activity);
            return true;
        }
        return false;
    }

    private boolean isInitSuccess() {
        return mVideoAdResponse != null;
    }


    void onResume() {
        if (mActivityBridge != null) {
            mActivityBridge.e();
        }
    }

    void onPause() {
        if (mActivityBridge != null) {
            mActivityBridge.d();
        }
    }

    /**
     * Returns the bridge's answer, where true tells the host activity the press was handled. A
     * missing bridge or an exception gives false, which lets the activity handle the press itself.
     */
    boolean onBackPressed() {
        try {
            if (mActivityBridge != null) {
                return mActivityBridge.f();
            }
        } catch (Exception e) {
            com.vivo.d.a.a_2.e(TAG, "onBackPressed", e);
        }
        return false;
    }


    @Override
    public void onAdLoad(c_2 adResponse) {
        // Stored before listeners run, so one of them can call playVideo right away.
        mVideoAdResponse = adResponse;
        try {
            if (mListeners != null && mListeners.size() > 0) {
                for (b_2 l : mListeners) {
                    l.onAdLoad(adResponse);
                }
            }
        } catch (Exception e) {
            com.vivo.d.a.a_2.e(TAG, "onAdLoad", e);
        }
        com.vivo.d.a.a_2.b(TAG, "onAdLoad");
    }

    @Override
    public void onAdFailed(com.vivo.browser.mobilead.e.a_2 adError) {
        try {
            if (mListeners != null && mListeners.size() > 0) {
                for (b_2 l : mListeners) {
                    l.onAdFailed(adError);
                }
            }
        } catch (Exception e) {
            com.vivo.d.a.a_2.e(TAG, "onAdFailed", e);
        }
        com.vivo.d.a.a_2.f(TAG, "onAdFailed");
    }

    @Override
    public void onVideoStart() {
        try {
            if (mListeners != null && mListeners.size() > 0) {
                for (b_2 l : mListeners) {
                    l.onVideoStart();
                }
            }
        } catch (Exception e) {
            com.vivo.d.a.a_2.e(TAG, "onVideoStart", e);
        }
        // Set after the listeners run. Because listener exceptions are caught above, the flag is
        // still updated.
        setVideoIsPlaying(true);
        com.vivo.d.a.a_2.b(TAG, "onVideoStart");
    }

    @Override
    public void onVideoCompletion() {
        try {
            if (mListeners != null && mListeners.size() > 0) {
                for (b_2 l : mListeners) {
                    l.onVideoCompletion();
                }
            }
        } catch (Exception e) {
            com.vivo.d.a.a_2.e(TAG, "onVideoCompletion", e);
        }
        com.vivo.d.a.a_2.b(TAG, "onVideoCompletion");
    }

    @Override
    public void onVideoClose(int percent) {
        try {
            if (mListeners != null && mListeners.size() > 0) {
                for (b_2 l : mListeners) {
                    l.onVideoClose(percent);
                }
            }
        } catch (Exception e) {
            com.vivo.d.a.a_2.e(TAG, "onVideoClose", e);
        }
        // Cleared on close, on close-after-complete and on error, so a later runtime resume no
        // longer relaunches the host activity.
        setVideoIsPlaying(false);
        com.vivo.d.a.a_2.b(TAG, "onVideoClose");
    }

    @Override
    public void onVideoCloseAfterComplete() {
        try {
            if (mListeners != null && mListeners.size() > 0) {
                for (b_2 l : mListeners) {
                    l.onVideoCloseAfterComplete();
                }
            }
        } catch (Exception e) {
            com.vivo.d.a.a_2.e(TAG, "onVideoCloseAfterComplete", e);
        }
        setVideoIsPlaying(false);
        com.vivo.d.a.a_2.b(TAG, "onVideoCloseAfterComplete");
    }

    @Override
    public void onVideoError(com.vivo.browser.mobilead.e.a_2 footError) {
        try {
            if (mListeners != null && mListeners.size() > 0) {
                for (b_2 l : mListeners) {
                    l.onVideoError(footError);
                }
            }
        } catch (Exception e) {
            com.vivo.d.a.a_2.e(TAG, "onVideoError", e);
        }
        setVideoIsPlaying(false);
        com.vivo.d.a.a_2.b(TAG, "onVideoError");
    }

    private void addGameLifecycleListener() {
        if (lifecycleListener != null) {
            return;
        }
        lifecycleListener = new GameLifecycleListener() {
            @Override
            public void onResume() {
                super.onResume();
                // For example, a pause changed the flag from false to true and this resume sets it
                // back. If a video was playing and the origin activity exists, the host activity
                // is started again.
                mIsGameRuntimePaused.compareAndSet(true, false);
                if (mIsPlaying && GameRuntime.getInstance().getOriginActivity() != null
                        && VideoHelper.getInstance() != null) {
                    launchEmptyActivity(GameRuntime.getInstance().getOriginActivity());
                }

            }

            @Override
            public void onPause() {
                super.onPause();
                mIsGameRuntimePaused.compareAndSet(false, true);
            }
        };
        // Registered once with the shared runtime, so every game pause and resume in this process
        // reaches this helper.
        GameRuntime.getInstance().addLifecycleListener(lifecycleListener);
    }

    private void setVideoIsPlaying(boolean isPlaying) {
        mIsPlaying = isPlaying;
    }

    /**
     * Clears the ad and the response but keeps the listeners and the bridge. playVideo then does
     * nothing until a new ad loads.
     */
    public void destroy() {
        mVivoVideoAd = null;
        mVideoAdResponse = null;
    }
}
