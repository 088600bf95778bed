/*
 * Forwards the two exit-float callbacks to the caller's listener. It does nothing when that
 * listener is null and logs any Exception the listener throws instead of rethrowing it.
 */
package com.vivo.mobilead.unified.boxexitfloat;

import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.util.VOpenLog;

import java.util.List;

public class SafeBoxExitFloatListener implements UnifiedVivoBoxExitFloatListener {
    private UnifiedVivoBoxExitFloatListener listener;

    public SafeBoxExitFloatListener(UnifiedVivoBoxExitFloatListener listener) {
        this.listener = listener;
    }

    @Override
    public void onADLoaded(List<UnifiedVivoBoxExitFloatResponse> responses) {
        // A null target is skipped silently, so a caller may pass null and simply receive no
        // callbacks.
        if (listener != null) {
            try {
                listener.onADLoaded(responses);
            } catch (Exception e) {
                VOpenLog.w("SafeUnifiedVivoBoxExitFloatListener", "onADLoaded: " + e.getMessage());
            }
        }
    }

    @Override
    public void onAdFailed(VivoAdError vivoAdError) {
        if (listener != null) {
            try {
                listener.onAdFailed(vivoAdError);
            } catch (Exception e) {
                VOpenLog.w("SafeUnifiedVivoBoxExitFloatListener", "onAdFailed: " + e.getMessage());
            }
        }
    }
}
