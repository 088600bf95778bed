package com.vivo.springkit.dynamics;

import com.vivo.springkit.physics.SpringSolver;

/**
 * Fling of the value held by a SpringSolver: the start velocity decays with the friction until it
 * drops below the rest threshold.
 */
public class SpringAnimator extends StopListener {
    // Scales the friction to a decay rate per second, as velocity * e^(-4.2 * friction * t).
    private static final float FRICTION_SCALE = -4.2f;
    // Below this speed, in pixels per second, the fling is at rest.
    private static final float VELOCITY_THRESHOLD = 1f;

    private final SpringSolver solver;
    private float friction = FRICTION_SCALE;

    public SpringAnimator(SpringSolver solver) {
        this.solver = solver;
    }

    public SpringAnimator setFriction(float friction) {
        if (friction <= 0) {
            throw new IllegalArgumentException("Friction must be positive");
        }
        this.friction = friction * FRICTION_SCALE;
        return this;
    }

    @Override
    protected float getStartValue() {
        return solver.getValue();
    }

    @Override
    protected void setCurrentValue(float value) {
        solver.setValue(value);
    }

    @Override
    protected boolean updateValueAndVelocity(long deltaMs) {
        float seconds = deltaMs / 1000f;
        float newVelocity = (float) (velocity * Math.exp(seconds * friction));
        value = value - velocity / friction + newVelocity / friction;
        velocity = newVelocity;
        return Math.abs(velocity) < VELOCITY_THRESHOLD;
    }
}
