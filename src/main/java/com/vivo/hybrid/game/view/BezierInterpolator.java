package com.vivo.hybrid.game.view;

import android.graphics.PointF;
import android.view.animation.Interpolator;

import java.util.Objects;

/**
 * A cubic Bezier easing curve with fixed ends (0,0) and (1,1). startPoint and endPoint are the two
 * control points.
 */
public class BezierInterpolator implements Interpolator {

    protected PointF startPoint;
    protected PointF endPoint;

    /**
     * B(t) = p0 * (1-t)^3 + p1 * 3t * (1-t)^2 + p2 * 3t^2 * (1-t) + p3 * t^3
     *        c3 * t^3      + c2 * t^2             + c1 * t          + c0
     *
     * c3 = -p0 + 3*p1 - 3*p2 + p3
     * c2 =  3*p0 - 6*p1 + 3*p2
     * c1 = -3*p0 + 3*p1
     * c0 =  p0
     */
    protected PointF cubicCoeff = new PointF();
    protected PointF quadraticCoeff = new PointF();
    protected PointF linearCoeff = new PointF();

    /**
     * Only x is limited to [0, 1], which keeps x(t) increasing so each input has one t. y may
     * leave that range for overshoot. The points are kept as passed, not copied.
     */
    public BezierInterpolator(PointF start, PointF end) throws IllegalArgumentException{
        if (start.x < 0 || start.x > 1) {
            throw new IllegalArgumentException("startX value must be in the range [0, 1]");
        }

        if (end.x < 0 || end.x > 1) {
            throw new IllegalArgumentException("endX value must be in the range [0, 1]");
        }
        this.startPoint = start;
        this.endPoint = end;
    }

    public BezierInterpolator(float startX, float startY, float endX, float endY){
        this(new PointF(startX, startY), new PointF(endX, endY));
    }

    @Override
    public float getInterpolation(float time) {
        return sampleCurveY(solveCurveX(time));
    }

    /**
     * Calculate the Y value for a given input progress.
     *
     * @param time input progress (x-value)
     * @return Y value (progress) on the cubic bezier curve
     */
    protected float sampleCurveY(float time) {
        // Since p0 = 0 and p3 = 1, the coefficients reduce as follows. For start y 0.1 and end y
        // 0.9: c1 = 0.3, c2 = 2.4 - 0.3 = 2.1, c3 = 1 - 0.3 - 2.1 = -1.4, and the sum at t = 1 is
        // 1.
        linearCoeff.y = 3 * startPoint.y;
        quadraticCoeff.y = 3 * (endPoint.y - startPoint.y) - linearCoeff.y;
        cubicCoeff.y = 1.0f - linearCoeff.y - quadraticCoeff.y;

        return time * (linearCoeff.y + time * (quadraticCoeff.y + time * cubicCoeff.y));
    }

    /**
     * Calculate cubic bezier T (progress) value for a given input progress,
     * using the Newton-Raphson method.
     *
     * @param time input progress (x-value)
     * @return Cubic Bezier T value (progress)
     */
    protected float solveCurveX(float time) {
        // The first guess is t = x, which is exact for a straight line. After 13 steps the last
        // guess is returned even if it is not within 0.001.
        float t2 = time, x2;

        // A few iterations of Newton's method
        for (int i = 1; i < 14; i++) {
            x2 = sampleCurveX(t2) - time;
            if (Math.abs(x2) < 0.001) return t2;

            // Uses the x coefficients that sampleCurveX has just written, so it must follow that
            // call.
            float d2 = sampleCurveDerivativeX(t2);
            t2 -= x2 / d2;
        }

        return t2;
    }

    /**
     * Calculate the derivative of x with respect to T (dx/dt)
     *
     * @param time The cubic Bezier T value (progress)
     * @return dx/dt
     */
    private float sampleCurveDerivativeX(float time) {
        // dx/dt = c1 + 2*c2*t + 3*c3*t^2, in Horner form.
        return linearCoeff.x + (2 * quadraticCoeff.x  + 3 * cubicCoeff.x * time) * time;
    }

    /**
     * Calculate the parametric x value for a given T
     * (intermediate result in solving the cubic bezier function to find y for a given x)
     *
     * @param time T (progress) value
     * @return The corresponding x for the given T value
     */
    private float sampleCurveX(float time) {
        // The coefficient fields are scratch state, rewritten on every sample.
        linearCoeff.x = 3 * startPoint.x;
        quadraticCoeff.x = 3 * (endPoint.x - startPoint.x) - linearCoeff.x;
        cubicCoeff.x = 1.0f - linearCoeff.x - quadraticCoeff.x;

        return time * (linearCoeff.x + time * (quadraticCoeff.x + time * cubicCoeff.x));
    }

    @Override
    public boolean equals(Object o) {
        if (null == o) return false;

        if (!(o instanceof BezierInterpolator)){
            return false;
        }

        BezierInterpolator rhs = (BezierInterpolator) o;

        // Equality and hashCode depend only on the two control points.
        if (!Objects.equals(startPoint, rhs.startPoint)) return false;
        return Objects.equals(endPoint, rhs.endPoint);

    }

    @Override
    public int hashCode() {
        int result = 31 + (startPoint != null ? startPoint.hashCode() : 0);
        result = 31 * result + (endPoint != null ? endPoint.hashCode() : 0);
        return result;
    }
}
