package com.vivo.ad.mobilead;

import android.animation.AnimatorListenerAdapter;

/**
 * An animator listener that its owner can mark cancelled, so that an end callback fired by
 * cancel() is told apart from a real end.
 */
public class CancelableAnimatorListener extends AnimatorListenerAdapter {

    protected volatile boolean cancelled;

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
