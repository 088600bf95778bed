package com.vivo.hybrid.game.utils.animation;

import android.animation.ValueAnimator;
import android.graphics.PointF;
import android.view.animation.LinearInterpolator;

public class BezierAnimatorFactory {

    public static ValueAnimator createBezierAnimator(float x1, float y1,
                                                     float x2, float y2, int animationTime) {
        // Bezier curve initial point
        PointF p1 = new PointF(0, 0);
        // Bezier curve end point
        PointF p2 = new PointF(1, 1);
        // The two control points of the Bezier curve are p3, and p4
        PointF p3 = new PointF(x1, y1);
        PointF p4 = new PointF(x2, y2);

        // The animation fraction is mapped to the corresponding point on the Bezier curve
        ValueAnimator valueAnimator = ValueAnimator.ofObject(new BezierEvaluator(p3, p4), p1, p2);
        valueAnimator.setDuration(animationTime);
        // Animated interpolator
        valueAnimator.setInterpolator(new LinearInterpolator());
        return valueAnimator;
    }
}
