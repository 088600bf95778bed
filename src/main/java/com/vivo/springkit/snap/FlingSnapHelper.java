package com.vivo.springkit.snap;

import androidx.recyclerview.widget.LinearSnapHelper;

/**
 * Snap helper of a list inside a NestedScrollLayout: snaps like LinearSnapHelper and keeps the speed
 * of the last fling, which the layout carries on into its over-scroll spring.
 */
public class FlingSnapHelper extends LinearSnapHelper {
    private float velocity;

    @Override
    public boolean onFling(int velocityX, int velocityY) {
        // The larger axis is the fling's direction; its sign is kept.
        velocity = Math.abs(velocityX) > Math.abs(velocityY) ? velocityX : velocityY;
        return super.onFling(velocityX, velocityY);
    }

    /** The velocity of the last fling, in pixels per second. */
    public float getVelocity() {
        return velocity;
    }
}
