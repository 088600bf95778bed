/*
 * Wraps a caller's exit-pop-up listener so that each callback is forwarded only when the wrapped
 * listener is non-null. Any Exception thrown by that callback is caught and logged as a warning
 * tagged with the callback name. This keeps failures in caller code from propagating back into the
 * code that fires the events.
 */
package com.vivo.mobilead.unified.exitpopups;

import com.vivo.mobilead.listener.ClickInfo;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.util.VOpenLog;

public class SafeUnifiedVivoExitPopUpsListener implements UnifiedVivoExitPopUpsListener{
    /**
     * May be null, in which case every callback here does nothing.
     */
    private UnifiedVivoExitPopUpsListener listener;

    public SafeUnifiedVivoExitPopUpsListener(UnifiedVivoExitPopUpsListener listener){
        this.listener = listener;
    }
    @Override
    public void onAdShow() {
        try {
            if (listener != null){
                listener.onAdShow();
            }
        } catch (Exception e) {
            // Only the exception message is logged, not the stack trace; throwables that are not
            // Exceptions are not caught.
            VOpenLog.w( "SafeUnifiedVivoExitPopUpsListener", "onAdShow: " + e.getMessage());
        }
    }

    @Override
    public void onAdClicked(ClickInfo e) {
        try {
            if (listener != null){
                listener.onAdClicked(e);
            }
        } catch (Exception e1) {
            VOpenLog.w("SafeUnifiedVivoExitPopUpsListener", "onAdClicked: " + e1.getMessage());
        }
    }

    @Override
    public void onPopShow() {
        try {
            if (listener != null){
                listener.onPopShow();
            }
        } catch (Exception e) {
            VOpenLog.w("SafeUnifiedVivoExitPopUpsListener", "onPopShow: " + e.getMessage());
        }
    }

    @Override
    public void onCloseClicked() {
        try {
            if (listener != null){
                listener.onCloseClicked();
            }
        } catch (Exception e) {
            VOpenLog.w( "SafeUnifiedVivoExitPopUpsListener", "onCloseClicked:" + e.getMessage());
        }
    }

    @Override
    public void onExitClicked() {
        try {
            if (listener != null){
                listener.onExitClicked();
            }
        } catch (Exception e) {
            VOpenLog.w("SafeUnifiedVivoExitPopUpsListener", "onExitClicked: " + e.getMessage());
        }
    }

    @Override
    public void onAdFailed(String msg, VivoAdError adError) {
        try {
            if (listener != null){
                listener.onAdFailed(msg, adError);
            }
        } catch (Exception e) {
            VOpenLog.w("SafeUnifiedVivoExitPopUpsListener", "onAdFailed: " + e.getMessage());
        }
    }

    @Override
    public void onAdLoaded(String adId) {
        try {
            if (listener != null){
                listener.onAdLoaded(adId);
            }
        } catch (Exception e) {
            VOpenLog.w("SafeUnifiedVivoExitPopUpsListener", "onAdLoaded: " + e.getMessage());
        }
    }

    @Override
    public void onHybridDislikeClicked() {
        try {
            if (listener != null){
                listener.onHybridDislikeClicked();
            }
        } catch (Exception e) {
            VOpenLog.w("SafeUnifiedVivoExitPopUpsListener", "onHybridDislikeClicked: " + e.getMessage());
        }
    }
}
