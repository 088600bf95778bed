/*
 * Public entry point for a floating icon ad. The constructor checks its inputs and builds a
 * FloaticonAdController, giving it an internal listener that forwards each callback to the
 * caller's listener. loadAd and the showAd overloads each proceed at most once per instance,
 * guarded by two flags. getIconView works only before a show, and onResume/onPause forward only
 * after one. If the constructor rejects its inputs, the controller stays null and load, show, view
 * and lifecycle calls do nothing.
 */
package com.vivo.mobilead.unified.icon;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.vivo.mobilead.unified.ActionUnLock;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.util.AppContextHolder;
import com.vivo.mobilead.util.Logger;
import com.vivo.mobilead.util.VOpenLog;

public class UnifiedVivoFloaticonAd {

    private static final String TAG = "UnifiedVivoFloaticonAd";
    /**
     * Set before the controller is asked to load, so a load that throws still blocks any retry on
     * this instance.
     */
    private volatile boolean hasLoad = false;
    /**
     * Shared by both showAd overloads; it also makes getIconView return null and lets
     * onResume/onPause forward once set.
     */
    private volatile boolean hasShow = false;
    private FloaticonAdController floaticonAdWrap;
    private UnifiedVivoFloaticonListener openFloaticonListener;
    private ActionUnLock actionUnLock;


    /**
     * Handed to the controller in place of the caller's listener; each callback checks that a
     * caller listener exists and discards any exception it throws, so caller errors never reach
     * the controller.
     */
    private UnifiedVivoFloaticonListener floaticonListener = new UnifiedVivoFloaticonListener() {
        @Override
        public void onAdReady() {
            try {
                if (openFloaticonListener != null) {
                    openFloaticonListener.onAdReady();
                }
            } catch (Exception e) {

            }
        }

        @Override
        public void onAdShow() {
            try {
                if (openFloaticonListener != null) {
                    openFloaticonListener.onAdShow();
                }
            } catch (Exception e) {

            }
        }

        @Override
        public void onAdClick() {
            try {
                if (openFloaticonListener != null) {
                    openFloaticonListener.onAdClick();
                }
            } catch (Exception e) {

            }
        }

        @Override
        public void onAdClose() {
            try {
                if (openFloaticonListener != null) {
                    openFloaticonListener.onAdClose();
                }
            } catch (Exception e) {

            }
        }

        @Override
        public void onAdFailed(VivoAdError vivoAdError) {
            try {
                if (openFloaticonListener != null) {
                    openFloaticonListener.onAdFailed(vivoAdError);
                }
            } catch (Exception e) {

            }
        }
    };

    public UnifiedVivoFloaticonAd(Activity activity, AdParams adParams, UnifiedVivoFloaticonListener listener) {
        // A null activity falls back to the application context.
        Context context = activity;
        if (activity == null) {
            context = AppContextHolder.getAppContext();
        }
        // On a rejected input the method logs and returns, leaving the controller null so later
        // calls return early.
        if (context == null || adParams == null || listener == null || TextUtils.isEmpty(adParams.getPositionId())) {
            VOpenLog.e(TAG, "context or adParams or listener cannot null");
            return;
        }
        openFloaticonListener = listener;
        floaticonAdWrap = new FloaticonAdController(context, adParams, floaticonListener);
    }

    public void loadAd() {
        // Only the first call that finds a controller gets past this check.
        if (hasLoad || floaticonAdWrap == null) return;
        hasLoad = true;
        try {
            // Passes the unlock value held at load time; a later setActionUnLock is not forwarded
            // by this class.
            floaticonAdWrap.setActionUnLock(actionUnLock);
            floaticonAdWrap.loadAd();
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
        }
    }


    public View getIconView(Activity activity) {
        // Returns null when there is no controller, after any show, or when the controller throws;
        // it does not set hasShow, so it can be called repeatedly before a show.
        if (floaticonAdWrap == null || hasShow) return null;
        try {
            return floaticonAdWrap.getIconView(activity);
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
        }
        return null;
    }

    public void showAd(Activity activity) {
        // For example, after showAd(a), a call to showAd(a, 10, 20) returns here without showing
        // again.
        if (hasShow || floaticonAdWrap == null) return;
        // Set before showing, so a show that throws still counts as the single show.
        hasShow = true;
        try {
            floaticonAdWrap.show(activity);
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
        }
    }

    public void showAd(Activity activity, int left, int top) {
        if (hasShow || floaticonAdWrap == null) return;
        hasShow = true;
        try {
            floaticonAdWrap.showAt(activity, left, top);
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
        }
    }

    public void onResume() {
        // Ignored until one of the showAd overloads has set hasShow.
        if (floaticonAdWrap == null || !hasShow) return;
        try {
            floaticonAdWrap.onResume();
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
        }
    }

    public void onPause() {
        if (floaticonAdWrap == null || !hasShow) return;
        try {
            floaticonAdWrap.onPause();
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
        }
    }

    public void destroy() {
        // The flags are not reset, so this instance cannot load or show again after destroy.
        actionUnLock = null;
        if (floaticonAdWrap != null) {
            floaticonAdWrap.destroy();
        }
    }

    /**
     * Only reaches the controller when called before loadAd.
     */
    public void setActionUnLock(ActionUnLock actionUnLock) {
        this.actionUnLock = actionUnLock;
    }

}
