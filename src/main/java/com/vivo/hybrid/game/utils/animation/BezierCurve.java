package com.vivo.hybrid.game.utils.animation;

import android.graphics.PointF;

public class BezierCurve {
    /**
     * 0≤t≤1
     * P = (1-t)^3 * P1 + 3t(1-t)^2 * P2 + 3t^2(1-t) * P3 + t^3 * P4
     */
    public static PointF cubicBezier(float tt, PointF initialValue, PointF point1,
                                     PointF point2, PointF finalValue) {
        PointF point = new PointF();
        float t = tt;
        // P = (1-t)^3 * P1 的 x and y
        point.x = initialValue.x * (1 - t) * (1 - t) * (1 - t);
        point.y = initialValue.y * (1 - t) * (1 - t) * (1 - t);
        // P = 3t(1-t)^2 * P2 的 x and y
        point.x += 3 * point1.x * t * (1 - t) * (1 - t);
        point.y += 3 * point1.y * t * (1 - t) * (1 - t);
        // P = 3t^2(1-t) * P3 的 x and y
        point.x += 3 * point2.x * t * t * (1 - t);
        point.y += 3 * point2.y * t * t * (1 - t);
        // P = t^3 * P4 的 x and y
        point.x += (t * t * t * finalValue.x);
        point.y += (t * t * t * finalValue.y);
        return point;
    }
}
