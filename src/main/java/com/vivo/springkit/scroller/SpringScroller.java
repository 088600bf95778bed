package com.vivo.springkit.scroller;

import android.content.Context;
import android.view.Choreographer;
import android.view.animation.AnimationUtils;

import com.vivo.springkit.util.LogUtil2;

/**
 * Two-axis scroller with spring physics. A fling decays with the friction; a spring (spring back,
 * over-fling, spring to) moves to its end as a damped spring of the given tension (stiffness) and
 * friction (damping), mass 1, positions in pixels and time in seconds. The owner calls
 * computeScrollOffset() on each frame, or sets an AnimationCurve and the scroller drives itself.
 */
public class SpringScroller {
    private static final String TAG = "SpringScroller";
    private static final double DEFAULT_SPRING_TENSION = 250;
    private static final double DEFAULT_SPRING_FRICTION = 30;
    private static final double DEFAULT_BOUNCE_TENSION = 180;
    private static final double DEFAULT_BOUNCE_FRICTION = 26;
    private static final float DEFAULT_FLING_FRICTION = 1f;
    private static final float FRICTION_SCALE = 4.2f;
    private static final float DEFAULT_DISPLACEMENT_THRESHOLD = 0.5f;
    private static final float DEFAULT_VELOCITY_THRESHOLD = 1f;

    private final Axis x = new Axis();
    private final Axis y = new Axis();
    private double springTension = DEFAULT_SPRING_TENSION;
    private double springFriction = DEFAULT_SPRING_FRICTION;
    private double bounceTension = DEFAULT_BOUNCE_TENSION;
    private double bounceFriction = DEFAULT_BOUNCE_FRICTION;
    private float flingFriction = DEFAULT_FLING_FRICTION;
    private float displacementThreshold = DEFAULT_DISPLACEMENT_THRESHOLD;
    private float velocityThreshold = DEFAULT_VELOCITY_THRESHOLD;
    private boolean interceptEnabled = true;
    private AnimationCurve curve;
    private final Choreographer.FrameCallback frameCallback = new Choreographer.FrameCallback() {
        @Override
        public void doFrame(long frameTimeNanos) {
            AnimationCurve current = curve;
            if (current == null) {
                return;
            }
            if (computeScrollOffset()) {
                current.onUpdate();
                Choreographer.getInstance().postFrameCallback(this);
            } else {
                current.onUpdate();
                current.onFinish();
            }
        }
    };

    public SpringScroller(Context context) {
    }

    /**
     * With intercept on, a fling that reaches its min or max bounces back to it on the bounce
     * spring; with it off the fling stops at the bound.
     */
    public void setInterceptEnabled(boolean enabled) {
        interceptEnabled = enabled;
    }

    public void setSpringConfig(double tension, double friction) {
        springTension = tension;
        springFriction = friction;
    }

    public void setBounceConfig(double tension, double friction) {
        bounceTension = tension;
        bounceFriction = friction;
    }

    public void setFriction(float friction) {
        flingFriction = friction > 0 ? friction : DEFAULT_FLING_FRICTION;
    }

    public void setDisplacementThreshold(float threshold) {
        displacementThreshold = threshold;
    }

    public void resetDisplacementThreshold() {
        displacementThreshold = DEFAULT_DISPLACEMENT_THRESHOLD;
    }

    public void setVelocityThreshold(float threshold) {
        velocityThreshold = threshold;
    }

    public void resetVelocityThreshold() {
        velocityThreshold = DEFAULT_VELOCITY_THRESHOLD;
    }

