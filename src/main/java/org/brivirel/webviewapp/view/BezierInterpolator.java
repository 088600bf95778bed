/*
 * Eases animation progress along a cubic Bezier curve from (0,0) to (1,1) with two given control
 * points. getInterpolation takes its input as an x value, finds the curve parameter t with that x
 * by Newton's method, and returns the curve's y at t. The cubic coefficients are scratch fields
 * that are rebuilt from the control points on every sample.
 */
package org.brivirel.webviewapp.view;

import android.graphics.PointF;
import android.view.animation.Interpolator;

public class BezierInterpolator implements Interpolator {

    /**
     * Shared ready-made curves. OVERSHOOT_CURVE has control y values above 1, so its output rises
     * past 1 before ending at 1.
     */
    public static final BezierInterpolator FAST_OUT_SLOW_IN_CURVE = new BezierInterpolator(0.29, 0.09, 0.24, 0.99);
    public static final BezierInterpolator OVERSHOOT_CURVE = new BezierInterpolator(0.0, 1.34, 1.0, 1.81);

    protected PointF startControl;
    protected PointF endControl;

    protected PointF polyA = new PointF();
    protected PointF polyB = new PointF();
    protected PointF polyC = new PointF();

    /**
     * Only x is range-checked. y may leave [0, 1], which is how a curve overshoots. The given
     * PointF objects are stored, not copied.
     */
    public BezierInterpolator(PointF startControlPoint, PointF endControlPoint)
            throws IllegalArgumentException {

        if (startControlPoint.x < 0 || startControlPoint.x > 1) {
            throw new IllegalArgumentException("startX value must be in the range [0, 1]");
        }
        if (endControlPoint.x < 0 || endControlPoint.x > 1) {
            throw new IllegalArgumentException("endX value must be in the range [0, 1]");
        }

        this.startControl = startControlPoint;
        this.endControl = endControlPoint;

    }

    public BezierInterpolator(float startControlPointX, float startControlPointY,
                              float endControlPointX, float endControlPointY) {
        this(new PointF(startControlPointX, startControlPointY),
                new PointF(endControlPointX, endControlPointY));

    }

    public BezierInterpolator(double startControlPointX, double startControlPointY,
                              double endControlPointX, double endControlPointY) {
        this((float) startControlPointX, (float) startControlPointY,
                (float) endControlPointX, (float) endControlPointY);

    }

    @Override
    public float getInterpolation(float elapsedTimeRate) {
        return sampleCurveY(solveCurveX(elapsedTimeRate));
    }


    /**
     * Horner form of a*t^3 + b*t^2 + c*t. For FAST_OUT_SLOW_IN_CURVE, c = 0.27, b = 2.43 and a =
     * -1.7, so t = 0.5 gives 0.53 and t = 1 gives 1.
     */
    protected float sampleCurveY(float t) {
        polyC.y = 3 * startControl.y;
        polyB.y = 3 * (endControl.y - startControl.y) - polyC.y;
        polyA.y = 1 - polyC.y - polyB.y;
        return t * (polyC.y + (polyB.y + polyA.y * t) * t);

    }


    // Newton's method: find t with sampleCurveX(t) == x
    protected float solveCurveX(float x) {
        float t = x;
        float derivative;
        float xError;

        // Starts from t = x and takes at most 13 steps. It stops early once x(t) is within 0.001
        // of the target.
        for (int i = 1; i < 14; i++) {
            xError = sampleCurveX(t) - x;
            if (Math.abs(xError) < 1e-3) {
                break;
            }
            // This relies on sampleCurveX having just filled the x coefficients in this same
            // iteration.
            derivative = sampleCurveDerivativeX(t);

            t -= xError / derivative;
        }
        return t;

    }

    private float sampleCurveDerivativeX(float t) {

        return polyC.x + t * (2 * polyB.x + 3 * polyA.x * t);
    }

    private float sampleCurveX(float t) {

        polyC.x = 3 * startControl.x;
        polyB.x = 3 * (endControl.x - startControl.x) - polyC.x;
        polyA.x = 1 - polyC.x - polyB.x;
        return t * (polyC.x + (polyB.x + polyA.x * t) * t);
    }
}
