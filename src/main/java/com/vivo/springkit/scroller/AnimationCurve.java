package com.vivo.springkit.scroller;

/**
 * Told by a SpringScroller that drives itself (setAnimationCurve) on each frame and once when it
 * finishes.
 */
public interface AnimationCurve {
    void onUpdate();

    void onFinish();
}
