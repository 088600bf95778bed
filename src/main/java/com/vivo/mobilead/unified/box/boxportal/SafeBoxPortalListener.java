/*
 * Wraps the caller's portal listener and forwards each of its callbacks as is. Any Exception the
 * callback throws is logged as a warning instead of reaching the ad code that called it. The
 * target is never checked for null: with a null listener every call raises a NullPointerException,
 * which is caught and logged like any other failure.
 */
package com.vivo.mobilead.unified.box.boxportal;

import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.box.BoxItemInfo;
import com.vivo.mobilead.util.VOpenLog;

public class SafeBoxPortalListener implements UnifiedVivoBoxPortalListener {

    /**
     * Fixed at construction; this class never changes it afterwards.
     */
    private UnifiedVivoBoxPortalListener listener;

    public SafeBoxPortalListener(UnifiedVivoBoxPortalListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAdClick(BoxItemInfo item) {
        try {
            listener.onAdClick(item);
        } catch (Exception e) {
            // When the exception has no message the log line ends in "null".
            VOpenLog.w("SafeUnifiedVivoBoxPortalListener", "onAdClick: " + e.getMessage());
        }
    }

    @Override
    public void onAdClose() {
        try {
            listener.onAdClose();
        } catch (Exception e) {
            VOpenLog.w("SafeUnifiedVivoBoxPortalListener", "onAdClose: " + e.getMessage());
        }
    }

    @Override
    public void onAdFailed(VivoAdError error) {
        try {
            listener.onAdFailed(error);
        } catch (Exception e) {
            VOpenLog.w("SafeUnifiedVivoBoxPortalListener", "onAdFailed: " + e.getMessage());
        }
    }

    @Override
    public void onAdReady() {
        try {
            listener.onAdReady();
        } catch (Exception e) {
            VOpenLog.w("SafeUnifiedVivoBoxPortalListener", "onAdReady: " + e.getMessage());
        }
    }

    @Override
    public void onAdShow() {
        try {
            listener.onAdShow();
        } catch (Exception e) {
            VOpenLog.w("SafeUnifiedVivoBoxPortalListener", "onAdShow: " + e.getMessage());
        }
    }
}
