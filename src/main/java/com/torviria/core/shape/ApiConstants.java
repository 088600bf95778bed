package com.torviria.core.shape;

import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

/** Cubic-bezier interpolators of the widgets' animations. */
public class ApiConstants {

    public static Interpolator createInterpolator(float x1, float y1, float x2, float y2) {
        return new PathInterpolator(x1, y1, x2, y2);
    }

    public static Interpolator createPathInterpolator(float x1, float y1, float x2, float y2) {
        return createInterpolator(x1, y1, x2, y2);
    }
}
