/*
 * Wraps another UnifiedInsertClickEyeAdListener so each ad callback is passed on only when a
 * delegate exists. Any Exception the delegate throws is caught and logged as a warning instead of
 * reaching the caller.
 */
package com.vivo.mobilead.unified.clickeye;

import com.vivo.mobilead.listener.ClickInfo;
import com.vivo.mobilead.model.VivoAdError;
import com.vivo.mobilead.util.VOpenLog;

public class SafeClickEyeAdListener implements UnifiedInsertClickEyeAdListener {

    /**
     * May be null, in which case every callback is a no-op.
     */
    private UnifiedInsertClickEyeAdListener delegate;

    public SafeClickEyeAdListener(UnifiedInsertClickEyeAdListener adListener) {
        delegate = adListener;
    }

    /**
     * Each override follows the same pattern: null check, forward, then catch Exception (not
     * Error) and log its message under one fixed tag, with the callback name as prefix.
     */
    @Override
    public void onAdClick(int posId, ClickInfo clickInfo) {
        try {
            if (delegate != null) {
                delegate.onAdClick(posId, clickInfo);
            }
        } catch (Exception e) {
            VOpenLog.w("SaveUnifiedInsertClickEyeAdListener", "onAdClick: " + e.getMessage());
        }
    }

    /**
     * The error is forwarded exactly as received; no check is made on it here.
     */
    @Override
    public void onAdFailed(VivoAdError vivoAdError) {
        try {
            if (delegate != null) {
                delegate.onAdFailed(vivoAdError);
            }
        } catch (Exception e) {
            VOpenLog.w("SaveUnifiedInsertClickEyeAdListener", "onAdFailed: " + e.getMessage());
        }
    }

    @Override
    public void onAdReady() {
        try {
            if (delegate != null) {
                delegate.onAdReady();
            }
        } catch (Exception e) {
            VOpenLog.w("SaveUnifiedInsertClickEyeAdListener", "onAdLoaded: " + e.getMessage());
        }
    }

    @Override
    public void onAdShow() {
        try {
            if (delegate != null) {
                delegate.onAdShow();
            }
        } catch (Exception e) {
            VOpenLog.w("SaveUnifiedInsertClickEyeAdListener", "onAdShow: " + e.getMessage());
        }
    }

    /**
     * A failing host handler for skip, time-over or close events does not stop the calling code,
     * since the exception ends here.
     */
    @Override
    public void onAdSkip() {
        try {
            if (delegate != null) {
                delegate.onAdSkip();
            }
        } catch (Exception e) {
            VOpenLog.w("SaveUnifiedInsertClickEyeAdListener", "onAdSkip: " + e.getMessage());
        }
    }

    @Override
    public void onAdTimeOver() {
        try {
            if (delegate != null) {
                delegate.onAdTimeOver();
            }
        } catch (Exception e) {
            VOpenLog.w("SaveUnifiedInsertClickEyeAdListener", "onAdTimeOver: " + e.getMessage());
        }
    }

    /**
     * Animation start and end are forwarded independently; nothing here checks that they arrive in
     * order or in pairs.
     */
    @Override
    public void onAnimationEnd() {
        try {
            if (delegate != null) {
                delegate.onAnimationEnd();
            }
        } catch (Exception e) {
            VOpenLog.w("SaveUnifiedInsertClickEyeAdListener", "onAnimationEnd: " + e.getMessage());
        }
    }

    @Override
    public void onAnimationStart() {
        try {
            if (delegate != null) {
                delegate.onAnimationStart();
            }
        } catch (Exception e) {
            VOpenLog.w("SaveUnifiedInsertClickEyeAdListener", "onAnimationStart: " + e.getMessage());
        }
    }

    /**
     * Like the other callbacks, this returns normally whether or not the delegate threw.
     */
    @Override
    public void onClickEyeClose() {
        try {
            if (delegate != null) {
                delegate.onClickEyeClose();
            }
        } catch (Exception e) {
            VOpenLog.w("SaveUnifiedInsertClickEyeAdListener", "onClickEyeClose: " + e.getMessage());
        }
    }
}
