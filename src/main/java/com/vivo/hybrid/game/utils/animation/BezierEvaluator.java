package com.vivo.hybrid.game.utils.animation;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

public class BezierEvaluator implements TypeEvaluator {

    // The two control points of the Bezier curve are p1 and p2
    private PointF p1;
    private PointF p2;

    @Override
    public Object evaluate(float t, Object startValue, Object endValue) {
        return interpolate(t, (PointF) startValue, (PointF) endValue);
    }

    public BezierEvaluator(PointF p1, PointF p2) {
        this.p1 = p1;
        this.p2 = p2;
    }

    /**
     * Cubic Bezier curve
     * <p>
     * 0≤t≤1
     * P = (1-t)^3 * P1 + 3t(1-t)^2 * P2 + 3t^2(1-t) * P3 + t^3 * P4
     */
    public PointF interpolate(float t, PointF p0, PointF p3) {
        return BezierCurve.cubicBezier(t, p0, p1, p2, p3);
    }
}
