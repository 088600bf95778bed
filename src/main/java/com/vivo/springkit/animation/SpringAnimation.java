package com.vivo.springkit.animation;

import android.view.View;

import com.vivo.springkit.dynamics.StopListener;

/**
 * Moves a view property to a final position on a damped spring (mass 1) of the given stiffness
 * and damping ratio, from a start value (or the property's current value) and start velocity.
 */
public class SpringAnimation extends StopListener {
    // At rest within a tenth of a pixel and below 1 px/s.
    private static final float DISPLACEMENT_THRESHOLD = 0.1f;
    private static final float VELOCITY_THRESHOLD = 1f;

    /** The spring's stiffness and damping ratio. */
    public static class Spring {
        private float stiffness = 1500f;
        private float dampingRatio = 0.5f;

        public Spring setStiffness(float stiffness) {
            if (stiffness <= 0) {
                throw new IllegalArgumentException("Spring stiffness must be positive");
            }
            this.stiffness = stiffness;
            return this;
        }

        public Spring setDampingRatio(float dampingRatio) {
            if (dampingRatio < 0) {
                throw new IllegalArgumentException("Damping ratio must not be negative");
            }
            this.dampingRatio = dampingRatio;
            return this;
        }

        public float getStiffness() {
            return stiffness;
        }

        public float getDampingRatio() {
            return dampingRatio;
        }
    }

    private final View view;
    private final ViewProperty property;
    private final float finalPosition;
    private final Spring spring = new Spring();
    private Float startValue;

    public SpringAnimation(View view, ViewProperty property, float finalPosition) {
        this.view = view;
        this.property = property;
        this.finalPosition = finalPosition;
    }

    public SpringAnimation setStartValue(float startValue) {
        this.startValue = startValue;
        return this;
    }

    public Spring getSpring() {
        return spring;
    }

    @Override
    protected float getStartValue() {
        return startValue != null ? startValue : property.getValue(view);
    }

    @Override
    protected void setCurrentValue(float value) {
        property.setValue(view, value);
    }

    @Override
    protected boolean updateValueAndVelocity(long deltaMs) {
        // Semi-implicit Euler in 1 ms steps: a = -k * x - c * v, with c = 2 * ratio * sqrt(k).
        double k = spring.stiffness;
        double c = 2 * spring.dampingRatio * Math.sqrt(k);
        double x = value - finalPosition;
        double v = velocity;
        for (long i = 0; i < deltaMs; i++) {
            v += (-k * x - c * v) / 1000.0;
            x += v / 1000.0;
        }
        velocity = (float) v;
        value = (float) (finalPosition + x);
        if (Math.abs(x) < DISPLACEMENT_THRESHOLD && Math.abs(v) < VELOCITY_THRESHOLD) {
            value = finalPosition;
            velocity = 0;
            return true;
        }
        return false;
    }
}
