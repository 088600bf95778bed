package com.vivo.ad.mobilead;

import android.animation.ValueAnimator;

/**
 * Hands animation updates on to the wrapped listener until it is marked cancelled.
 */
public class CancelableUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    private final ValueAnimator.AnimatorUpdateListener listener;
    private volatile boolean cancelled;

    public CancelableUpdateListener(ValueAnimator.AnimatorUpdateListener listener) {
        this.listener = listener;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (!cancelled && listener != null) {
            listener.onAnimationUpdate(animation);
        }
    }
}
