/*
 * Forwards each MediaListener event to an optional delegate set by setMediaListener, skipping it
 * when none is set and logging, not propagating, any Exception the delegate throws.
 */
package com.vivo.mobilead.unified.base.callback;

import com.vivo.ad.model.AdError;
import com.vivo.mobilead.util.VOpenLog;

public class SafeMediaListener implements MediaListener {
    /**
     * May be replaced or cleared at any time; while null, every event is dropped.
     */
    private MediaListener listener;

    public void setMediaListener(MediaListener listener) {
        this.listener = listener;
    }

    @Override
    public void onVideoCompletion() {
        // Only Exception is caught; an Error thrown by the delegate still reaches the caller.
        try {
            if (listener != null) {
                listener.onVideoCompletion();
            }
        } catch (Exception e) {
            // Appending an empty string turns a null exception message into the text null rather
            // than passing null to the log.
            VOpenLog.d("MediaListener", e.getMessage() + "");
        }
    }

    @Override
    public void onVideoError(AdError adError) {
        try {
            if (listener != null) {
                listener.onVideoError(adError);
            }
        } catch (Exception e) {
            VOpenLog.d("MediaListener", e.getMessage() + "");
        }
    }

    @Override
    public void onVideoPause() {
        try {
            if (listener != null) {
                listener.onVideoPause();
            }
        } catch (Exception e) {
            VOpenLog.d("MediaListener", e.getMessage() + "");
        }
    }

    @Override
    public void onVideoPlay() {
        try {
            if (listener != null) {
                listener.onVideoPlay();
            }
        } catch (Exception e) {
            VOpenLog.d("MediaListener", e.getMessage() + "");
        }
    }

    @Override
    public void onVideoStart() {
        try {
            if (listener != null) {
                listener.onVideoStart();
            }
        } catch (Exception e) {
            VOpenLog.d("MediaListener", e.getMessage() + "");
        }
    }

    public void updateProgress(long total, long now) {
        throw null;
    }
}
