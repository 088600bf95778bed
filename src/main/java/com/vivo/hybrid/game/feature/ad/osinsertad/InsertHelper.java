/*
 * A process-wide singleton that owns one interstitial ad and relays its callbacks.
 * createVivoInterstitialAd builds the ad with this helper as its listener and clears the ready
 * flag, which onAdReady sets again. When the game service is in the foreground, showAd launches an
 * EmptyActivity subclass; that activity registers as a listener and calls show to display the ad
 * inside itself. Each ad callback is passed on to the registered listeners. onAdShow and
 * onAdClosed update the closed flag that the activity reads in onPause. When no ad can be shown,
 * the offscreen listener is told it was not initialised.
 */
package com.vivo.hybrid.game.feature.ad.osinsertad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.vivo.debug.log.DebugLogger;
import com.vivo.hybrid.game.feature.ad.offscreen.OffscreenAdListener;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.ProcessUtils;
import com.vivo.mobilead.insert.InsertAdParams;
import com.vivo.mobilead.insert.VivoInsertAd;
import com.vivo.mobilead.listener.IAdListener;
import com.vivo.mobilead.model.VivoAdError;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class InsertHelper implements IAdListener {
    private static final String TAG = "InsertHelper";
    private static InsertHelper sInstance;
    private VivoInsertAd mInsertAd;
    private List<IAdListener> mListeners;
    private OffscreenAdListener mOffscreenAdListener;

    private final String PROCESS_GAMEAL0 = "GameAL0";
    private final String PROCESS_GAMEOS0 = "Gameos0";
    private final String PROCESS_GAMEOS1 = "Gameos1";
    private AtomicBoolean mIsGameRuntimePaused = new AtomicBoolean(false);
    /**
     * onAdShow sets this to false and onAdClosed sets it to true; EmptyActivity checks it in
     * onPause.
     */
    private boolean mIsClosed = false;
    private boolean mReady = false;
    private InsertHelper() {
    }

    public static synchronized InsertHelper getInstance() {
        if (sInstance == null) {
            sInstance = new InsertHelper();
        }
        return sInstance;
    }

    public VivoInsertAd createVivoInterstitialAd(Context activity, InsertAdParams insertAdParams) {
        if (activity == null || insertAdParams == null) {
            return null;
        }
        // Cleared so that showAd waits for onAdReady from this new ad instead of reusing the
        // previous ad's readiness.
        mReady = false;
        mInsertAd = new VivoInsertAd(activity, insertAdParams, this);
        return mInsertAd;
    }

    public synchronized void showAd(Context context) {
        if (!GameRuntime.getInstance().getIsServiceForeground()) {
            return;
        }
        // All three conditions must hold. Otherwise the offscreen listener, if one is set, hears
        // that the ad was not initialised.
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
        // The process-name suffix picks the activity class: a process ending in Gameos0 gets
        // EmptyActivity.Gameos0, and any name without a matching suffix falls back to Gameos1.
        if (ProcessUtils.getCurrentProcessName().endsWith(PROCESS_GAMEAL0)) {
            intent = new Intent(context, EmptyActivity.GameAL0.class);
        } else if (ProcessUtils.getCurrentProcessName().endsWith(PROCESS_GAMEOS0)) {
            intent = new Intent(context, EmptyActivity.Gameos0.class);
        } else {
            intent = new Intent(context, EmptyActivity.Gameos1.class);
        }
        // Android requires NEW_TASK when an activity is started from a Context that is not an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Drops the listeners and the offscreen listener but keeps the ad and its flags; destroy
     * clears the ad separately.
     */
    public synchronized void release() {
        if (mListeners != null) {
            mListeners.clear();
        }
        mOffscreenAdListener = null;
    }

    /**
     * Called by EmptyActivity. Returns true once the ad has been asked to show, not when it
     * actually appears.
     */
    synchronized boolean show(Activity activity) {
        if (mInsertAd != null) {
            mInsertAd.showAd(activity);
            return true;
        }
        if (mOffscreenAdListener != null) {
            mOffscreenAdListener.onOffscreenInsertAdShowNotInit();
        }
        return false;
    }

    public synchronized void addListener(IAdListener listener) {
        if (mListeners == null) {
            // Created lazily. Copy-on-write lets the callback loops iterate over a snapshot while
            // listeners are added or cleared.
            mListeners = new CopyOnWriteArrayList<>();
        }
        // There is no duplicate check, so a listener added twice receives each callback twice.
        mListeners.add(listener);
    }

    public synchronized void setOffscreenAdListener(OffscreenAdListener listener) {
        mOffscreenAdListener = listener;
    }

    @Override
    public void onAdShow() {
        mIsClosed = false;
        // An exception from any listener ends the loop and is swallowed, so the listeners after it
        // miss this callback.
        try {
            if (mListeners != null && mListeners.size() > 0) {
                for (IAdListener l : mListeners) {
                    l.onAdShow();
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onAdFailed(VivoAdError vivoAdError) {
        try {
            if (mListeners != null && mListeners.size() > 0) {
                for (IAdListener l : mListeners) {
                    l.onAdFailed(vivoAdError);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onAdReady() {
        // Marks the current ad as showable; showAd requires this flag.
        mReady = true;
        try {
            if (mListeners != null && mListeners.size() > 0) {
                for (IAdListener l : mListeners) {
                    l.onAdReady();
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onAdClick(com.vivo.mobilead.listener.ClickInfo clickInfo) {
        try {
            if (mListeners != null && mListeners.size() > 0) {
                for (IAdListener l : mListeners) {
                    l.onAdClick(clickInfo);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onAdClosed() {
        mIsClosed = true;
        try {
            if (mListeners != null && mListeners.size() > 0) {
                for (IAdListener l : mListeners) {
                    l.onAdClosed();
                }
            }
        } catch (Exception e) {
        }
        DebugLogger.debug(TAG, "onClose");
    }

    public boolean isIsClosed() {
        return mIsClosed;
    }

    /**
     * Afterwards show returns false, and showAd takes the not-initialised path until a new ad is
     * created.
     */
    public void destroy(){
        mInsertAd = null;
    }
}
