package com.vivo.springkit.interpolator;

import android.view.animation.Interpolator;

import com.vivo.springkit.config.SpringConfig;

/**
 * Interpolator of a snap scroll. In spring mode (0) the progress follows a spring of the config
 * released with the given velocity toward the end of the distance, and getDuration() is the time it
 * takes to come to rest. In viscous-fluid mode (1) the progress follows the viscous-fluid curve over
 * whatever duration the scroll is given.
 */
public class SpringInterpolator implements Interpolator {
    public static final int SPRING_MODE = 0;
    public static final int VISCOUSFLUID_MODE = 1;
    // The spring is at rest within half a pixel of the end and below 1 px/s.
    private static final double DISPLACEMENT_THRESHOLD = 0.5;
    private static final double VELOCITY_THRESHOLD = 1;
    private static final double MAX_DURATION_SECONDS = 10;
    // The scroller stops interpolating before the last point, so the end is told once the scroll
    // has run this share of its time.
    private static final float END_INPUT = 0.95f;
    private static final float VISCOUS_FLUID_SCALE = 8.0f;
    private static final float VISCOUS_FLUID_NORMALIZE = 1.0f / viscousFluid(1.0f);
    private static final float VISCOUS_FLUID_OFFSET = 1.0f - VISCOUS_FLUID_NORMALIZE * viscousFluid(1.0f);

    public interface EndScrollListener {
        void endScroll();
    }

    private SpringConfig config = SpringConfig.create(0.95, 250);
    private int mode = SPRING_MODE;
    private double distance;
    private double velocity;
    private double durationSeconds;
    private float currentVelocity;
    private EndScrollListener endScrollListener;
    private boolean endNotified;

    public void setConfig(SpringConfig config) {
        this.config = config;
    }

    public void setMode(int mode) {
        this.mode = mode;
        endNotified = false;
    }

    public void setEndScrollListener(EndScrollListener listener) {
        this.endScrollListener = listener;
    }

    /** Sets the distance to travel and the starting velocity, and works out the spring's duration. */
    public void setValue(int distance, int velocity) {
        this.distance = distance;
        this.velocity = velocity;
        endNotified = false;
        durationSeconds = 0;
        if (distance == 0 && velocity == 0) {
            return;
        }
        double step = 1.0 / 1000;
        for (double t = step; t < MAX_DURATION_SECONDS; t += step) {
            double x = displacement(t);
            double v = (displacement(t + step) - x) / step;
            durationSeconds = t;
            if (Math.abs(x) < DISPLACEMENT_THRESHOLD && Math.abs(v) < VELOCITY_THRESHOLD) {
                break;
            }
        }
    }

    /** The spring's time to rest, in milliseconds. */
    public float getDuration() {
        return (float) (durationSeconds * 1000);
    }

    /** The velocity at the last interpolated point, in pixels per second. */
    public float getCurrentVelocity() {
        return currentVelocity;
    }

    @Override
    public float getInterpolation(float input) {
        float progress;
        if (mode == VISCOUSFLUID_MODE || distance == 0) {
            progress = VISCOUS_FLUID_NORMALIZE * viscousFluid(input) + VISCOUS_FLUID_OFFSET;
            currentVelocity = 0;
        } else {
            double t = input * durationSeconds;
            double x = displacement(t);
            currentVelocity = (float) ((displacement(t + 0.001) - x) / 0.001);
            progress = (float) (1 - x / -distance);
        }
        if (input >= END_INPUT && !endNotified) {
            endNotified = true;
            if (endScrollListener != null) {
                endScrollListener.endScroll();
            }
        }
        if (input >= 1.0f) {
            currentVelocity = 0;
            return 1.0f;
        }
        return progress;
    }

    /** Offset from the end at time t, starting at -distance with the given velocity. */
    private double displacement(double t) {
        double x0 = -distance;
        double omega = Math.sqrt(config.tension);
        double zeta = config.friction / (2 * omega);
        if (zeta < 1) {
            double omegaD = omega * Math.sqrt(1 - zeta * zeta);
            return Math.exp(-zeta * omega * t) * (x0 * Math.cos(omegaD * t)
                    + (velocity + zeta * omega * x0) / omegaD * Math.sin(omegaD * t));
        } else if (zeta == 1) {
            return (x0 + (velocity + omega * x0) * t) * Math.exp(-omega * t);
        }
        double root = Math.sqrt(zeta * zeta - 1);
        double r1 = -omega * (zeta - root);
        double r2 = -omega * (zeta + root);
        double a = (velocity - r2 * x0) / (r1 - r2);
        return a * Math.exp(r1 * t) + (x0 - a) * Math.exp(r2 * t);
    }

    private static float viscousFluid(float x) {
        x *= VISCOUS_FLUID_SCALE;
        if (x < 1.0f) {
            x -= (1.0f - (float) Math.exp(-x));
        } else {
            float start = 0.36787944117f;   // 1/e == exp(-1)
            x = 1.0f - (float) Math.exp(1.0f - x);
            x = start + x * (1.0f - start);
        }
        return x;
    }
}