    /** Drives computeScrollOffset on each frame and tells the curve, until both axes finish. */
    public void setAnimationCurve(AnimationCurve animationCurve) {
        Choreographer.getInstance().removeFrameCallback(frameCallback);
        curve = animationCurve;
        if (curve != null && !isFinished()) {
            Choreographer.getInstance().postFrameCallback(frameCallback);
        }
    }

    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY) {
        LogUtil2.logVerbose(TAG, "fling velocityX=" + velocityX + ", velocityY=" + velocityY);
        x.startFling(startX, velocityX, minX, maxX);
        y.startFling(startY, velocityY, minY, maxY);
    }

    public boolean springBackX(int start, int min, int max) {
        return springBack(x, start, min, max);
    }

    public boolean springBackY(int start, int min, int max) {
        return springBack(y, start, min, max);
    }

    private boolean springBack(Axis axis, int start, int min, int max) {
        if (start >= min && start <= max) {
            axis.finish(start);
            return false;
        }
        axis.startSpring(start, start < min ? min : max, 0, springTension, springFriction);
        return true;
    }

    /** Starts at start with the given velocity and bounces to end on the bounce spring. */
    public void overFlingX(int start, int end, int velocity) {
        x.startSpring(start, end, velocity, bounceTension, bounceFriction);
    }

    public void overFlingY(int start, int end, int velocity) {
        y.startSpring(start, end, velocity, bounceTension, bounceFriction);
    }

    /** As overFling, on the spring config a pager sets. */
    public void pagerOverFlingX(int start, int end, int velocity) {
        x.startSpring(start, end, velocity, springTension, springFriction);
    }

    public void pagerOverFlingY(int start, int end, int velocity) {
        y.startSpring(start, end, velocity, springTension, springFriction);
    }

    public void springToX(int start, int end, int velocity) {
        x.startSpring(start, end, velocity, springTension, springFriction);
    }

    public void springToY(int start, int end, int velocity) {
        y.startSpring(start, end, velocity, springTension, springFriction);
    }

    public boolean computeScrollOffset() {
        if (isFinished()) {
            return false;
        }
        long now = AnimationUtils.currentAnimationTimeMillis();
        x.update(now);
        y.update(now);
        return true;
    }

    public boolean isFinished() {
        return x.finished && y.finished;
    }

    public void abortAnimation() {
        x.finish(x.end);
        y.finish(y.end);
        Choreographer.getInstance().removeFrameCallback(frameCallback);
    }

    public int getCurrX() {
        return (int) Math.round(x.curr);
    }

    public int getCurrY() {
        return (int) Math.round(y.curr);
    }

    public float getCurrVelocityX() {
        return (float) x.velocity;
    }

    public float getCurrVelocityY() {
        return (float) y.velocity;
    }

    private class Axis {
        boolean finished = true;
        boolean spring;
        double start;
        double end;
        double curr;
        double startVelocity;
        double velocity;
        double tension;
        double friction;
        int min;
        int max;
        long startTime;

        void finish(double position) {
            curr = position;
            end = position;
            velocity = 0;
            finished = true;
        }

        void startFling(int from, int v, int minBound, int maxBound) {
            spring = false;
            start = curr = from;
            startVelocity = velocity = v;
            min = minBound;
            max = maxBound;
            double decay = flingFriction * FRICTION_SCALE;
            end = Math.max(min, Math.min(max, from + v / decay));
            startTime = AnimationUtils.currentAnimationTimeMillis();
            finished = v == 0;
        }

        void startSpring(int from, int to, int v, double springTension, double springFriction) {
            spring = true;
            start = curr = from;
            end = to;
            startVelocity = velocity = v;
            tension = springTension;
            friction = springFriction;
            startTime = AnimationUtils.currentAnimationTimeMillis();
            finished = from == to && v == 0;
        }

        void update(long now) {
            if (finished) {
                return;
            }
            double t = (now - startTime) / 1000.0;
            if (spring) {
                double displacement = springDisplacement(t);
                velocity = (springDisplacement(t + 0.001) - displacement) / 0.001;
                curr = end + displacement;
                if (Math.abs(displacement) < displacementThreshold && Math.abs(velocity) < velocityThreshold) {
                    finish(end);
                }
                return;
            }
            double decay = flingFriction * FRICTION_SCALE;
            double factor = Math.exp(-decay * t);
            velocity = startVelocity * factor;
            curr = start + startVelocity / decay * (1 - factor);
            if ((curr <= min && velocity <= 0) || (curr >= max && velocity >= 0)) {
                int bound = curr <= min ? min : max;
                if (interceptEnabled) {
                    startSpring(bound, bound, (int) velocity, bounceTension, bounceFriction);
                } else {
                    finish(bound);
                }
            } else if (Math.abs(velocity) < velocityThreshold) {
                finish(curr);
            }
        }

        /** Offset from the end at time t of a damped spring started at start with startVelocity. */
        private double springDisplacement(double t) {
            double x0 = start - end;
            double omega = Math.sqrt(tension);
            double zeta = friction / (2 * omega);
            if (zeta < 1) {
                double omegaD = omega * Math.sqrt(1 - zeta * zeta);
                return Math.exp(-zeta * omega * t) * (x0 * Math.cos(omegaD * t)
                        + (startVelocity + zeta * omega * x0) / omegaD * Math.sin(omegaD * t));
            } else if (zeta == 1) {
                return (x0 + (startVelocity + omega * x0) * t) * Math.exp(-omega * t);
            }
            double root = Math.sqrt(zeta * zeta - 1);
            double r1 = -omega * (zeta - root);
            double r2 = -omega * (zeta + root);
            double a = (startVelocity - r2 * x0) / (r1 - r2);
            return a * Math.exp(r1 * t) + (x0 - a) * Math.exp(r2 * t);
        }
    }
}
