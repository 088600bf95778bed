/*
 * Keeps one process-wide interstitial ad and passes its callbacks on to registered listeners.
 * Creating the ad makes this helper its callback target and clears the ready flag, and onAdReady
 * sets the flag again. Only after that does showAd start the per-process host activity, which
 * calls show to render the ad into itself. In any other case the offscreen listener is told the ad
 * is not initialised. onAdShow and onAdClosed track whether the ad is open, and the host activity
 * reads this when it pauses.
 */
package com.vivo.hybrid.game.feature.browserad.osinsertad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.vivo.browser.mobilead.b.b_2;
import com.vivo.browser.mobilead.c.a_2;
import com.vivo.hybrid.game.feature.ad.offscreen.OffscreenAdListener;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.ProcessUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * describe:插屏广告帮助类，屏蔽部分类暴露
 */

public class InsertHelper implements a_2 {
    private static final String TAG = "InsertHelper";

    /**
     * Process name suffixes that select the host activity class in launchEmptyActivity.
     */
    private final String PROCESS_GAMEAL0 = "GameAL0";
    private final String PROCESS_GAMEOS0 = "Gameos0";
    private final String PROCESS_GAMEOS1 = "Gameos1";

    private static InsertHelper sInstance;
    private b_2 mInsertAd;
    private List<a_2> mListeners;
    /**
     * Read by showAd. While it is true the ad is not launched, and the offscreen listener is
     * notified instead.
     */
    private AtomicBoolean mIsGameRuntimePaused = new AtomicBoolean(false);
    /**
     * Set by onAdShow and onAdClosed. The host activity reads it in onPause to decide whether to
     * report a close itself.
     */
    private boolean mIsClosed = false;
    /**
     * False from ad creation until onAdReady. showAd requires it to be true.
     */
    private boolean mReady = false;


    // 离屏插屏广告监听回调
    private OffscreenAdListener mOffscreenAdListener;

    private InsertHelper() {


    }

    /**
     * Lazily creates the single shared instance. The method is synchronized so that concurrent
     * first calls cannot build two instances.
     */
    public static synchronized InsertHelper getInstance() {
        if (sInstance == null) {
            sInstance = new InsertHelper();
        }
        return sInstance;
    }

    /**
     * 创建广告
     */
    public b_2 createVivoInterstitialAd(
            Context context, com.vivo.browser.mobilead.b.a_2 adParams) {
        // Null input returns null and leaves the previous ad and the ready flag unchanged.
        if (context == null || adParams == null) {
            return null;
        }
        // Cleared before the new ad exists, so a ready flag left by an earlier ad cannot let
        // showAd launch this one early.
        mReady = false;
        mInsertAd = new b_2(context, adParams, this);
        return mInsertAd;
    }

    public synchronized void showAd(Context context) {
        // While the runtime service is not in the foreground nothing happens, not even the
        // not-initialised notice.
        if (!GameRuntime.getInstance().getIsServiceForeground()) {
            return;
        }
        // 广告就绪后才展示插屏，否则通知未初始化
        if (mReady && mInsertAd != null && !mIsGameRuntimePaused.get()) {
            launchEmptyActivity(context);
        } else {
            if (mOffscreenAdListener != null) {
                mOffscreenAdListener.onOffscreenInsertAdShowNotInit();
            }
        }
    }


    private void launchEmptyActivity(Context context) {
        if (mInsertAd == null) {
            return;
        }
        Intent intent;
        // For example, a process name ending in Gameos0 starts Gameos0. Any name that ends in
        // neither GameAL0 nor Gameos0 gets Gameos1.
        if (ProcessUtils.getCurrentProcessName().endsWith(PROCESS_GAMEAL0)) {
            intent = new Intent(context, EmptyActivity.GameAL0.class);
        } else if (ProcessUtils.getCurrentProcessName().endsWith(PROCESS_GAMEOS0)) {
            intent = new Intent(context, EmptyActivity.Gameos0.class);
        } else {
            intent = new Intent(context, EmptyActivity.Gameos1.class);
        }
        // The context may not be an Activity, and starting an activity from a non-activity context
        // without FLAG_ACTIVITY_NEW_TASK throws.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 释放数据
     */
    public synchronized void release() {
        // Listeners and the offscreen callback are dropped, but the ad object and the ready flag
        // stay. destroy is what clears the ad.
        if (mListeners != null) {
            mListeners.clear();
        }
        mOffscreenAdListener = null;
    }

    /**
     * Package-private and called from the host activity's onStart. A false return makes that
     * activity finish.
     */
    synchronized boolean show(Activity activity) {
        if (mInsertAd != null) {
            mInsertAd.a(activity);
            return true;
        } else {
            if (mOffscreenAdListener != null) {
                mOffscreenAdListener.onOffscreenInsertAdShowNotInit();
            }
        }
        return false;
    }


    public synchronized void addListener(a_2 l) {
        if (mListeners == null) {
            // CopyOnWriteArrayList lets the callback loops iterate while listeners are added from
            // other threads. Duplicates are kept, so a listener added twice is notified twice.
            mListeners = new CopyOnWriteArrayList<>();
        }
        mListeners.add(l);
    }

    public synchronized void setOffscreenAdListener(OffscreenAdListener callback) {
        this.mOffscreenAdListener = callback;
    }

    @Override
    public void onAdShow() {
        mIsClosed = false;
        try {
            // An exception from one listener ends the loop and is swallowed, so any later
            // listeners miss this event.
            if (mListeners != null && mListeners.size() > 0) {
                for (a_2 l : mListeners) {
                    l.onAdShow();
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onAdFailed(com.vivo.browser.mobilead.e.a_2 errorMsg) {
        try {
            if (mListeners != null && mListeners.size() > 0) {
                for (a_2 l : mListeners) {
                    l.onAdFailed(errorMsg);
                }
            }
        } catch (Exception e) {

        }

    }

    @Override
    public void onAdReady() {
        // Set before listeners are notified, so a listener that reacts to readiness can call
        // showAd and have it succeed.
        mReady = true;
        try {
            if (mListeners != null && mListeners.size() > 0) {
                for (a_2 l : mListeners) {
                    l.onAdReady();
                }
            }
        } catch (Exception e) {

        }

    }

    @Override
    public void onAdClick() {
        try {
            if (mListeners != null && mListeners.size() > 0) {
                for (a_2 l : mListeners) {
                    l.onAdClick();
                }
            }
        } catch (Exception e) {

        }

    }

    @Override
    public void onAdClosed() {
        // Set before listeners run. A host activity that finishes in its callback and then pauses
        // therefore sees the ad as closed and does not report a second close.
        mIsClosed = true;
        try {
            if (mListeners != null && mListeners.size() > 0) {
                for (a_2 l : mListeners) {
                    l.onAdClosed();
                }
            }
        } catch (Exception e) {

        }
        com.vivo.d.a.a_2.b(TAG, "onClosed");

    }

    public boolean isIsClosed() {
        return mIsClosed;
    }

    /**
     * Drops only the ad object. Until a new ad is created, showAd and show report not initialised.
     */
    public void destroy() {
        mInsertAd = null;
    }


}
