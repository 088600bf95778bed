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
        float t = (float) tt;
        // P = (1-t)^3 * P1 的 x and y
        point.x = (float) (initialValue.x * (1 - t) * (1 - t) * (1 - t));
        point.y = (float) (initialValue.y * (1 - t) * (1 - t) * (1 - t));
        // P = 3t(1-t)^2 * P2 的 x and y
        point.x += (float) (3 * point1.x * t * (1 - t) * (1 - t));
        point.y += (float) (3 * point1.y * t * (1 - t) * (1 - t));
        // P = 3t^2(1-t) * P3 的 x and y
        point.x += (float) (3 * point2.x * t * t * (1 - t));
        point.y += (float) (3 * point2.y * t * t * (1 - t));
        // P = t^3 * P4 的 x and y
        point.x += (t * t * t * finalValue.x);
        point.y += (t * t * t * finalValue.y);
        return point;
    }
}
