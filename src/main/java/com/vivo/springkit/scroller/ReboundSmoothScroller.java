package com.vivo.springkit.scroller;

import android.content.Context;

import androidx.recyclerview.widget.LinearSmoothScroller;

/**
 * Smooth scroller of the snap helpers: a LinearSmoothScroller whose onTargetFound the helper
 * overrides to end the scroll on its spring interpolator.
 */
public class ReboundSmoothScroller extends LinearSmoothScroller {
    public ReboundSmoothScroller(Context context) {
        super(context);
    }
}
